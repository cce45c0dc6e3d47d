// Stand-in for Google Play services' LocationServices (not available to this build). The fused
// location is the device's android LocationManager: the last location is the newer of the GPS and
// network providers' last known locations; requesting updates delivers that last location at once
// (on the main looper) and then every fix the providers report - GPS and network
// for PRIORITY_HIGH_ACCURACY, network only otherwise - while the client stays connected (after
// GoogleApiClient.disconnect() the provider listeners remove themselves), until
// removeLocationUpdates removes the listener's provider listeners.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, List<android.location.LocationListener>> providerListeners = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location last = null;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            final Location last = getLastLocation(client);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.isConnected()) {
                            listener.onLocationChanged(last);
                        }
                    }
                });
            }
            for (String provider : manager.getAllProviders()) {
                if (provider.equals(LocationManager.NETWORK_PROVIDER)
                        || (provider.equals(LocationManager.GPS_PROVIDER) && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                    android.location.LocationListener providerListener = new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (client.isConnected()) {
                                listener.onLocationChanged(location);
                            } else {
                                manager.removeUpdates(this);
                            }
                        }
                    };
                    providerListeners.computeIfAbsent(listener, l -> new ArrayList<>()).add(providerListener);
                    manager.requestLocationUpdates(provider, request.interval, 0f, providerListener, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            List<android.location.LocationListener> listeners = providerListeners.remove(listener);
            if (listeners != null) {
                for (android.location.LocationListener providerListener : listeners) {
                    locationManager(client).removeUpdates(providerListener);
                }
            }
        }
    };

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
