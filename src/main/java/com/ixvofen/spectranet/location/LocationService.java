package com.ixvofen.spectranet.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.Constants;

/**
 * Started with START_FOREGROUND_ACTION, it connects the fused location client, waits for a fix
 * (the last known one if there is one, else the first update), broadcasts it locally as
 * "my-location" with "latitude" and "longitude" string extras and stops.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	private GoogleApiClient googleApiClient;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && Constants.START_FOREGROUND_ACTION.equals(intent.getAction()) && googleApiClient == null)
		{
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			googleApiClient.connect();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (location != null)
			sendLocation(location);
		else
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
					LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
			sendLocation(location);
	}

	private void sendLocation(Location location)
	{
		AuditLog.AuditLogWriter("", "LocationService", "sendLocation", location.getLatitude() + "," + location.getLongitude());
		Intent intent = new Intent("my-location");
		intent.putExtra(Constants.LATITUDE, String.valueOf(location.getLatitude()));
		intent.putExtra(Constants.LONGITUDE, String.valueOf(location.getLongitude()));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		stopSelf();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		AuditLog.AuditLogWriter("", "LocationService", "onConnectionSuspended", "");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		AuditLog.AuditLogWriter("", "LocationService", "onConnectionFailed", "");
		stopSelf();
	}

	@Override
	public void onDestroy()
	{
		if (googleApiClient != null)
			googleApiClient.disconnect();
		googleApiClient = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
