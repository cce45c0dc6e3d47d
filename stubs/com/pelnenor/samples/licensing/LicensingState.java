// Stand-in for the SDK sample enum com.pelnenor.samples.licensing.LicensingState (not in the first commit):
// where obtaining licences stands.
package com.pelnenor.samples.licensing;

public enum LicensingState {
	OBTAINING, OBTAINED, NOT_OBTAINED
}
