/*
 * Runs the post-login home screen: a grid of module tiles that open other screens, a slide-out
 * menu, and a back or exit path that logs out. On an online login with network, onCreate starts a
 * chain of background requests that onTaskComplete handles. Case 23 fetches the form template,
 * which is cached on disk and converted into form and dropdown XML only when its hash has changed.
 * Its completion starts case 22, which copies server properties into app settings, and that
 * completion binds the messenger service. Otherwise cached templates load directly, and either way
 * a leftover incomplete job file can be resumed into the customer form or discarded.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ClickItemListener;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.DashBoard_GridAdapter;
import com.ixvofen.spectranet.shared.DrawerAdapter;
import com.ixvofen.spectranet.shared.DrawerGarment;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.ServiceHandler;
import com.ixvofen.spectranet.shared.TaskBase;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.ixvofen.spectranet.shared.XMLParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements ITaskCompleteListener so AsyncTaskManager can hand every finished KYCTask back to
 * onTaskComplete, the single dispatch point for all three request codes.
 */
public class Dashboard extends Activity implements ITaskCompleteListener {
	KYCTask m_task;
	AppSettings m_appSettings;
	DBHandler m_dbHandler;
	private AsyncTaskManager mAsyncTaskManager;
	/**
	 * Static, so it holds the most recent dialog created by ProgressDialog across instances; each
	 * call replaces the reference without dismissing the previous dialog.
	 */
	static ProgressDialog connectDialog;
	int m_nCase = -1;
	GridView m_gridview;
	TemplateManager m_Eform = null;
	private int iRetVal;
	public static boolean blnResetBtnEnable = false;
	/**
	 * Base for fallback tab indices in ParseIndexTemplate: each property without FIELD_ORDER
	 * pre-increments it, so the first such field gets 201 and the counter keeps climbing across
	 * template keys and repeated parses in this activity instance.
	 */
	int m_ntabindex = 200;
	/**
	 * Set when the service connects and cleared on disconnect; doUnbindService sends its leaving
	 * message only while this is non-null.
	 */
	Messenger mService = null;
	/**
	 * True only after bindService accepted the request; guards unbindService, which the platform
	 * rejects for a connection that is not bound.
	 */
	boolean mIsBound;
	String m_strUsername = "";
	Typeface m_TypeaFace_Bold;
	Typeface m_TypeaFace_Light;
	final Context context = this;
	String m_strMacAddress = "";
	AlertClass m_alert;
	ServiceHandler Service_Messenger;
	private final int MESSAGE_BOX = 1;
	/**
	 * Set from the login_type setting in onCreate; decides whether templates are fetched from the
	 * server, whether the service is bound after case 22, and how the logout dialog exits.
	 */
	boolean m_bonline = false;
	String m_strConnectMode = "";
	String m_strURL = "";
	String m_strOnroardURL = "";
	DrawerGarment mDrawerGarment;
	public static final int DEVICE_NOTCONNECTED = -100;
	/**
	 * Set by checkIncompleteJob and read later by the resume dialog's buttons, which read or
	 * delete this same file.
	 */
	File mIncompleteFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_new);
		// Html.fromHtml lets the font tag color the title text white.
		setTitle(Html.fromHtml("<font color='#ffffff'>"+ getString(R.string.txt_dashboard) +"</font>"));
		getActionBar().setIcon(R.drawable.menu);
        getActionBar().setHomeButtonEnabled(true);
		m_alert = new AlertClass(this);

		m_appSettings = new AppSettings(this);
		m_strUsername = m_appSettings.getAppSetting("userName");

		m_dbHandler = new DBHandler(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strOnroardURL = m_appSettings.getAppSetting("OnboardURL");
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Receives whatever onRetainNonConfigurationInstance handed over from the previous
		// instance, so a task retained across a configuration change is given back to the manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Bold.ttf");
        m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light_1.ttf");

        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);		
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		getResources().getStringArray(
				R.array.DashboardItems);
		String[] strMenuItems = getResources().getStringArray(
				R.array.SlideMenuItems);
		TypedArray icons = getResources().obtainTypedArray(R.array.DashBord_icons);
		listView_slider
				.setAdapter(new DrawerAdapter(this, R.layout.drawer_item, strMenuItems, icons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,true, mDrawerGarment));
		
		m_gridview = (GridView) findViewById(R.id.gridview);
		m_gridview.setAdapter(new DashBoard_GridAdapter(this));
		// Tile positions map to screens in adapter order: 0 NewForm, 1 UploadList, 2 SavedCafs, 3
		// Logs, 4 CustomReport, 5 RejectList; any other position does nothing. Only positions 0
		// and 5 pass From and TemplateKey extras.
		m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(position == 0)
				{
					Intent i_newConnection = new Intent(getApplicationContext(), NewForm.class);
					i_newConnection.putExtra("From", 1);
					i_newConnection.putExtra("TemplateKey", "Spectranet");
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(position == 1)
				{
					Intent i_newConnection = new Intent(getApplicationContext(), UploadList.class);
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(position == 2)
				{
					Intent i_newConnection = new Intent(getApplicationContext(), SavedCafs.class);
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(position == 3)
				{
					Intent i_newConnection = new Intent(getApplicationContext(), Logs.class);
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(position == 4)
				{
					Intent i_newConnection = new Intent(getApplicationContext(), CustomReport.class);
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(position == 5){
					Intent i_newConnection = new Intent(getApplicationContext(), RejectList.class);
					i_newConnection.putExtra("From", 5);
					i_newConnection.putExtra("TemplateKey", "Spectranet");
					startActivity(i_newConnection);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		Service_Messenger = new ServiceHandler();
		// Any login_type other than online, compared case-insensitively, leaves the screen in
		// offline mode.
		if (m_appSettings.getAppSetting("login_type").equalsIgnoreCase("online")) 
		{
			m_bonline = true;
		}
		
		// The online path defers checkIncompleteJob until case 23 finishes in onTaskComplete; the
		// offline path loads the cached dropdowns and Spectranet template and checks for an
		// incomplete job at once.
		if(m_bonline && NetWorkStatus.getNetWorkStatus())
		{
			GetIndexTemplate();
		}
		else {
			m_Eform = new TemplateManager(this);
			m_Eform.putDropDowns();
			m_Eform.putProductIndexTemplate("Spectranet");
			checkIncompleteJob();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding before the base teardown keeps the service connection from outliving the
		// activity.
		doUnbindService();
		super.onDestroy();
		
	}

	/**
	 * Writes the full stack trace, not just the message, to the audit log under the current user
	 * name.
	 */
	public void CaughtException(Exception e) {
		final Writer stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		AuditLog.AuditLogWriter(
				m_appSettings.getAppSetting("userName"), ":Dashboard - ",
				":Exception", "Reason : " + stackTrace);
	}
	
	/**
	 * Shows an indeterminate spinner that neither back nor an outside touch dismisses; callers
	 * must dismiss connectDialog themselves.
	 */
	public void ProgressDialog(Context context, String msg) {
		connectDialog = new ProgressDialog(context);
		connectDialog.setMessage(msg);
		connectDialog.setIndeterminate(true);
		connectDialog.setCancelable(false);
		connectDialog.setCanceledOnTouchOutside(false);
		connectDialog.show();
	}
	
	public void showdialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Message");
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Success means startService returned a component name; a null return means the service could
	 * not be started.
	 */
	boolean StartServiceRe() {
		Intent i = new Intent(this, MessengerService.class);
		return this.startService(new Intent(this, MessengerService.class)) != null;
	}

	boolean StopServiceRe() {
		return this.stopService(new Intent(this, MessengerService.class));
	}
	
	/**
	 * Binding is attempted only after the start call succeeds, and mIsBound is set only when
	 * bindService accepts; this runs from onTaskComplete after case 22 on an online login.
	 */
	void doBindService() {
		// Start the service, then establish a connection with it.
		if (StartServiceRe()) {
			if (bindService(new Intent(getApplicationContext(),
					MessengerService.class), mConnection,
					Context.BIND_AUTO_CREATE)) {
				mIsBound = true;
			}
		}
	}

	void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService != null) {
				try {
					// Sends code 2, the counterpart of the code 1 sent on connection, with the
					// same mMessenger as replyTo that was registered then.
					Message msg = Message
							.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					AuditLog.AuditLogWriter(m_strUsername, "DashBoard",
							"doUnbindService", e.getMessage());
					e.printStackTrace();
				}
			}
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	/**
	 * Builds the case 23 request: the code, the fetchStageData URL on the onboard server, and a
	 * single-quoted JSON-like body naming the stage; the audit log records URL plus body.
	 */
	public void GetIndexTemplate() {
		try {
			String[] strArr = { "23", m_strOnroardURL + "/fetchStageData.do?reqData=",
					"{" + "'stage'" + ":" + "'THICK_MOBILE'" + "}" };
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), "Dashboard",
					"GetIndexTemplate", "URL : " + strArr[1] + strArr[2]);
			setupTask(strArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every request goes through here, so only the newest KYCTask is tracked; onTaskComplete
	 * chains the next request by calling this again.
	 */
	public void setupTask(String[] strArr) {
		// Reset any previous task before starting a new request
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	/**
	 * Hands the current task to the next instance after a configuration change; onCreate passes it
	 * back through handleRetainedTask.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * A cancelled task only shows a message and stops the chain. Otherwise the result is handled
	 * by case code, and afterwards case 23 always starts case 22 and case 22 binds the service on
	 * an online login, whether or not the handling above threw.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
					.show();
			m_alert.showToast(getString(R.string.task_cancelled));
		} else {
			try {
				// A non-String result leaves strResult null, which each branch treats like an
				// empty response.
				Object obj = task.get();
				String strResult = null;
				if (obj instanceof String) {
					strResult = (String) obj;
				}
				// Compared with 23, 22 and 14, the codes placed first in the arrays built by
				// GetIndexTemplate, the chained property-map request and LogoutRule.
				int nCase = ((KYCTask) task).m_nCase;
				if (nCase == 23) {
				
					// A usable template is any non-empty response other than the literal Server
					// Problem text, compared case-insensitively.
					if (strResult != null && !strResult.equalsIgnoreCase("Server Problem") && !strResult.equalsIgnoreCase("")) 
					{
						File filePath = new File(Environment.getExternalStorageDirectory(),"Onboard/IndexTemplate");

						if (!filePath.exists()) {
							if (!filePath.mkdirs()) {
								Log.d("MyCameraApp", "failed to create directory");
							}
						} 
						String strTemplateName = "spectranet";
						// The raw response is rewritten to spectranet.txt on every successful
						// fetch, whether or not its content changed.
						File filenewFile = new File(filePath, strTemplateName + ".txt");
						if (filenewFile.exists()) {
							filenewFile.delete();
						}
						// Write the incoming as a file
						Write_To_Disc(strResult, filenewFile);
						SharedPreferences app_preferences = PreferenceManager .getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = app_preferences.edit();
						// The stored value is String.hashCode of the last template that parsed
						// successfully, defaulting to 0; equal hashes are taken to mean the
						// template is unchanged, so the cached XML is loaded instead of reparsed.
						int nStoredTemplateHash = app_preferences.getInt("IndexTemplateStructure", 0);
						int nRespnseHashcode = strResult.hashCode();
						if (nStoredTemplateHash != nRespnseHashcode) {
							// A response that is not a JSON object throws here and lands in the
							// outer catch: the server error alert shows and checkIncompleteJob is
							// skipped, but the chained case 22 request below still starts.
							JSONObject rs = new JSONObject(strResult);
							// The hash is saved only when parsing returned true, so a failed parse
							// is retried on the next fetch even if the response is identical.
							if (ParseIndexTemplate(strResult, "Spectranet")) {
								editor.putInt("IndexTemplateStructure",
										strResult.hashCode());
								editor.commit();
							}
						} else {
							m_Eform = new TemplateManager(this);
							m_Eform.putDropDowns();
							m_Eform.putProductIndexTemplate("Spectranet");
						}
					}
					else if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						// Reached only when the response equals Server Problem, since null and
						// empty fall to the next branch.
						m_alert.AppAlert("Error", "Server Problem", "1");
					}
					else {
						// An empty or non-String response falls back to the cached M_EKYC and
						// M_KYC templates instead of Spectranet.
						AuditLog.AuditLogWriter("", "Dashboard", "Got Template empty",
								"");
						m_Eform = new TemplateManager(this);
						m_Eform.putDropDowns();
						m_Eform.putProductIndexTemplate("M_EKYC");
						m_Eform.putProductIndexTemplate("M_KYC");
					}
					// Runs after every case 23 outcome except an exception thrown above.
					checkIncompleteJob();
				}
				else if (nCase == 14) {
					String strResponse = "";
					if(strResult != null && !strResult.equalsIgnoreCase("")){
						JSONObject jsonObj = new JSONObject(strResult);
						if(jsonObj.has("Status")){
							String strStatus = jsonObj.getString("Status");
							if(jsonObj.has("Data")){
								JSONObject jsonData = jsonObj.getJSONObject("Data");
								strResponse = jsonData.getString("Message");
							}
							if(strStatus != null && strStatus.equalsIgnoreCase("success"))
							{
								m_alert.showToast(strResponse);
								finish();
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							}
							else 
							{
								m_alert.AppAlert("Error", strResponse, "1");
							}
						}
						else {
							m_alert.AppAlert("Error", strResult, "1");
						}
					}
					else {
						m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
					}
				}
				else if(nCase == 22)
				{
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"), "Dashboard", "OnTask", "Result : "+strResult);
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						JSONObject jsonRespo = new JSONObject(strResult);
						if(jsonRespo.has("objCRSResponse"))
						{
							JSONObject jsonobjCRSResponse = jsonRespo.getJSONObject("objCRSResponse");
							if(jsonobjCRSResponse != null && jsonobjCRSResponse.has("data"))
							{
								JSONObject jsonData = jsonobjCRSResponse.getJSONObject("data");
								if(jsonData != null && jsonData.has("result"))
								{
									JSONObject jsonResult = jsonData.getJSONObject("result");
									if(jsonResult != null)
									{
										if(jsonResult.has("THREAD_TIME_JOB_UPLOAD"))
										{
											m_appSettings.setAppSetting("THREAD_TIME_JOB_UPLOAD", jsonResult.getString("THREAD_TIME_JOB_UPLOAD"));
										}
										if(jsonResult.has("THREAD_TIME_STATUS_UPLOAD"))
										{
											m_appSettings.setAppSetting("THREAD_TIME_STATUS_UPLOAD", jsonResult.getString("THREAD_TIME_STATUS_UPLOAD"));
										}
										// Each key is stored with its string value. When that
										// value parses as a JSON array, each key of its first
										// element is stored too, overwriting any setting of the
										// same name; for example result {A:[{B:1}]} stores A as
										// the array text and B as 1. Values that are not arrays
										// throw inside the inner try and are only printed.
										Iterator<String> itr = jsonResult.keys();
									    while (itr.hasNext()) {
									    	String strKey = itr.next();
									    	String strValue = jsonResult.getString(strKey);
									    	m_appSettings.setAppSetting(strKey, jsonResult.getString(strKey));
									    	if(strValue != null && !strValue.isEmpty())
									    	{
										    	try{
										    		JSONArray jArr = new JSONArray(strValue); 
										    		if(jArr != null && jArr.length()>0)
										    		{
										    			JSONObject jObj = jArr.getJSONObject(0);
										    			if(jObj != null && jObj.length()>0)
										    			{
										    				Iterator<String> it = jObj.keys();
												    		while(it.hasNext()) 
												    		{
												    			// strKey is reused here, so after this loop it no
												    			// longer names the outer key; nothing later in the
												    			// iteration reads it.
												    			strKey = it.next();
												    			m_appSettings.setAppSetting(strKey, jObj.getString(strKey));
												    		}
										    			}
										    		}
										    	}
										    	catch(Exception e)
										    	{
										    		e.printStackTrace();
										    	}
									    	}
									    }
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
			// Runs even when the handling above threw, so the 23-then-22 chain continues after a
			// bad template response.
			if(((KYCTask) task).m_nCase == 23)
			{
				try{
					// Case 22 request: the property map for the same group, sent to the onboard
					// server.
					String[] strArr = { "22", m_strOnroardURL + "/specGetPropertyMap.do?reqData=",
							"{"+"'GROUP_NAME'" + ":" + "'THICK_MOBILE'"+ "}"};
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"), "Dashboard", "specGetPropertyMap",
							"URL : " + strArr[1] + strArr[2]);
					setupTask(strArr);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(((KYCTask) task).m_nCase == 22)
			{
				// The messenger service is started and bound only for online logins and only once
				// the case 22 response has been handled.
				if(m_bonline)
				{
					doBindService();
				}
			}
		}
	}

	

	/**
	 * Receives messages sent back by the service
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Handles incoming messages from service
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Handle service connection
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		// Runs once bindService connects; the wrapped binder is also stored in Service_Messenger
		// through putHandler.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Called when the connection with the service has been
			// established; wrap the binder in a Messenger to talk to it.
			mService = new Messenger(service);
			Service_Messenger.putHandler(mService);
			try {
				// Register our handler with the service, so we can receive
				// events
				Message msg = Message
						.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				AuditLog.AuditLogWriter(m_strUsername, "DashBoard",
						"onServiceConnected", e.getMessage());
				e.printStackTrace();
			}
		}

		// mIsBound stays true after this, so onDestroy still unbinds but skips the leaving message
		// because mService is null.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}

	};
	
	/**
	 * Ignores null and only prints a close failure, so calls from finally blocks never throw from
	 * here.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the file with the string's bytes in the platform default charset; failures, such
	 * as a missing parent directory, are logged and never reach the caller.
	 */
	public void Write_To_Disc(String strdata, File filepath) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(
					filepath.getAbsoluteFile());
			byte[] nbyte = strdata.getBytes();
			out.write(nbyte, 0, nbyte.length);
		}

		catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		}
		finally {
			closeStream(out);
		}
	}
	
	/**
	 * Offers to resume only when KYC_Onboard/incomplete/Data.xml on external storage exists and
	 * has at least one byte; an empty file is left in place without a prompt.
	 */
	private void checkIncompleteJob() {
		try {
			mIncompleteFile = new File(new File(
					Environment.getExternalStorageDirectory(),
					"KYC_Onboard/incomplete/"), "Data.xml");
			if (mIncompleteFile.exists()) {
				if (mIncompleteFile.length() > 0) {

					showIncompleteAlert("Message",
							getString(R.string.alert_emsg100),
							getString(R.string.common_yes),
							getString(R.string.common_no));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the resume dialog from the offline_login layout with its close icon hidden, so only
	 * the two buttons can close it.
	 */
	private void showIncompleteAlert(String Title, String strMsg,
            final String strPositive, final String strNegative) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.offline_login, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        TextView text = (TextView) dialog.findViewById(R.id.error_title);
        text.setText(Title);
        text.setTypeface(m_TypeaFace_Bold);

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
        text_msg.setText(strMsg);
        text_msg.setTypeface(m_TypeaFace_Light);
        text_msg.setTextColor(getResources().getColor(R.color.red));

        RippleView okButton = (RippleView) dialog.findViewById(R.id.btn_ok);
        okButton.setTypeface(m_TypeaFace_Light);
        okButton.setText(strPositive);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                    // Acts only when the positive label matches common_yes, as checkIncompleteJob
                    // passes; resuming reads the whole file into ParseXml and keeps the file
                    // itself.
                    if (strPositive.equalsIgnoreCase(getString(R.string.common_yes))) {
                        String strlogFileData = ReadLogFileData(mIncompleteFile.getAbsolutePath());
                        ParseXml(strlogFileData);
                        dialog.dismiss();
                    }
            }

        });

        RippleView cancelButton = (RippleView) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(m_TypeaFace_Light);
        cancelButton.setText(strNegative);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing no deletes the incomplete job file, discarding the saved job.
                if (strNegative.equalsIgnoreCase(getString(R.string.common_no))) {
                	
                	if (mIncompleteFile != null)
            		{
                		if (mIncompleteFile.exists()) 
            			{ 
                			mIncompleteFile.delete();
            			}
            		}
                }
            }

        });

        dialog.show();
    }
	
	/**
	 * Writes to the app's private internal storage as name.xml, replacing any existing file;
	 * ParseIndexTemplate writes both the form XML and dropdown.xml this way.
	 */
	public void Write_To_Disc1(String strdata, String strTemplateName) {
		Writer out = null;
		try {
			FileOutputStream fos = getApplicationContext().openFileOutput(
					strTemplateName + ".xml", Context.MODE_PRIVATE);
			out = new OutputStreamWriter(fos);
			out.write(strdata);
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		} finally {
			closeStream(out);
		}
	}
	
	/**
	 * Converts the server's template JSON into the XML form layout and dropdown file. Each
	 * top-level key other than DD_DATA and SHOW_FIELDS must hold an object whose data string
	 * contains a metaData array, one entry per field. A JSONException at any step returns false,
	 * while a non-numeric length limit throws NumberFormatException out to the caller.
	 */
	public boolean ParseIndexTemplate(String strIndexTemplate, String Templatekey) {
		try {
			JSONObject Jparent = new JSONObject(strIndexTemplate);
			m_Eform = new TemplateManager(this);
			String strData = "";
			Iterator<String> keysIterator = Jparent.keys();
			while (keysIterator.hasNext()) {
				String keyStr = keysIterator.next();
				if (keyStr.equals("DD_DATA") || keyStr.equals("SHOW_FIELDS")) {
					continue;
				}
				String valueStr = Jparent.getString(keyStr);
				if (valueStr == null) {
					valueStr = "";
				}
				// Values that are empty or the literal null text are skipped, so such keys produce
				// no template file.
				if (valueStr != null && !valueStr.isEmpty() && !valueStr.equalsIgnoreCase("null")) 
				{
					JSONObject jchilditem = new JSONObject(valueStr);
					System.out.println(valueStr + "::::" + jchilditem);	
					// Group name carries over to following fields that have no FORM_GROUP
					String strGroupName = "";
					// strGroupName starts empty again for each top-level key, so grouping never
					// carries across keys.
					JSONObject jParentobj = Jparent.getJSONObject(keyStr);
					strData = jParentobj.getString("data");
					JSONObject jChildobj = new JSONObject(strData);
					JSONArray jParentArray = jChildobj.getJSONArray("metaData");
					AuditLog.AuditLogWriter(m_strUsername,
							"Login : ParseIndexTemplate",
							"Got Index Template", "");
					String strFormStructure = "<IndexTemplate>";
					strFormStructure = strFormStructure + "<CustomerForm>";
					int nItems = jParentArray.length();
					// Appends one Property element per metaData entry, in array order.
					for (int s = 0; s < nItems; s++) {
						String strAllowedValues = "";
						JSONObject JsonItem = jParentArray.getJSONObject(s);
						strFormStructure = strFormStructure + "<Property>";
						String strDataType = JsonItem.getString("TYPE");
						if (JsonItem.has("ALLOWED_VALUES")) {
							strAllowedValues = JsonItem
									.getString("ALLOWED_VALUES");
						}
						if (strAllowedValues == null) {
							strAllowedValues = "";
						}
						String strfieldLabel = JsonItem.getString("DISPLAY_NAME");
						// Text and date-type fields keep their TYPE as xtype unless ALLOWED_VALUES
						// is DATE, which turns them into datefield; ALLOWED_VALUES goes out
						// HTML-encoded as alphaProperty.
						if (strDataType.equalsIgnoreCase("TF") || strDataType.equalsIgnoreCase("DT") || strDataType.equalsIgnoreCase("DD_TF")) {
							if (strAllowedValues.equalsIgnoreCase("DATE")) {
								strDataType = "datefield";
							}
							strFormStructure = strFormStructure
									+ "<alphaProperty>" + TextUtils.htmlEncode(strAllowedValues)
									+ "</alphaProperty>";
						} else if (strDataType.equalsIgnoreCase("DD")) {
							strDataType = "combo";

							// Drop-down choices are split on @# and joined with ~ after trimming
							// and HTML-encoding, and the same list fills ComboValues and
							// ComboValueFields; Male @# Female gives Male~Female in both, and an
							// empty ALLOWED_VALUES gives empty elements.
							String[] ComboItems = strAllowedValues.split("@#");
							int nCombolength = ComboItems.length;
							String ComboItemsData = "";
							String ComboValueFieldsData = "";
							for (int y = 0; y < nCombolength; y++) {
								String strItem = ComboItems[y];
								ComboItemsData = ComboItemsData
										+ TextUtils.htmlEncode(strItem.trim()) + "~";
								ComboValueFieldsData = ComboValueFieldsData
										+ TextUtils.htmlEncode(strItem.trim()) + "~";
							}
							if (!ComboItemsData.equalsIgnoreCase("")) {
								ComboItemsData = ComboItemsData.substring(0,
										ComboItemsData.length() - 1);
							}
							if (!ComboValueFieldsData.equalsIgnoreCase("")) {
								ComboValueFieldsData = ComboValueFieldsData
										.substring(0,
												ComboValueFieldsData.length() - 1);
							}
							strFormStructure = strFormStructure
									+ "<ComboValues>" + ComboItemsData
									+ "</ComboValues>";
							strFormStructure = strFormStructure
									+ "<ComboValueFields>"
									+ ComboValueFieldsData
									+ "</ComboValueFields>";
						}
						strFormStructure = strFormStructure + "<xtype>"
								+ strDataType + "</xtype>";
						strFormStructure = strFormStructure + "<fieldLabel>"
								+ TextUtils.htmlEncode(strfieldLabel) + "</fieldLabel>";
						String strkeyname = JsonItem.getString("NAME");
						strFormStructure = strFormStructure + "<name>"
								+ strkeyname + "</name>";
						// FIELD_ORDER wins when present; otherwise the shared counter supplies
						// 201, 202 and so on.
						int ntabIndex = 0;
						if (JsonItem.has("FIELD_ORDER")) {
							ntabIndex = JsonItem.getInt("FIELD_ORDER");
						} else {
							m_ntabindex++;
							ntabIndex = m_ntabindex;
						}

						strFormStructure = strFormStructure + "<tabIndex>"
								+ ntabIndex + "</tabIndex>";
						String strVisible = "true";

						// Only empty or Y becomes true and only N becomes false; any other VISIBLE
						// text is written unchanged.
						if (JsonItem.has("VISIBLE")) {
							strVisible = JsonItem.getString("VISIBLE");
							if (strVisible.equalsIgnoreCase("")
									|| strVisible.equalsIgnoreCase("Y")) {
								strVisible = "true";
							} else if (strVisible.equalsIgnoreCase("N")) {
								strVisible = "false";
							}
						}

						strFormStructure = strFormStructure + "<visible>"
								+ strVisible + "</visible>";

						int nMaxLength = 50;
						String strMaxlengthMsg = "value should not be greater than 50";

						// Empty, null or NA means the default 50; any other text must be an
						// integer, and the message names the final limit, so 30 gives value should
						// not be greater than 30.
						if (JsonItem.has("MAX_LENGTH")) {
							String strMax = JsonItem.getString("MAX_LENGTH");
							String strMaxlength = "";
							if (strMax.equalsIgnoreCase("")
									|| strMax.equalsIgnoreCase("null")
									|| strMax.equalsIgnoreCase("NA")) {
								strMaxlength = "50";
							} else {
								strMaxlength = JsonItem.getString("MAX_LENGTH");
							}

							nMaxLength = Integer.parseInt(strMaxlength);
							strMaxlengthMsg = "value should not be greater than "
									+ nMaxLength;

						}

						strFormStructure = strFormStructure + "<maxlength>"
								+ nMaxLength + "</maxlength>";
						strFormStructure = strFormStructure
								+ "<maxlength_message>" + strMaxlengthMsg
								+ "</maxlength_message>";

						String strRequired = "false";
						String strRequiredMsg = "";
						// Only N makes a field optional; any other MANDATORY value, including
						// empty, makes it required with a fixed message.
						if (JsonItem.has("MANDATORY")) {
							strRequired = JsonItem.getString("MANDATORY");
							if (strRequired.equalsIgnoreCase("N")) {
								strRequired = "false";
							} else {
								strRequired = "true";
								strRequiredMsg = "Field Should not be empty";
							}
						}
						strFormStructure = strFormStructure + "<req>"
								+ strRequired + "</req>";
						strFormStructure = strFormStructure
								+ "<req_message>" + strRequiredMsg
								+ "</req_message>";

						int nMinLength = 0;
						String strMinlengthMsg = "value should not be less than 0";
						// MIN_LENGTH is read only for required fields; optional fields always get
						// 0 whatever the JSON says.
						if (strRequired.equalsIgnoreCase("true")) {
							if (JsonItem.has("MIN_LENGTH")) {
								String strMin = JsonItem.getString("MIN_LENGTH");
								String strMinlength = "";
								if (strMin.equalsIgnoreCase("")|| strMin.equalsIgnoreCase("null")|| strMin.equalsIgnoreCase("NA")) {
									strMinlength = "0";
								} else {
									strMinlength = JsonItem.getString("MIN_LENGTH");
								}

								nMinLength = Integer.parseInt(strMinlength);
								strMinlengthMsg = "value should not be less than "+ nMinLength;
							}

						}

						strFormStructure = strFormStructure + "<minlength>"
								+ nMinLength + "</minlength>";
						strFormStructure = strFormStructure
								+ "<minlength_message>" + strMinlengthMsg
								+ "</minlength_message>";
						String strEditable = "true";
						// READONLY Y is the only value that makes the field non-editable.
						if (JsonItem.has("READONLY")) {
							strEditable = JsonItem.getString("READONLY");
							if (strEditable.equalsIgnoreCase("Y")) {
								strEditable = "false";
							} else {
								strEditable = "true";
							}
						}

						strFormStructure = strFormStructure + "<Editable>"
								+ strEditable + "</Editable>";
						// A field without FORM_GROUP inherits the last group seen under the same
						// top-level key.
						if (JsonItem.has("FORM_GROUP")) {
							strGroupName = JsonItem.getString("FORM_GROUP");

						}
						strFormStructure = strFormStructure + "<GroupName>"
								+ strGroupName + "</GroupName>";
						strFormStructure = strFormStructure + "</Property>";
					}
					strFormStructure = strFormStructure + "</CustomerForm>";
					strFormStructure = strFormStructure + "</IndexTemplate>";
					File filePath = new File(Environment
							.getExternalStorageDirectory(), "Unicap/IndexTemplate");

					if (!filePath.exists()) {
						if (!filePath.mkdirs()) {
							Log.d("MyCameraApp", "failed to create directory");
						}
					}
					// Every qualifying top-level key writes this same Templatekey file, so when
					// several keys are present the last one iterated is what remains.
					if (Templatekey.equalsIgnoreCase("")) {
						Templatekey = "Spectranet";
					}
					File filenewFile = new File(filePath, Templatekey + ".xml");
					if (filenewFile.exists()) {
						filenewFile.delete();
					}
					// Write the incoming as a file
					Write_To_Disc(strFormStructure, filenewFile);
					// The same XML goes to external storage under Unicap/IndexTemplate and to
					// internal storage, then TemplateManager is asked to load the template by key.
					Write_To_Disc1(strFormStructure, Templatekey);
					m_Eform.putProductIndexTemplate(Templatekey);
				}
			}
			
			// DD_DATA becomes a pipe-separated list of key$code-value# groups, plus a parallel
			// codes list that holds value-code pairs only for entries carrying CODE.
			if (Jparent.has("DD_DATA")) {
				String strDropdownValues = "";
				String strDropdownCodes = "";
				String strShowHideValues = "";
				String strFormStructure = "<Dropdown>";
				strFormStructure = strFormStructure + "<Property>";
				JSONObject jkeys = Jparent.getJSONObject("DD_DATA");
				Iterator<String> keysIterator1 = jkeys.keys();
				while (keysIterator1.hasNext()) {
					int nlength = 0;
					String keyStr = keysIterator1.next();
					// Trace for DD_DATA {G:[{DD_CODE:M,DD_VALUE:Male,CODE:1}]}: values grow to
					// G$M-Male#, lose the trailing #, gain |, then lose that | at the end, giving
					// G$M-Male; codes likewise give G$Male-1. DD_VALUE defaults to DD_CODE.
					strDropdownValues = strDropdownValues + keyStr + "$";
					strDropdownCodes = strDropdownCodes + keyStr + "$";
					JSONArray jValueArr = jkeys.getJSONArray(keyStr);
					nlength = jValueArr.length();
					for (int i = 0; i < nlength; i++) {
						JSONObject jtemp = jValueArr.getJSONObject(i);
						String strCombocode = jtemp.getString("DD_CODE");
						String strComValue = strCombocode;
						if (jtemp.has("DD_VALUE")) {
							strComValue = jtemp.getString("DD_VALUE");
						}

						strDropdownValues = strDropdownValues + strCombocode
								+ "-" + strComValue + "#";
						if (jtemp.has("CODE")) {
							String strUPCCode = "";
							strUPCCode = jtemp.getString("CODE");
							strDropdownCodes = strDropdownCodes + strComValue
									+ "-" + strUPCCode + "#";
						}
					}

					if (!strDropdownValues.equalsIgnoreCase("")) {
						strDropdownValues = strDropdownValues.substring(0,
								strDropdownValues.length() - 1);
					}
					strDropdownValues = strDropdownValues + "|";
					// When no entry under a key had CODE, the codes string still ends with key$,
					// and the replace removes that key$ text so the key leaves nothing in the
					// codes list.
					if (strDropdownCodes.endsWith("$")) {
						strDropdownCodes = strDropdownCodes.replace(keyStr
								+ "$", "");
					} else {
						strDropdownCodes = strDropdownCodes.substring(0,
								strDropdownCodes.length() - 1);
						strDropdownCodes = strDropdownCodes + "|";
					}

				}
				if (!strDropdownValues.equalsIgnoreCase("")) {
					strDropdownValues = strDropdownValues.substring(0,
							strDropdownValues.length() - 1);
				}
				if (!strDropdownCodes.equalsIgnoreCase("")) {
					strDropdownCodes = strDropdownCodes.substring(0,
							strDropdownCodes.length() - 1);
				}
				strFormStructure = strFormStructure + "<DropdownList>"
						+ strDropdownValues + "</DropdownList>";
				strFormStructure = strFormStructure + "<DropdownCodes>"
						+ strDropdownCodes + "</DropdownCodes>";

				// Read only inside the DD_DATA branch, so without DD_DATA the show data is
				// ignored. Each key's comma list becomes key$a-b|, so a,b gives a-b; a key with an
				// empty value adds key$ with no closing |.
				if (Jparent.has("SHOW_FIELDS")) {
					jkeys = Jparent.getJSONObject("SHOW_FIELDS");
					keysIterator1 = jkeys.keys();
					while (keysIterator1.hasNext()) {
						int nlength = 0;
						String keyStr = keysIterator1.next();
						strShowHideValues = strShowHideValues + keyStr + "$";
						String strValue = jkeys.getString(keyStr);
						int i1;
						if ((strValue != null) & (!strValue.equalsIgnoreCase(""))) {
							String[] strChlldArr = strValue.split(",");
							nlength = strChlldArr.length;
							for (i1 = 0; i1 < nlength; i1++) {
								strShowHideValues = strShowHideValues
										+ strChlldArr[i1] + "-";
							}
							if (!strShowHideValues.equalsIgnoreCase("")) {
								strShowHideValues = strShowHideValues
										.substring(0,
												strShowHideValues.length() - 1);
							}
							strShowHideValues = strShowHideValues + "|";
						}
					}
				}
				if (!strShowHideValues.equalsIgnoreCase("")) {
					strShowHideValues = strShowHideValues.substring(0,
							strShowHideValues.length() - 1);
				}
				strFormStructure = strFormStructure + "<ShowValues>"
						+ strShowHideValues + "</ShowValues>";
				strFormStructure = strFormStructure + "</Property>";
				strFormStructure = strFormStructure + "</Dropdown>";
				// Written as internal dropdown.xml, then putDropDowns is called on the
				// TemplateManager created above.
				Write_To_Disc1(strFormStructure, "dropdown");
				if (m_Eform != null) {
					m_Eform.putDropDowns();
				}
				
			
			}

			// Also true when no key produced a template, for example an empty JSON object.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			AuditLog.AuditLogWriter(m_strUsername,
					"Dashboard:Exception Occurred", "PareseIndexTemplate",
					e.getMessage());
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the drawer when open, otherwise asks to log out; the event is consumed
		// either way, so back never finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				LogoutAlert(getString(R.string.common_alert_logout));

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Exit confirmation built from the offline_login layout; its close icon dismisses without
	 * logging out.
	 */
	public void LogoutAlert(String msg) {
		
		final Dialog dialog = new Dialog(this);

		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);         
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.offline_login, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });   
        
        TextView text = (TextView) dialog.findViewById(R.id.error_title);
        text.setText("Exit");
        text.setTypeface(m_TypeaFace_Bold);

        
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.error_msg);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeaFace_Light);
		RippleView tv_Yes = (RippleView) dialog.findViewById(R.id.btn_ok);
		tv_Yes.setTypeface(m_TypeaFace_Light);

		tv_Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Online with network sends the logout request as case 14, and the screen closes
				// only when the server reports success. Online without network closes this screen
				// with a toast and no server call. Offline, finishAffinity closes this activity
				// and those below it in the task.
				if (m_bonline) {
					if (NetWorkStatus.getNetWorkStatus()) {
						LogoutRule();

					} else {
						m_alert.showToast("Network Failure, Check Internet Connection");
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				} else {
					finishAffinity();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}

		});

		RippleView tv_No = (RippleView) dialog.findViewById(R.id.btn_cancel);
		tv_No.setTypeface(m_TypeaFace_Light);

		tv_No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the user name as a JSON body to the logout endpoint on the settings server, as case
	 * 14.
	 */
	public void LogoutRule() 
	{
		try {
			JSONObject injson = new JSONObject();
			injson.put("UserName", m_strUsername);
			String[] strArr = { "14",
					m_strURL + "/webresources/UserServices/LogoutUser",
					injson.toString() };
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), "Dashboard",
					"LogoutRule", "URL : " + strArr[1]);
			setupTask(strArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both online and offline branches close the screen the same way; the buttons act only when
	 * their labels equal common_yes and common_no.
	 */
	public void exitAlert(String msg, final String positive, final String negative) {
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(msg);
		build.setCancelable(false);
		build.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (positive.equalsIgnoreCase(getString(R.string.common_yes))) {
							if (m_bonline) {
								finish();
								overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
							} else {
								finish();
								overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
								
							}							
						}
					}
				});
		build.setNegativeButton(negative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (negative.equalsIgnoreCase(getString(R.string.common_no))) {
							dialog.cancel();
						}
					}
				});
		build.create();
		build.show();
	}
	
	/**
	 * Removes images for records the database no longer lists: each entry under KYC_Onboard/images
	 * whose name is missing from the returned list has its files, one level deep, and its folder
	 * deleted, plus any sibling name.zip.
	 */
	public void CleanData() {
		List<String> DBRecords = m_dbHandler.CleanData();
		File filePath = new File(Environment.getExternalStorageDirectory(),
				"KYC_Onboard/images/");
		if (filePath.isDirectory()) {
			String[] imagesLst = filePath.list();
			int nLength = imagesLst.length;
			int i = 0;
			for (i = 0; i < nLength; i++) {
				if (!DBRecords.contains(imagesLst[i])) {
					File file = new File(filePath, imagesLst[i]);
					if (file.isDirectory()) {
						String[] imagesLst1 = file.list();
						int nLength1 = imagesLst1.length;
						int j = 0;
						for (j = 0; j < nLength1; j++) {
							File file1 = new File(file, imagesLst1[j]);
							file1.delete();
						}
						file.delete();
					}
					File filezip = new File(filePath, imagesLst[i] + ".zip");
					if (filezip.exists()) {
						filezip.delete();
					}
				}
			}
		}

	}
	
	/**
	 * Returns a Calendar in the default time zone set to the given epoch milliseconds.
	 */
	public Calendar getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return calendar;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Home toggles the drawer; change password opens ChangePassword and returns true; exit
		// shows the logout dialog and, like home, returns false.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
		  if(mDrawerGarment.isDrawerOpened())
		  {
		    mDrawerGarment.closeDrawer();
		  }
		  else
		  {
		    mDrawerGarment.openDrawer();
		  }
		  break;

		case R.id.action_changePswd: {
			Intent change_intent = new Intent(context, ChangePassword.class);
			startActivity(change_intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			return true;
		}
		case R.id.action_exit: {
			LogoutAlert(getString(R.string.common_alert_logout));

		}

		}
		return false;

	}
	
	/**
	 * Reads the whole file in 1024-character chunks with the default charset. A missing file is
	 * created empty and an empty string returned, and a read error also returns an empty string.
	 */
	private String ReadLogFileData(String filePath) {
		String strLogData = "";
		File auditLogFile = new File(filePath);
		BufferedReader reader = null;
		try {
			if (auditLogFile.exists()) {
				reader = new BufferedReader(new FileReader(
						filePath));
				StringBuilder strbuilder = new StringBuilder();
				int nlen1;
				char[] buffer = new char[1024];
				while ((nlen1 = reader.read(buffer)) != -1) {
					String strdecoded = new String(buffer, 0, nlen1);
					strbuilder.append(strdecoded);
				}
				strLogData = strbuilder.toString();
			} else {
				auditLogFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(reader);
		}
		return strLogData;

	}
	
	/**
	 * Turns the saved job XML into a CustomerForm launch: each Properties element's PropertyName
	 * and PropertyValue go into the hashmap extra, later duplicates overwriting earlier ones, and
	 * the six listed keys also go as separate extras. Any parse failure skips the launch.
	 */
	private void ParseXml(String strxml) {
		try {
			XMLParser parser = new XMLParser(getApplicationContext());
			Document doc = parser.getDomElement(strxml);
			Intent Caf_intent = new Intent(Dashboard.this, CustomerForm.class);
			Caf_intent.putExtra("From", 7);
			Caf_intent.putExtra("TemplateKey", "Spectranet");
			List<String> lstKeys = new ArrayList<String>();
			lstKeys.add("INSTANCE_ID");
			lstKeys.add("USER_ID");
			lstKeys.add("MESSAGE_ID");
			lstKeys.add("START_DATE");
			lstKeys.add("STAGE");
			lstKeys.add("SUBSCRIBER_TYPE");
			
			NodeList nodeList = doc.getElementsByTagName("Properties");
			int nCount = nodeList.getLength();
			HashMap<String, String> hshValues = new HashMap<String, String>();
			for(int i = 0; i < nCount; i++)
			{
				Element eItem = (Element) nodeList.item(i);
				String strFieldName = parser.getValue(eItem, "PropertyName");
				String strFieldValue = parser.getValue(eItem, "PropertyValue");
				hshValues.put(strFieldName, strFieldValue);
				if(lstKeys.contains(strFieldName))
				{
					Caf_intent.putExtra(strFieldName, strFieldValue);
				}
			}
			Caf_intent.putExtra("hashmap", hshValues);
			
			// NIMC data is optional: a missing or unreadable file leaves the intent without
			// OB_DATA and NIMC_DATA, but the form still opens.
			try {
				JSONObject jsonObject = readNIMC();
				if(jsonObject != null)
				{
					if(jsonObject.has("OB_DATA"))
					{
						Caf_intent.putExtra("OB_DATA", jsonObject.getJSONObject("OB_DATA").toString());
					}
					if(jsonObject.has("NIMC_DATA"))
					{
						Caf_intent.putExtra("NIMC_DATA", jsonObject.getJSONArray("NIMC_DATA").toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(Caf_intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads nimc.txt from KYC_Onboard/incomplete under internal app storage, not external storage
	 * like Data.xml; returns null when the file is missing, empty or not a JSON object.
	 */
	private JSONObject readNIMC() {
		JSONObject jsonObject = null;
		BufferedReader bufferedReader = null;
		try {
			File nimcFile = new File(new File(getFilesDir(),
					"KYC_Onboard/incomplete/"), "nimc.txt");
			bufferedReader = new BufferedReader(new FileReader(nimcFile));

			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line).append('\n');
			}

			// The file content is parsed as JSON
			String readString = stringBuilder.toString();
			if (readString != null && !readString.isEmpty()) {
				jsonObject = new JSONObject(readString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(bufferedReader);
		}
		return jsonObject;
	}

	/**
	 * Builds dashboard tiles from six fixed icons; getCount follows the icon array, so strModules
	 * needs at least six entries or getView fails on a missing index.
	 */
	public class GridAdapter extends BaseAdapter {
		Integer[] images = null;
		String[] m_strModules = null;

		// constructor
		public GridAdapter(String[] strModules) {
			m_strModules = strModules;
			images = new Integer[] { R.drawable.newconnection,
					R.drawable.uploaded_cafs, R.drawable.drafts,
					R.drawable.logs, R.drawable.reports , R.drawable.settings};
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View rowView, ViewGroup parent) {
			// Inflates a fresh tile on each call instead of reusing rowView.
			View view = getLayoutInflater().inflate(R.layout.dashboard_icon,
					null, true);
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			TextView text = (TextView) view.findViewById(R.id.textView1);
			image.setBackgroundResource(images[arg0]);
			text.setText(m_strModules[arg0]);
			text.setTypeface(m_TypeaFace_Light);
			return view;
		}
	}

}
