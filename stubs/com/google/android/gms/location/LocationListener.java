// Stand-in for Google Play services' location LocationListener (not available to this build):
// receives the fused locations requested through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
