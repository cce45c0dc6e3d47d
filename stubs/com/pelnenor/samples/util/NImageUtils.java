// Stand-in for the SDK sample class com.pelnenor.samples.util.NImageUtils (not in the first commit): reads an
// image file (any format the image library knows, e.g. WSQ) from a content or file Uri.
package com.pelnenor.samples.util;

import android.content.Context;
import android.net.Uri;

import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NImageUtils {
	private NImageUtils() {
	}

	public static NImage fromUri(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot open " + uri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0) {
				out.write(chunk, 0, n);
			}
		} finally {
			in.close();
		}
		NBuffer buffer = new NBuffer(out.toByteArray());
		try {
			return (NImage) NImage.nativeTypeOf().invokeMethod(null, "FromMemory", new Object[] {buffer});
		} finally {
			buffer.dispose();
		}
	}
}
