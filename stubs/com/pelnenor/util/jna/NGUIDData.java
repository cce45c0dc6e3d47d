// Stand-in for the SDK class com.pelnenor.util.jna.NGUIDData (not in the first commit): native form of a GUID
// (32-bit, 16-bit and 16-bit fields in native byte order, then 8 bytes).
package com.pelnenor.util.jna;

import com.pelnenor.jna.NStructure;

import java.util.UUID;

public final class NGUIDData extends NStructure<UUID> {
	public NGUIDData() {
		super(16);
	}

	@Override
	protected void doDisposeContent() {
	}

	@Override
	protected UUID doGetObject() {
		long msb = ((getInt(0) & 0xFFFFFFFFL) << 32) | ((getShort(4) & 0xFFFFL) << 16) | (getShort(6) & 0xFFFFL);
		long lsb = 0;
		for (int i = 8; i < 16; i++) {
			lsb = (lsb << 8) | (getByte(i) & 0xFF);
		}
		return new UUID(msb, lsb);
	}

	@Override
	protected void doSetObject(UUID value) {
		long msb = value.getMostSignificantBits();
		long lsb = value.getLeastSignificantBits();
		setInt(0, (int) (msb >>> 32));
		setShort(4, (short) (msb >>> 16));
		setShort(6, (short) msb);
		for (int i = 15; i >= 8; i--) {
			setByte(i, (byte) lsb);
			lsb >>>= 8;
		}
	}
}
