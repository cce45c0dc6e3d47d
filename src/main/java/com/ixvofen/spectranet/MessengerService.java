/*
 * Runs a bound Android service that takes commands from clients through a Messenger, keeps a list
 * of reply Messengers plus one separate log client, and drives a UnicapJobManager and a
 * UnicapStatusManager. Connectivity broadcasts start both managers' worker threads on the first
 * connected event and call setEvent on them for later ones. onCreate also schedules a daily
 * repeating alarm broadcast to AlarmReceiver. The send methods push Message objects to the
 * registered clients and drop any client whose send throws RemoteException.
 */
package com.ixvofen.spectranet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvofen.spectranet.shared.UnicapJobManager;
import com.ixvofen.spectranet.shared.UnicapStatusManager;

import java.util.ArrayList;
import java.util.Calendar;

public class MessengerService extends Service {

	/**
	 * Returned from onStartCommand; START_STICKY asks the system to recreate the service after it
	 * is killed for memory.
	 */
	private final int m_nStartMode          = START_STICKY;
	/**
	 * Returned from onUnbind; true makes the system call onRebind when clients bind again after
	 * all have unbound.
	 */
	boolean m_bAllowRebind              = true;
	
	/** This is for activity who want to listen from service. */
	ArrayList<Messenger> mClients           = new ArrayList<Messenger>();
	/** This is for activity from which UI should be updated after Job done. */
	Messenger LogClient = null ;
	int mValue                              = 0;
	/** Command to service to register a client, receiving callbacks from the service. The Message's replyTo field must be a Messenger of the client.  */
	static final int MSG_REGISTER_CLIENT   = 1;
	/** Command to service to unregister a client, ot stop receiving callbacks from the service. The Message's replyTo field must be a Messenger of the client as previously given with MSG_REGISTER_CLIENT.*/
	static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_UPDATE_UI           = 3;
	public static final int MSG_PendingActivation 	= 4; 
	public static final int MSG_LOGOUT               = 6;
	public static final int MSG_LOGSClient          = 7;
    public static final int MSG_UNREGISTERLOGSClient = 8;
    
    static AlarmManager m_AlarmManager;
	static PendingIntent m_PendingIntent;
    
    /**
     * The Handler is built during field initialisation on the thread creating the service, so
     * incoming commands run on that thread's looper.
     */
    final Messenger mMessenger              = new Messenger(new IncomingHandler());

    Context m_context;
    UnicapJobManager unicapJobManager;
    UnicapStatusManager unicapStatusManager;
    /**
     * Becomes true on the first connected broadcast, so each manager's startWorkerThread is called
     * once per service instance.
     */
    Boolean bThreadStart = false;
    
    public Boolean bOnline = true;
    public Boolean bLoggedIn = true;
    
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_REGISTER_CLIENT:
					// A client that registers twice is added twice and gets every broadcast twice;
					// MSG_UNREGISTER_CLIENT removes only one entry per message.
					mClients.add(msg.replyTo);
					bLoggedIn= true;
					unicapJobManager.startJob();
					unicapStatusManager.startJob();
					break;
					
				case MSG_UNREGISTER_CLIENT:
					mClients.remove(msg.replyTo);
					break;
					
				case MSG_UPDATE_UI:
					unicapJobManager.startJob();
					unicapStatusManager.startJob();
					break;
					
				case MSG_PendingActivation:
					unicapStatusManager.startJob();
					break;
					
				case MSG_LOGSClient    :
					// Only one log client is held; a later MSG_LOGSClient replaces the previous
					// Messenger.
					LogClient = msg.replyTo ;
					break ;
					
				case MSG_UNREGISTERLOGSClient:
					LogClient = null ;
					break ;
					
				case MSG_LOGOUT:
					bLoggedIn = false;
					break ;
					
				default:
					// Codes with no case, including 5, fall through to the default Handler
					// behaviour.
					super.handleMessage(msg);
			}
		}
	}
	
    @Override
    public void onCreate() {

    	super.onCreate();
        m_context = getApplicationContext();   
        unicapJobManager = new UnicapJobManager(MessengerService.this);        
        unicapStatusManager = new UnicapStatusManager(MessengerService.this);        
        Log.i("resume", "Activity resumed. Registering connectivity receiver");
        // The receiver registered here must be unregistered in onDestroy, or the service leaks it.
        registerReceiver(mConnReceiver,new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        
        Intent intentsOpen = new Intent(this, AlarmReceiver.class);
        intentsOpen.setAction("com.intense.spectranet.ACTION");
        
		// setRepeating replaces any existing alarm that uses an equal PendingIntent, so
		// re-creating the service does not stack daily alarms.
		m_PendingIntent = PendingIntent.getBroadcast(m_context, 0, intentsOpen, PendingIntent.FLAG_UPDATE_CURRENT);
		m_AlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// Must run after m_AlarmManager and m_PendingIntent are assigned above, since
		// FireAlarmService reads both.
		FireAlarmService();
		
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        return m_nStartMode;
    }
    
    @Override
    public IBinder onBind(Intent intent) 
    {
        return mMessenger.getBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) 
    {
        return m_bAllowRebind;
    }
    
    public synchronized void sendMessageToClient()
    {
    	// The counter lives in preferences, so it survives restarts; for example, a stored 4
    	// becomes 5, is saved, and 5 is sent as obj with what 10.
    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
    	int nUploadCount = app_preferences.getInt("UploadCount1", 0) ;
    	nUploadCount++ ;
    	SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putInt("UploadCount1", nUploadCount) ;
    	editor.commit() ;
    	
    	// The loop runs backwards so that removing a dead client at index i does not shift the
    	// clients not yet visited.
    	for (int i=mClients.size()-1; i>=0; i--) 
    	{
            try 
            {
                mClients.get(i).send(Message.obtain(null, 10, nUploadCount));
            } 
            catch (RemoteException e) 
            {
                mClients.remove(i);
            }
        }
    }
    
    public synchronized void sendMessageToClientForDec_SavedForms()
    {
    	// Always sends 0 as obj, using the MSG_LOGSClient code as the message type.
    	int nUploadCount = 0 ;
    	
    	for (int i=mClients.size()-1; i>=0; i--) 
    	{
            try 
            {
                mClients.get(i).send(Message.obtain(null, MSG_LOGSClient, nUploadCount));
            } 
            catch (RemoteException e) 
            {
                mClients.remove(i);
            }
        }    	
    }
    
    public synchronized void sendMessageToLogsClient()
    {
    	 try 
         {
    		 // A RemoteException is swallowed here and LogClient is kept, so later calls try the
    		 // same Messenger again.
    		 if(LogClient != null)
    			 LogClient.send(Message.obtain(null, MSG_LOGSClient, ""));
         } 
         catch (RemoteException e) 
         {
         }
    }
    
    public void SessionExpired()
    {
    	// Sets the same flag that MSG_LOGOUT clears; MSG_REGISTER_CLIENT sets it back to true.
    	bLoggedIn = false;
    }
    
    public void FireAlarmService()
 	{
 		Calendar calendar = Calendar.getInstance();
 		calendar.setTimeInMillis(System.currentTimeMillis());
 		// Calendar is lenient, so hour 24 rolls over to 00 of the next day; with minutes,
 		// seconds and milliseconds cleared, the first alarm fires at 00:00:00 tomorrow,
 		// then every 86400000 ms (24 h).
 		calendar.set(Calendar.HOUR_OF_DAY, 24);
 		calendar.set(Calendar.MINUTE, 0);
 		calendar.set(Calendar.SECOND, 0);
 		calendar.set(Calendar.MILLISECOND, 0);
 
 		// Repeating on midnight
         m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                 86400000, m_PendingIntent);

 	}
    
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which counts as
			// offline.
			if (info != null && info.isAvailable() && info.isConnected()) {
										
				bOnline = true;
				// Later connected broadcasts only signal the running threads through setEvent
				// rather than starting new ones.
				if(bThreadStart)
				{
					unicapJobManager.setEvent();
					unicapStatusManager.setEvent();
				}
				else
				{
					bThreadStart = true;
					unicapJobManager.startWorkerThread(m_context);
					unicapStatusManager.startWorkerThread(m_context);
				}				
			}
			else
			{
				bOnline = false;
			}									
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both managers are stopped before the receiver is unregistered.
		unicapJobManager.stopJobs();
		unicapStatusManager.stopJobs();
		
		unregisterReceiver(mConnReceiver);
	    Log.i("Unicap Service", "Service Stopped.");
	}
	
}
