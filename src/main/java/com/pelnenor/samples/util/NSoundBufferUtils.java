/*
 * Loads a sound buffer from a URI by converting the URI into a path string for
 * NSoundBuffer.fromFile.
 */
package com.pelnenor.samples.util;

import android.content.Context;
import android.net.Uri;

import com.pelnenor.sound.NSoundBuffer;

import java.io.IOException;

public class NSoundBufferUtils {
	private static final String ANDROID_ASSET_DESCRIPTOR = "file:///android_asset/";

	private NSoundBufferUtils() {
		// private constructor
	}

	public static NSoundBuffer fromUri(Context context, Uri uri) throws IOException {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (uri == null) {
			throw new NullPointerException("uri");
		}

		String path = uri.toString().contains(ANDROID_ASSET_DESCRIPTOR) ? uri.toString().replace(ANDROID_ASSET_DESCRIPTOR, "") : uri.getPath();
		return NSoundBuffer.fromFile(path);
	}
}
