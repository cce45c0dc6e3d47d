// Stand-in for Google Play services' GooglePlayServicesUtil (not available to this build). The
// stand-in services are the device's own LocationManager (see LocationServices), so they are
// available exactly when the device has a location service.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
