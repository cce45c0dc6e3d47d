// Stand-in for the SDK class com.pelnenor.lang.NRational (not in the first commit): a rational number (numerator / denominator).
package com.pelnenor.lang;

public final class NRational {
	public final int numerator;
	public final int denominator;

	public NRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	/** The native type is looked up by its name in the native type system. */
	public static NType nativeTypeOf() {
		return NType.getType("NRational", true);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NRational && ((NRational) obj).numerator == numerator && ((NRational) obj).denominator == denominator;
	}

	@Override
	public int hashCode() {
		return numerator * 31 + denominator;
	}

	@Override
	public String toString() {
		return numerator + "/" + denominator;
	}
}
