package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixvofen.spectranet.shared.AuditLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One-shot location screen. It connects the fused location client and waits for the first non-null
 * fix. It then returns that fix as LATITUDE and LONGITUDE string extras with RESULT_OK and
 * finishes.
 */
public class FusedTracker extends Activity implements	GoogleApiClient.ConnectionCallbacks, 
														GoogleApiClient.OnConnectionFailedListener,
														LocationListener,
														Thread.UncaughtExceptionHandler
{
    private GoogleApiClient googleApiClient;
    private static final long UPDATE_INTERVAL = 4000;
    private static final long FASTEST_INTERVAL = 2000;

    private LocationRequest locationRequest;
    private Location mCurrentLocation;
    
    private String mstrLatitude = "";
    private String mstrLongitude = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while waiting for a fix. A failure to set the flag is ignored.
        try{getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch(Exception eFlash){};
        
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    
    // Connect the location client when the activity starts
    @Override
    protected void onStart() 
    {
        super.onStart();
        // If the client is not yet connected when onResume runs, updates start from onConnected
        // instead.
        if (googleApiClient != null) 
        	googleApiClient.connect();
    }

    // Resume location updates when the activity comes back and the client is connected
    @Override
    protected void onResume() 
    {
        super.onResume();
        try
        {
	        if (googleApiClient != null && googleApiClient.isConnected()) 
	        {
	            // Updates are requested again on every resume while connected, each time with this
	            // same listener.
	            startLocationUpdates();
	            AuditLog.AuditLogWriter("", "GEOLocation", "onResume","Location update resumed");
	        }
        }
        catch(Exception e){
        	CaughtException(e);
        } 
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }
 // Connect to GoogleLocation API
    @Override
    public void onConnected(Bundle bundle) 
    {
        // Get last known recent location.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // The last known location is only stored. A result is returned only once onLocationChanged
        // delivers a fix.
        AuditLog.AuditLogWriter("", "GEOLocation", "onConnected",googleApiClient.isConnected()+"");
        // Note that this can be NULL if last location isn't already known.
        startLocationUpdates();
    }
    
    // Creating location request and registering this activity as the location listener
    private void startLocationUpdates() 
    {
        // Create the location request
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // The priority and the update intervals are set on this request.
        AuditLog.AuditLogWriter("", "GEOLocation", "startLocationUpdates","started...");
        // Request location updates
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason; only logged here.
    	AuditLog.AuditLogWriter("", "GEOLocation", "onConnectionSuspended","");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
    	AuditLog.AuditLogWriter("", "GEOLocation", "onConnectionFailed","");
    	setResult(RESULT_CANCELED);
    	finish();
    }

    //Handling location updates
	@Override
	public void onLocationChanged(Location location) {
        // Each update overwrites the stored fix. A null location is logged and the screen stays
        // open for the next update.
        mCurrentLocation = location;
        setToPortal("location updated");
	}
	
	//After fetching location, log it and pass it on
	private void setToPortal(String strMsg)
    {
        try
        {
        	AuditLog.AuditLogWriter("", "GEOLocation", "onLocationChanged",strMsg);
        	updateUI();
        }
        catch (Exception e) {
        	CaughtException(e);
		}
    }

	//After getting location details returning them to the calling screen
    private void updateUI() { 
    	try 
    	{
    		if (mCurrentLocation!=null)
    		{
            	AuditLog.AuditLogWriter("", "GEOLocation", "updateUI","location details fetched...");
    			mstrLatitude = String.valueOf(mCurrentLocation.getLatitude());
    			mstrLongitude = String.valueOf(mCurrentLocation.getLongitude());
            	AuditLog.AuditLogWriter("", "GEOLocation", "updateUI","Coordinates : "+mstrLatitude+","+mstrLongitude);
            	Intent intent = new Intent();
        	    intent.putExtra("LATITUDE",mstrLatitude);
        	    intent.putExtra("LONGITUDE", mstrLongitude);
        	    setResult(RESULT_OK, intent);
            	finish(); 
    		}
    		else
    		{
    			AuditLog.AuditLogWriter("", "GEOLocation", "updateUI","location null");
    		}
        
        }
        catch (Exception e) {
        	CaughtException(e);
        	// On failure the screen still closes. Unless setResult already ran, the caller gets
        	// RESULT_CANCELED and no coordinates.
        	finish(); 
		}
    }

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Only logs the throwable; nothing else is done for the failing thread.
		CaughtException(throwable);
	}
	
	/**
	 * Writes the full stack trace to the audit log under the GEOLocation tag. It needs no
	 * instance.
	 */
	public static void CaughtException(Throwable throwable) {
    	StringWriter stackTrace = new StringWriter();
    	throwable.printStackTrace(new PrintWriter(stackTrace));
    	AuditLog.AuditLogWriter("", ":GEOLocation - ", ":Exception", "Reason : "+stackTrace);
    }

    
    
}
