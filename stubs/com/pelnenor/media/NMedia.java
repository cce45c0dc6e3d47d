// Stand-in for the SDK class com.pelnenor.media.NMedia (not in the first commit): names the native media library.
package com.pelnenor.media;

public final class NMedia {
	public static final String NATIVE_LIBRARY = "NMedia";

	private NMedia() {
	}
}
