/*
 * Receives text progress updates and a completion notice from running work.
 */
package com.ixvofen.spectranet.shared;

public interface IProgressTracker {
	    void onProgress(String strProgress);
	    void onComplete();
}
