// Stand-in for the SDK sample class com.pelnenor.samples.licensing.LicensingStateResult (not in the first commit):
// a licensing state reported to LicensingManager.LicensingStateCallback.
package com.pelnenor.samples.licensing;

public final class LicensingStateResult {
	private final LicensingState state;

	LicensingStateResult(LicensingState state) {
		this.state = state;
	}

	public LicensingState getState() {
		return state;
	}
}
