/*
 * Holds a width and height as public doubles that Android can pass between components as a
 * Parcelable. It is written and read as two doubles, width first.
 */
package com.pelnenor.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeD implements Parcelable {
    public double width;
    public double height;

    public SizeD() {
    }

    public SizeD(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A null source leaves both dimensions at 0.0.
     */
    public SizeD(Size src) {
        if (src != null) {
            this.width = src.width;
            this.height = src.height;
        }
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = obj == this;
        if (!equals && obj instanceof SizeD) {
            SizeD size = (SizeD) obj;
            // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
            // which keeps equals consistent with the bit-based hashCode.
            equals = Double.compare(width, size.width) == 0 && Double.compare(height, size.height) == 0;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int result = 5;
        // Folds each double's 64-bit pattern into an int the same way Double.hashCode does, so
        // equal sizes hash alike.
        result = 11 * result + (int) (Double.doubleToLongBits(width) ^ (Double.doubleToLongBits(width) >>> 32));
        result = 11 * result + (int) (Double.doubleToLongBits(height) ^ (Double.doubleToLongBits(height) >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + width + ", " + height + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel, which reads width and then height.
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    public void readFromParcel(Parcel in) {
        width = in.readDouble();
        height = in.readDouble();
    }

    public static final Parcelable.Creator<SizeD> CREATOR = new Parcelable.Creator<SizeD>() {
        @Override
        public SizeD createFromParcel(Parcel in) {
            SizeD size = new SizeD();
            size.readFromParcel(in);
            return size;
        }

        @Override
        public SizeD[] newArray(int size) {
            return new SizeD[size];
        }
    };
}
