// Stand-in for the SDK class com.pelnenor.lang.NComplex (not in the first commit): a complex number.
package com.pelnenor.lang;

public final class NComplex {
	public final double real;
	public final double imaginary;

	public NComplex(double real, double imaginary) {
		this.real = real;
		this.imaginary = imaginary;
	}

	/** The native type is looked up by its name in the native type system. */
	public static NType nativeTypeOf() {
		return NType.getType("NComplex", true);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NComplex && ((NComplex) obj).real == real && ((NComplex) obj).imaginary == imaginary;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(real).hashCode() * 31 + Double.valueOf(imaginary).hashCode();
	}
}
