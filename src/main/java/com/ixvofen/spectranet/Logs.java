/*
 * Shows stored log records grouped by date in an expandable list. UpdateLogs reads the dates, and
 * then the records for those dates, from DBHandler. It replaces null results with empty
 * collections and installs a fresh LogsAdapter. It runs on creation, when IncomingHandler receives
 * message 7, and from TimeUp through myRunnable on the UI thread. RegisterLogClient sends message
 * 7 to m_service_msgener with this activity's Messenger as replyTo, so replies reach
 * IncomingHandler. langSwitch and Locale reapply the language chosen in app settings whenever the
 * configuration changes.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.LogsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

public class Logs extends Activity {

	String m_strSimNumber = ""; 
	int m_nForm = 0;
	
	boolean m_bViewDialog = false;
	
	ArrayList<HashMap<String, String>> 		m_strSimNumLstValues;
	Hashtable<String, String> 				m_htSimNumbers;
	ArrayAdapter<String>					m_arrayAdapter;
	View 									m_viewLov;
	DBHandler								m_dbHandler;
	AppSettings 							m_appSettings;
	String 									m_strParentSim;
	
	Typeface								m_TypeaFace_Bold,m_TypeaFace_Light;

	List<Integer> 							m_lstErrorFields;
	String									m_strParentMob = "";
	 
	/**
	 * This dialog is dismissed after a refresh, both in handler case 7 and in TimeUp.
	 */
	Dialog 									m_Progressdialog;
	Messenger 								m_service_msgener;
	
	
	ArrayList<HashMap<String, String>> childList;
    /**
     * Maps each date string in groupList to that date's rows; LogsAdapter receives both.
     */
    Map<String, ArrayList<HashMap<String, String>>> logsList;
    List<String> groupList;
    ExpandableListView logsListView;
    LogsAdapter m_expListAdapter;
	
	/**
	 * TimeUp acts only while this is non-null.
	 */
	Timer 									m_timer;
	int 									m_nRetryCount,m_MinLength;
	boolean 								m_bOffline = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs); 
		
		m_dbHandler = new DBHandler(this);
		m_appSettings = new AppSettings(this);
		
		// The title is shown in white through an HTML font tag.
		setTitle(Html
				.fromHtml("<font color='#ffffff'>" + "Logs"+ "</font>"));
		getActionBar().setHomeButtonEnabled(true);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	 	 
        m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        m_TypeaFace_Light  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
         
	    TextView tvTitle1 = (TextView)findViewById(R.id.tv_title1);
        TextView tvTitle2 = (TextView)findViewById(R.id.tv_title2);
        TextView tvTitle3 = (TextView)findViewById(R.id.tv_title3);
 
		logsListView = (ExpandableListView)findViewById(R.id.expandableListView1);
		
		UpdateLogs();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*************************** Menu Inflater *********************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	/*************************** Menu's Item Listener ****************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return false;
	}
	
	public void UpdateLogs()
    {
		
			// Dates are read first because getAllLogs takes that list; it receives the list as
			// returned, before the null check below.
			groupList = m_dbHandler.getDates();
			//get all Logs records from DB for the listed dates
			logsList = m_dbHandler.getAllLogs(groupList);
			
			// Empty collections replace null results, so the adapter always gets non-null data and
			// an empty store shows an empty list.
			if(groupList==null)
				groupList = new ArrayList<String>();
			
			if(logsList==null)
				logsList = new HashMap<String, ArrayList<HashMap<String,String>>>();
			
			// Each call builds a new adapter over the freshly loaded data instead of updating the
			// previous one.
			m_expListAdapter = new LogsAdapter(this,groupList,logsList);
			logsListView.setAdapter(m_expListAdapter);
			m_expListAdapter.notifyDataSetChanged();
    }
	
		
	
	protected boolean onLongListItemClick(View v, int pos, long id) {
		// Stores the SimNumber value of the clicked row; returning true marks the click as
		// handled.
		m_strSimNumber =  m_strSimNumLstValues.get(pos).get("SimNumber");
		return true;
	}
 
	protected boolean onListItemClick(View v, int pos, long id) {
		m_strSimNumber =  m_strSimNumLstValues.get(pos).get("SimNumber");
		
		return true;
		
	}

	
	public void showReportaProblemScreen(String strSimNumber,String strDate,String parentSimNumber,boolean bresult){
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
	}

	public void deleteRecord(String strsimNumber,int group_pos,int child_pos,String ParentSimNo,boolean bresult)
	{
		
	}
	
	public void openMultipleSimViewDialog(String strSimNumber,String strDate)
	{
	}
	
	public boolean ValidateInput()
	{
		// Returns true only when no error fields are recorded.
		if (m_lstErrorFields.size() > 0) 
		{
			return false;
		} 
		return true;
	}
	
	public boolean validateMaxLimit() {
		// The count is compared as text with the tSIMLIMIT setting, and false is returned only on
		// an exact match. For example, 5 rows with a setting of "5" gives false, while a setting
		// of "05" gives true.
		int nsize = m_strSimNumLstValues.size();
		String strTemp =  Integer.toString(nsize);
		
		String strTemp2 =  m_appSettings.getAppSetting("tSIMLIMIT");
		
		if(strTemp.equals(strTemp2))
			return false;
		else
			return true;
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	public void ReTryAllRecords()
	{
		
	}
 
    /**
     * The handler is created without a Looper argument while the activity is constructed. It
     * therefore binds to the main thread, and handleMessage can touch views.
     */
    final Messenger mMessenger = new Messenger
    (new IncomingHandler());
    
    class IncomingHandler extends Handler { 
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
	        	// Code 7 is the same code RegisterLogClient sends. The list is reloaded, then the
	        	// progress dialog is dismissed, and any failure is only printed.
	        	case 7:
	        		   try {
	        			   UpdateLogs();
	        			   m_Progressdialog.dismiss();
	        		   	  }
	        			   catch(Exception re)
	        			   {
	        				   re.printStackTrace();
	        			   }
	        			   break;
		         default:
		               super.handleMessage(msg);
               }
          }
     }
	
    public void RegisterLogClient()
	{
	   // Message code 7 carries mMessenger as replyTo, so the receiver can answer into
	   // IncomingHandler.
	   Message msg = Message.obtain(null, 7);
	   try 
	   {
	        	 msg.replyTo = mMessenger;
	        	 m_service_msgener.send(msg);
	    }
	   catch (RemoteException e1) {
	   		e1.printStackTrace();
	    } 
	    	
	}
	
   
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
     
	public void langSwitch()
	{
		String strLangCode="";
		// A setting of "Arabic", in any letter case, selects "ar"; any other value passes an empty
		// language code.
		String strLang = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		if (strLang.equalsIgnoreCase("Arabic"))
			{strLangCode = "ar";}
		this.Locale(strLangCode,strLang);
	}
	
	
	public void Locale(String strLangCode,String strLang)
    {
		 // Locale.setDefault changes the process-wide default. updateConfiguration then applies
		 // the locale to the base context's resources, so later string lookups there use it. The
		 // new Configuration carries only the locale.
		 Locale locale = new Locale(strLangCode);    
		 Locale.setDefault(locale);
	     Configuration config = new Configuration();
	     config.locale = locale;
	     getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The configured language is reapplied after every configuration change.
		langSwitch();	
	}
 	
	public void TimeUp() {
		
		if(m_timer != null)
		{
			// The timer is cancelled and cleared, so a repeated TimeUp call does nothing.
			m_timer.cancel();
			m_timer = null;
			// The reload is posted to the UI thread, whichever thread calls TimeUp.
			runOnUiThread(myRunnable);
			m_Progressdialog.dismiss();
		}		
	}
	
	private final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			UpdateLogs();
		}
	};
	
    
}
