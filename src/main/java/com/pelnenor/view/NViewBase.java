/*
 * Base view group for views that draw native images. The static block initialises the native GUI
 * layer before any instance is built. Subclasses get helpers for density conversion, drawing an
 * image onto a Surface through the native drawImage, turning rotate/flip codes and display
 * rotations into angles, and mirroring.
 */
package com.pelnenor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.ViewGroup;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

public abstract class NViewBase extends ViewGroup {

	private static final String ENUM_DELIMITER = "_";
	private static final String TEXT_DELIMITER = " ";

	static {
		NGui.init();
	}

	public NViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NViewBase(Context context) {
		super(context);
	}

	protected float dipToPx(int sizeDIP) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDIP, getResources().getDisplayMetrics());
	}

	protected float dipToPx(float sizeDIP) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDIP, getResources().getDisplayMetrics());
	}

	protected void drawImage(Surface surface, NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		// Passes the raw address of the image's native handle; the returned status goes through
		// NResult.check.
		NResult.check(drawImage(surface, Pointer.nativeValue(image.getHandle().getPointer())));
	}

	protected int getRotation(NImageRotateFlipType rotation) {
		// The low two bits count quarter turns: value 6 (binary 110) gives 2 * 90 = 180 degrees;
		// null or -1 gives 0.
		return (rotation == null || rotation.getValue() == -1) ? 0 : (rotation.getValue() & 0x03) * 90;
	}

	protected boolean isFlipY(NImageRotateFlipType rotation) {
		// Bit 0x04 marks a flip: value 6 flips, value 2 does not; null or -1 never flips.
		return (rotation != null && rotation.getValue() != -1) && ((rotation.getValue() & 0x04) == 0x04);
	}

	protected int displayRotationToAngle(int displayRotation) {
		int angle = 0;
		switch (displayRotation) {
		case Surface.ROTATION_0:
			angle = 0;
			break;
		case Surface.ROTATION_90:
			angle = 90;
			break;
		case Surface.ROTATION_180:
			angle = 180;
			break;
		case Surface.ROTATION_270:
			angle = 270;
			break;
		default:
			// Only the four Surface rotation constants are accepted; any other value throws.
			throw new AssertionError("Not recognised display rotation");
		}

		return angle;
	}

	/**
	 * Returns the matrix which negates the x coordinate, creating a mirror effect
	 * @return the matrix which could be used to create mirror effect
	 */
	protected Matrix getMirrorMatrix() {
		Matrix matrixMirrorY = new Matrix();
		// Row-major 3x3 matrix with -1 top-left, so a point at x lands at -x while y is unchanged.
		matrixMirrorY.setValues(new float[] {
			-1, 0,  0,
			0,  1,  0,
			0,  0,  1
		});
		return matrixMirrorY;
	}

	protected String toCamelCase(String str) {
		if (str == null) return null;
		if (str.isEmpty()) return str;

		// Example: "MY_VALUE" becomes "MY VALUE", then "My value"; only the first character is
		// upper-cased.
		str = str.replace(ENUM_DELIMITER, TEXT_DELIMITER);

		return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}

	static native int drawImage(Object surface, long pImage);

	private static final boolean DEBUG = false;
	private static final String TAG = NViewBase.class.getSimpleName();
}
