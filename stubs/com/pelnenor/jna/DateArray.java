// Stand-in for the SDK class com.pelnenor.jna.DateArray (not in the first commit): a native array of date-times (64-bit ticks since 0001-01-01).
package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

import java.util.Calendar;
import java.util.Date;

public final class DateArray extends NativeArray<Date> {
	private final boolean isUTC;

	public DateArray(int length, boolean isUTC) {
		super(8, length);
		this.isUTC = isUTC;
	}

	public DateArray(Date[] values, boolean isUTC) {
		this(values.length, isUTC);
		setObjectArray(values);
	}

	@Override
	protected Date[] newArray(int length) {
		return new Date[length];
	}

	@Override
	protected Date getElement(long offset) {
		return NTypes.toDate(getLong(offset), isUTC);
	}

	@Override
	protected void setElement(long offset, Date value) {
		long millis = value.getTime();
		if (!isUTC) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(value);
			millis += cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		}
		setLong(offset, (millis + 62135596800000L) * 10000L);
	}
}
