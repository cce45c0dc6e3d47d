/*
 * Lists the jobs stored for the current user (read through DBHandler.getUploadedJobs with the
 * "userName" setting) and shows each one's user, IMSI, start date and message. onCreate copies
 * every cursor row into a list of string maps, which the inner ListAdapter then reads by position
 * to fill each row view. After the list is built, if the "login_type" setting is "online" and the
 * network is up, a message with what = 4 is sent to the messenger from ServiceHandler. The back
 * key, the home button and the cancel menu item all close the screen with the same slide
 * animation.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadList extends Activity
{
	ListView m_ListView;
	ListAdapter m_ListAdapter; // For binding the ListAdapter
	List<HashMap<String, String>> m_LstValues = null;
	AppSettings m_AppSettings;
	DBHandler m_DBHandler = null;
	HashMap<String, String> m_hshMap = null;
	boolean m_bonline = false;

	 @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reject_list);
		
		// Html.fromHtml wraps the title in a font tag so it shows in white.
		setTitle(Html.fromHtml("<font color='#ffffff'>" + "Upload Status" + "</font>"));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        m_DBHandler = new DBHandler(this);
        m_AppSettings = new AppSettings(this);
        m_LstValues=new ArrayList<HashMap<String,String>>();
        TextView tv_Reason = (TextView)findViewById(R.id.tv_reason);
        tv_Reason.setText("STATUS");
	 	m_ListView = (ListView)findViewById(R.id.listView1);

        // Columns are read by index (2, 4, 6, 14), so the list depends on the column order of the
        // query inside getUploadedJobs.
        Cursor cur = m_DBHandler.getUploadedJobs(m_AppSettings.getAppSetting("userName"));
	 	if(cur!=null)
		{
	 		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
	 		// and the list stays empty.
	 		cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				// A new map is made for each row so each list entry keeps its own values rather
				// than sharing one map.
				m_hshMap = new HashMap<String,String>();
			 	m_hshMap.put("INSTANCE_ID", m_AppSettings.getAppSetting("userName"));
			 	m_hshMap.put("ACCOUNT_ID", cur.getString(2));
				m_hshMap.put("IMSI_NUMBER", cur.getString(6));
				m_hshMap.put("START_DATE", cur.getString(4));
				m_hshMap.put("MESSAGE", cur.getString(14));
				m_LstValues.add(m_hshMap);
				cur.moveToNext();
			}
			cur.close();
	 	}
	 	
        // The adapter is only attached when at least one row was read; with no rows the ListView
        // has no adapter.
        if(m_LstValues.size()>0)
        {
            m_ListAdapter = new ListAdapter();
            m_ListView.setAdapter(m_ListAdapter);
        }
        
		if(m_AppSettings.getAppSetting("login_type").equalsIgnoreCase("online"))
		{
			m_bonline = true;
		}
		
		if(m_bonline)
		{
			if(NetWorkStatus.getNetWorkStatus())
			{
				// Sending request to the Service
				Messenger service_msgener = ServiceHandler.getHandler();
				// The message has no target handler and carries only what = 4; the Messenger
				// delivers it to whatever handler it wraps.
				Message msg = Message.obtain(null, 4);
				try
				{
					// Any failure while sending is caught and printed, so the screen still opens.
					service_msgener.send(msg); 
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}	
			}	
		}
	}
	 
	 /**
	  * Reads m_LstValues directly, so the count and rows always match the list that onCreate
	  * filled.
	  */
	 public class ListAdapter extends BaseAdapter
		{
	        @Override
	        public int getCount()
	        {
	            return m_LstValues.size();
	        }

	        @Override
	        public Object getItem(int arg0)
	        {
	            // Returns the position itself rather than the row's map.
	            return arg0;
	        }

	        @Override
	        public long getItemId(int arg0)
	        {
	            return arg0;
	        }

			@Override
	        public View getView(int arg0, View arg1, ViewGroup arg2)
	        {
	            // A new row view is inflated on every call; the recycled view passed in as arg1 is
	            // not used.
	            View view = getLayoutInflater().inflate(R.layout.custom_newform,null,true);
	            TextView tv_userID = (TextView)view.findViewById(R.id.tv_userID);
	            TextView tv_IMSI_No = (TextView)view.findViewById(R.id.tv_IMSI_No);
	            TextView tv_Action = (TextView)view.findViewById(R.id.tv_Action);
	            TextView tv_InstanceNo = (TextView)view.findViewById(R.id.tv_InstanceNo);
	            tv_InstanceNo.setVisibility(View.VISIBLE);

				// Assigns the row's map to the shared m_hshMap field before the row's values are
				// read from it.
				m_hshMap = m_LstValues.get(arg0);
	            	
				tv_userID.setText(m_hshMap.get("INSTANCE_ID"));
				tv_IMSI_No.setText(m_hshMap.get("IMSI_NUMBER"));
				// The start date is shown in the tv_Action field.
				tv_Action.setText(m_hshMap.get("START_DATE"));
				tv_InstanceNo.setText(m_hshMap.get("MESSAGE"));
				
	            return view;
	        }
	 }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The activity finishes with the slide animation, and the key is then still passed on to
	    // the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	        case android.R.id.home:
	        	finish();
	        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	            break;
	            
	        case R.id.cancel:
	        	finish();
	        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	            break;	
	        default:
	        	break;
		}
		// Returns false for every item, even the ones handled above.
		return false;
	}
	
}
