package com.ixvofen.spectranet;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location fix from the platform LocationManager, for devices without Play Services. The fix is
 * read once, when the tracker is created: the last known GPS location, else the last known network
 * location, from whichever of the two providers is enabled.
 */
public class GPSTracker
{
	private Location m_location;

	public GPSTracker(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			m_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (m_location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			m_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/** True when an enabled provider had a fix. */
	public boolean canGetLocation()
	{
		return m_location != null;
	}

	public double getLatitude()
	{
		return m_location.getLatitude();
	}

	public double getLongitude()
	{
		return m_location.getLongitude();
	}
}
