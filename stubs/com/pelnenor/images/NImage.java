// Stand-in for the SDK class com.pelnenor.images.NImage (not in the first commit): an image held by the native image library.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NVideoFormat;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class NImage extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NImage"), NImage.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImage(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NImage", true);
	}

	protected NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static NImage invokeStatic(String name, Object... parameters) {
		return (NImage) nativeTypeOf().invokeMethod(null, name, parameters);
	}

	/** The bitmap is passed on losslessly as PNG data. */
	public static NImage fromBitmap(Bitmap bitmap) {
		if (bitmap == null) throw new NullPointerException("bitmap");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		NBuffer buffer = new NBuffer(out.toByteArray());
		try {
			return invokeStatic("FromMemory", buffer);
		} finally {
			buffer.dispose();
		}
	}

	public static NImage fromData(NPixelFormat pixelFormat, int width, int height, int stride, int srcStride, ByteBuffer srcPixels) {
		return invokeStatic("FromData", pixelFormat, width, height, stride, srcStride, NBuffer.fromByteBuffer(srcPixels));
	}

	public static NImage fromVideoSample(NVideoFormat format, byte[] sample) {
		return invokeStatic("FromVideoSample", format, new NBuffer(sample));
	}

	public static NImage getWrapper(NPixelFormat pixelFormat, int width, int height, int stride, NBuffer pixels) {
		return invokeStatic("GetWrapper", pixelFormat, width, height, stride, pixels);
	}

	public static NImage getWrapper(NPixelFormat pixelFormat, int width, int height, int stride, NBuffer pixels,
			int left, int top, int right, int bottom) {
		return invokeStatic("GetWrapper", pixelFormat, width, height, stride, pixels, left, top, right, bottom);
	}

	/** Decoded from the image saved as PNG. */
	public Bitmap toBitmap() {
		NBuffer buffer = (NBuffer) invoke("Save", new Object[] {NImageFormat.getPNG()});
		try {
			byte[] data = buffer.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			buffer.dispose();
		}
	}

	public NImageInfo getInfo() {
		return getProperty("Info", NImageInfo.class);
	}

	public void setHorzResolution(float value) {
		setProperty("HorzResolution", value);
	}

	public void setVertResolution(float value) {
		setProperty("VertResolution", value);
	}

	public void save(String fileName, NImageInfo info) {
		invoke("Save", new Object[] {fileName, info});
	}
}
