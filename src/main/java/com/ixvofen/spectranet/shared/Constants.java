package com.ixvofen.spectranet.shared;

public class Constants {

	// for location
	public static final int FASTEST_LOCATION_INTERVAL = 1000 * 120;
	public static final int LOCATION_INTERVAL = 1000 * 300;
	public static String LATITUDE = "latitude", LONGITUDE = "longitude";

	// intent actions to start and stop the foreground service
	public static final String START_FOREGROUND_ACTION = "android.net.conn.START";
	public static final String STOP_FOREGROUND_ACTION = "android.net.conn.STOP";

	/**
	 * The same string as the platform's connectivity change broadcast,
	 * ConnectivityManager.CONNECTIVITY_ACTION.
	 */
	public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	// intent actions to start and stop the beacon service
	public static final String START_FOREGROUND_BEACON_ACTION = "android.net.conn.beacon.START";
	public static final String STOP_FOREGROUND_BEACON_ACTION = "android.net.conn.beacon.STOP";

}
