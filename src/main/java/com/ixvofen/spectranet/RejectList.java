/*
 * Shows the rejected onboarding jobs for the logged-in user and starts the rework of one of them.
 * On create, a case-22 request fetches the reject list, and onTaskComplete stores each entry in
 * the local database under "REJECT". RejectJobs then rebuilds the ListView from the database, not
 * from the response. Tapping a row saves its ids in activity fields and runs DownloadZipTask,
 * which downloads and unpacks that job's images. It then sends a case-24 request, and that result
 * opens ValidateNIN. The order is list fetch, row tap, download, then account request, because the
 * ids the last step sends come from the tap.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.TaskBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectList extends Activity implements ITaskCompleteListener{
	
	Typeface m_TypeaFace_Light;
	private ListView lv_RejectList;
	RejectListAdapter adapter;
	/**
	 * The one list of rows; RejectJobs refills it in place and RejectListAdapter is built on this
	 * same object.
	 */
	ArrayList<RejectListRow> RejectListRow;
	String m_strUrl = "", m_strOnroardURL = "", m_strUSER_ID = "", m_strStartDate = "";
	int m_nForm = 0;
	private HashMap<String, String> m_hshMap;
	String m_strTemplateKey = "", m_strSubscriberType = "";
	DBHandler m_DBHandler;
	/**
	 * Set only after a case-22 response with a "result" array, so that onResume reloads the list
	 * from the database from then on.
	 */
	boolean bJobs = false;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	
	/**
	 * These three ids are written by a row tap and read after the zip download to build the
	 * case-24 request.
	 */
	private String m_strAccountId = "";
	private String m_strMessageId = "";
	private String m_strInstanceId = "";
	
	private AsyncTaskManager mAsyncTaskManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reject_list);
		setTitle(Html.fromHtml("<font color='#ffffff'>Reject List</font>"));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		m_DBHandler = new DBHandler(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance returns what a previous instance retained, or null on a
		// fresh start; the manager gets it before any new task is set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		
		// The launching intent must carry extras, or b is null and the next line throws; "From"
		// and "TemplateKey" are passed on unchanged to ValidateNIN.
		Bundle b = getIntent().getExtras();
		m_nForm = b.getInt("From");
		m_strTemplateKey = b.getString("TemplateKey");
		
		RejectListRow = new ArrayList<RejectListRow>();
		m_strUrl = m_appSettings.getAppSetting("SettingURL");
		m_strOnroardURL = m_appSettings.getAppSetting("OnboardURL");
		lv_RejectList = (ListView) findViewById(R.id.listView1);
		if(NetWorkStatus.getNetWorkStatus()){
			// The array holds the case code, the endpoint URL and the request body, built by
			// string concatenation; the leading "22" pairs with case 22 in onTaskComplete.
			String[] strArr = new String[]{"22",m_strOnroardURL+"/specGetAllAccounts.do?reqData=","{'request_type':'CLIENT_REJECT','crm_userid':'" + m_appSettings.getAppSetting("userName") + "'}"};
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"ChangePassword","OnSubmit", "URL : "+strArr[1]);	
			setupTask(strArr);
		}else{
			m_alert.showToast("Network Failure, Check Internet Connection");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the list pick up database changes made while another screen was in front, without a
		// new network call.
		if(bJobs){
			RejectJobs();
		}
	}
	
	public void setupTask(String[] strArr)
	{
		// The old task is reset first so that only the new task reports to this listener.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			/* Display cancelled message to user. */
			m_alert.showToast(getString(R.string.task_cancelled));
		}else {
			try{
				Object resultObject = task.get();
				String strResult = null;
				if(resultObject instanceof String){
					strResult = (String) resultObject;
				}
				// The case is read from m_task, the most recently set-up task, not from the task
				// parameter.
				int nCase = m_task.m_nCase;
				
				// A result that is not a String leaves strResult null; each case checks for that
				// before parsing.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"ChangePassword","OnTask", "Result : "+strResult);
				
				switch(nCase){
				case 22:
					// Stored reject jobs are deleted before the response is checked, so every
					// case-22 response, including an error, empties the local list first.
					m_DBHandler.deleteRejectProcessJobs(m_appSettings.getAppSetting("userName"), "REJECT");
					if (strResult != null && !strResult.equalsIgnoreCase("")) {
						// The response is nested three times: the body's "objCRSResponse" is a
						// JSON string whose "data" is another JSON string, which holds either
						// "result" or "status".
						JSONObject jsoparentnObj = new JSONObject(strResult);
						String strParentJson = jsoparentnObj.getString("objCRSResponse");
						JSONObject jsonObj = new JSONObject(strParentJson);
						String strdataJson = jsonObj.getString("data");
						JSONObject jsonDataObj = new JSONObject(strdataJson);
						if(jsonDataObj.has("result")) {	
							JSONArray JDataArr = jsonDataObj.getJSONArray("result");
							m_hshMap = new HashMap<String, String>();
							if (!RejectListRow.isEmpty()) {
								RejectListRow.clear();
							}
							if (JDataArr.length() > 0) {
								for(int i=0 ; i<JDataArr.length() ; i++) {
									JSONObject JsonMain = JDataArr.getJSONObject(i);	
									System.out.println("JsonMain"+JsonMain.toString());
									// getString throws when any key is missing, which ends the
									// loop at the outer catch; rows saved before that entry stay
									// in the database.
									m_DBHandler.SaveAllJobs(JsonMain.getString("account_id"), JsonMain.getString("INSTANCE_ID"), JsonMain.getString("IMSI_NUMBER"), JsonMain.getString("crm_userid"), "0", 
											JsonMain.getString("MESSAGE_ID"), JsonMain.getString("SUBSCRIBER_TYPE"), "REJECT", JsonMain.getString("parent_account_id"), JsonMain.getString("START_DATE"), 
											JsonMain.getString("REJECT_REASONS"), JsonMain.getString("order_number"), JsonMain.getString("is_parent_account"));									
								}							
							}
							bJobs = true;
							// The list is shown from the database, so a "result" array with no
							// entries still clears the screen and shows the no-jobs toast.
							RejectJobs();
						} else if(jsonDataObj.has("status")) {
							JSONObject jsonObj1 = jsonDataObj.getJSONObject("status");
							if(jsonObj1.has("status")){
								m_alert.AppAlert("Error",jsonObj1.getString("status"),"1");
							}
						}
					} else {
						// An empty or null result reaches here and is shown as the alert text.
						m_alert.AppAlert("Error", strResult, "1");
					}
					break;
				case 24:
					// Case 24 follows a row tap; "result" and its "MESSAGE" are JSON strings,
					// parsed in turn the same way as in case 22.
					if(strResult!= null && !strResult.equalsIgnoreCase("")){
						JSONObject jsoparentnObj = new JSONObject(strResult);
						String strParentJson = jsoparentnObj.getString("objCRSResponse");
						JSONObject jsonObj = new JSONObject(strParentJson);
						String strdataJson = jsonObj.getString("data");
						JSONObject jsonDataObj = new JSONObject(strdataJson);
						String strDataResult = jsonDataObj.getString("result");
						JSONObject JDataResult = new JSONObject(strDataResult);	
						String strDataMsg = JDataResult.getString("MESSAGE");
						JSONObject JDataMsg = new JSONObject(strDataMsg);	
						m_hshMap = new HashMap<String, String>();
						Iterator<String> itr = JDataMsg.keys();
						// Every key of MESSAGE is copied as a string, so ValidateNIN gets the
						// whole message as a flat map.
						while (itr.hasNext()) {
							String key = itr.next();
							String value = JDataMsg.getString(key);
							m_hshMap.put(key, value);
						}
						Intent i = new Intent(this, ValidateNIN.class);
						i.putExtra("From", m_nForm);
						i.putExtra("TemplateKey", m_strTemplateKey);
						i.putExtra("STAGE", "REJECT");
						i.putExtra("hashmap", m_hshMap);
						i.putExtra("TemplateKey", m_strTemplateKey);
						i.putExtra("USER_ID", JDataResult.getString("crm_userid"));
						i.putExtra("MESSAGE_ID", JDataResult.getString("MESSAGE_ID"));
						i.putExtra("START_DATE", JDataResult.getString("CREATED_AT"));
						// INSTANCE_ID comes from the MESSAGE map, not from the tapped row, while
						// SUBSCRIBER_TYPE comes from the row.
						i.putExtra("INSTANCE_ID", m_hshMap.get("INSTANCE_ID"));
						i.putExtra("SUBSCRIBER_TYPE", m_strSubscriberType);
						startActivity(i);
					}
					break;
				case 26:
					if(strResult!= null && strResult.equalsIgnoreCase("SUCCESS")){
						
					}
					break;
				// Any other case code counts as a server error.
				default:
					m_alert.AppAlert("Error",getString(R.string.txt_error_server),"1");
				}
			}catch(Exception e){
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}
	
	/**
	 * Rebuilds the visible list from the "REJECT" jobs stored for the current user.
	 */
	public void RejectJobs(){
		if (RejectListRow !=null) {
			RejectListRow.clear();
		}
		Cursor cursor = m_DBHandler.getAllJobs(m_appSettings.getAppSetting("userName"), "REJECT");	
		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RejectListRow row = new RejectListRow();
				// The column indexes match the argument positions passed to SaveAllJobs in case
				// 22: 0 account, 1 instance, 2 IMSI, 3 user, 5 message, 6 subscriber type, 8
				// parent, 9 start date, 10 reasons.
				row.setUserID(cursor.getString(3));
				row.setIMSI_NO(cursor.getString(2));
				row.setINSTANCE_NO(cursor.getString(1));
				row.setACCOUNT_ID(cursor.getString(0));
				row.setMESSAGE_ID(cursor.getString(5));
				row.setSubscriberType(cursor.getString(6));
				row.setParentId(cursor.getString(8));
				row.setStart_Date(cursor.getString(9));
				row.setReason(cursor.getString(10));
				RejectListRow.add(row);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The adapter holds this same list, not a copy. With no rows the adapter is not replaced;
		// it is notified of the change and a toast is shown.
		if (RejectListRow.size() > 0) {
			adapter = new RejectListAdapter(this, RejectListRow);
			lv_RejectList.setAdapter(adapter);
		}else{
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			m_alert.showToast("No Jobs Available");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
        case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		}
		return false;
	}

	/**
	 * Reads from the activity's row list by position; a tap on a row writes that row's ids into
	 * the activity's fields.
	 */
	public class RejectListAdapter extends BaseAdapter{
		Context activity;
		ArrayList<RejectListRow> RejectListRow;
		HashMap<String, String> hshMap;

		public RejectListAdapter(Context activity,ArrayList<RejectListRow> formRow) {
			this.activity = activity;
			this.RejectListRow = formRow;
		}

		@Override
		public int getCount() {
			return RejectListRow.size();
		}

		@Override
		public Object getItem(int arg0) {
			return RejectListRow.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new view is inflated on each call, and the recycled view in arg1 is not used.
			View view = getLayoutInflater().inflate(R.layout.custom_newform, null, true);
			final TextView tv_userID = (TextView) view.findViewById(R.id.tv_userID);
			final TextView tv_IMSI_No = (TextView) view.findViewById(R.id.tv_IMSI_No);
			final TextView tv_Action = (TextView) view.findViewById(R.id.tv_Action);
			final TextView tv_InstanceNo = (TextView) view.findViewById(R.id.tv_InstanceNo);
			tv_InstanceNo.setVisibility(View.VISIBLE);
			final RejectListRow row = RejectListRow.get(position);
			tv_userID.setText(row.getUserID());
			tv_IMSI_No.setText(row.getIMSI_NO());
			// The action column shows the start date, and the instance column shows the reject
			// reason.
			tv_Action.setText(row.getStart_Date());
			tv_InstanceNo.setText(row.getReason());		
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is read again when the tap happens, using the position captured when
					// the view was bound.
					RejectListRow row = RejectListRow.get(position);
					m_strAccountId = row.getACCOUNT_ID();
					m_strMessageId = row.getMESSAGE_ID();
					m_strInstanceId = row.getINSTANCE_NO();
					m_strSubscriberType = row.getSubscriberType();
					// With no network the tap does nothing and shows no message.
					if(NetWorkStatus.getNetWorkStatus()){						
						File Dir = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/images/" + m_strInstanceId); 
						if(!Dir.exists()){
							Dir.mkdirs();
						}						
						String strReqData = "{'U_ID':'" + m_appSettings.getAppSetting("UserId") + "','INSTANCE_ID':'" + m_strInstanceId + "','ACCOUNT_ID':'" + m_strAccountId+ "'}";
						// For instance 123 the task gets the URL plus request data and the target
						// ".../KYC_Onboard/images/123.zip". The zip sits beside the folder that
						// unpackZip fills.
						new DownloadZipTask().execute(new String[] {m_strOnroardURL + "/fetchUploadedImages.do?reqData=" + strReqData, Dir.getAbsolutePath() + ".zip"});						
					}
				}
			});
			
			// Odd positions use the highlighted selector, so the row backgrounds alternate.
			if(position % 2 == 1){
				view.setBackgroundResource(R.drawable.list_selector_hi);
			}else{
				view.setBackgroundResource(R.drawable.list_selector);
			}
			return view;
		}
	}
	/**
	 * Downloads one job's image zip off the UI thread, unpacks it, and then starts the case-24
	 * account request.
	 */
	private class DownloadZipTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mProgressDialog;
        private String strStatus = "";
        private KYCWSClient kycwsClient;
        private String strFilePath = "";
        
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(RejectList.this);
            mProgressDialog.setMessage(getString(R.string.task_fetch_file));
            mProgressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
        	AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","DownloadZipTask", "Downloading zip file...");
        	strFilePath = args[1];
        	kycwsClient = new KYCWSClient("");
        	// args[0] is the request URL and args[1] the local zip path; only the status
        	// "SUCCESS", in any case, goes on to unpacking.
        	strStatus = kycwsClient.fetchUploadedImages(args[0], args[1]);
        	if(strStatus != null && strStatus.equalsIgnoreCase("SUCCESS")){
        		try{
            		if(strFilePath != null){
    					File zipFile = new File(strFilePath);
    					if(zipFile != null && zipFile.exists()){
    						// The result is true only when the download succeeded, the file exists
    						// and unpackZip returned true.
    						return unpackZip(zipFile.getAbsolutePath());
    					}else{
    						AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","DownloadZipTask", "zip file not exist");
    					}
    				}
            	}catch(Exception e){
            		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","DownloadZipTask", "Error : " + e.getLocalizedMessage());
            	}
        	}else{
        		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","DownloadZipTask", "Failed to fetch zip file");
        	}
        	return false;
        }
        
        @Override
        protected void onPostExecute(Boolean bResult) {
        	mProgressDialog.dismiss();
        	AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","DownloadZipTask", "After zip file process");
        	// A failed download only shows a toast; the account request below still runs when the
        	// network is up.
        	if(!bResult){
        		m_alert.showToast("Unable fetch the rejected job zip file");
        	}
        	if(NetWorkStatus.getNetWorkStatus()){
    			// Uses the ids saved by the row tap; the "24" routes the result to case 24, which
    			// opens ValidateNIN.
    			String[] strArr = new String[]{"24",m_strOnroardURL + "/specGetAccount.do?reqData=",  "{'U_ID':'" + m_appSettings.getAppSetting("UserId") + "','message_id':'" + m_strMessageId + "','account_id':'" + m_strAccountId + "'}"};
    			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","specGetAccount", "URL : " + strArr[1] + strArr[2]);	
    			setupTask(strArr); 
	    	}
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide animation, and the event still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A plain holder that RejectJobs fills from a database row; the adapter and the tap handler
	 * read it.
	 */
	public class RejectListRow{
		String INSTANCE_NO,Action,IMSI_NO,UserID,MESSAGE_ID,SubscriberType,ParentId,Start_Date,Reason;
		String ACCOUNT_ID;
		public String getReason() {
			return Reason;
		}
		public void setReason(String reason) {
			Reason = reason;
		}
		public String getParentId() {
			return ParentId;
		}
		public void setParentId(String parentId) {
			ParentId = parentId;
		}
		public String getSubscriberType() {
			return SubscriberType;
		}
		public void setSubscriberType(String subscriberType) {
			SubscriberType = subscriberType;
		}
		public String getStart_Date() {
			return Start_Date;
		}
		public void setStart_Date(String start_Date) {
			Start_Date = start_Date;
		}
		public String getMESSAGE_ID() {
			return MESSAGE_ID;
		}
		public void setMESSAGE_ID(String mESSAGE_ID) {
			MESSAGE_ID = mESSAGE_ID;
		}
		public String getACCOUNT_ID() {
			return ACCOUNT_ID;
		}
		public void setACCOUNT_ID(String aCCOUNT_ID) {
			ACCOUNT_ID = aCCOUNT_ID;
		}
		public String getINSTANCE_NO() {
			return INSTANCE_NO;
		}
		public void setINSTANCE_NO(String iNSTANCE_NO) {
			INSTANCE_NO = iNSTANCE_NO;
		}
		public String getUserID() {
			return UserID;
		}
		public void setUserID(String userID) {
			UserID = userID;
		}
		public String getIMSI_NO() {
			return IMSI_NO;
		}
		public void setIMSI_NO(String iMSI_NO) {
			IMSI_NO = iMSI_NO;
		}

		public String getAction() {
			return Action;
		}
		public void setAction(String action) {
			Action = action;
		}
	}
	
	public boolean unpackZip(String _zipFilePath){
		InputStream is;
		ZipInputStream zis;
		try{
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","unpackZip", "started...");
	        File zipfile = new File(_zipFilePath);
	        // For ".../images/123.zip" the target folder is ".../images/123": the name is cut at
	        // its first dot.
	        String parentFolder = zipfile.getParentFile().getPath() + "/" + zipfile.getName().substring(0, zipfile.getName().indexOf("."));	         
	        // The trailing separator makes the prefix test exact: ".../123/" is not a prefix of
	        // ".../1234/x".
	        String parentCanonical = new File(parentFolder).getCanonicalPath() + File.separator;
	        is = new FileInputStream(_zipFilePath);
	        zis = new ZipInputStream(new BufferedInputStream(is));
	        ZipEntry ze;
	        byte[] buffer = new byte[1024];
	        int count;
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				// Skip entries that would be written outside the target folder
				if (!new File(parentFolder + "/" + filename).getCanonicalPath().startsWith(parentCanonical)) {
					zis.closeEntry();
					continue;
				}
				// Directory entries only create folders; nothing is read from them.
				if (ze.isDirectory()) {
					File fmd = new File(parentFolder + "/" + filename);
					fmd.mkdirs();
					continue;
				}
				// Opening this stream needs the entry's parent folder to exist already, from an
				// earlier directory entry; if it is missing, the open throws and unpackZip returns
				// false.
				FileOutputStream fout = new FileOutputStream(parentFolder + "/" + filename);
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.close();
				zis.closeEntry();
			}
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","unpackZip", "complete");
			zis.close();
		}catch(IOException e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"RejectList","unpackZip", "Error " + e.getLocalizedMessage());
			return false;
		}		
		return true;
	}
}
