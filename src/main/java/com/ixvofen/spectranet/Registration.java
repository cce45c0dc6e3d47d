/*
 * Runs a device registration screen that sends the user's details as JSON to a registration
 * service and, on success, marks the app registered and opens Login. On creation it seeds default
 * server settings the first time and builds the service URLs from them. If the stored REGISTERED
 * flag is already "true", it goes straight to Login without showing the form. Focus listeners
 * check fields as the user leaves them, and validation() checks them again before Register() hands
 * a three-part argument array to the task manager. The task manager survives configuration changes
 * through onRetainNonConfigurationInstance, and onTaskComplete reads the JSON reply.
 */
package com.ixvofen.spectranet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.AutoCompleteTextView.Validator;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.ObjectAssetManager;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Registration extends Activity implements ITaskCompleteListener{
	
	AlertClass m_alert;
	Typeface m_TypeaFace_Light;
	AutoCompleteTextView country;
	AppSettings m_appSettings;
	NetWorkStatus obj_NetWorkUpdater;
	
	EditText loginid,et_emailid,et_mobilenumber,streetNo,city;
	String  m_strUser,m_stremailid,m_strRegistered, m_strURL;
	String m_strIMEI,m_strPin,m_strResYes = "",
			m_strResNo = "",m_strResOk = "",m_strResExit = "", m_strCountry, m_strStreet, m_strCity, m_strMobileNumber = "";
	
	/**
	 * Starts true so the already-registered branch of onCreate forwards to Login; Register() sets
	 * it false once a request is about to be sent.
	 */
	boolean m_bRegistered = true;
	private AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	/**
	 * Request code for the bulk permission request; it matches case 1 in
	 * onRequestPermissionsResult, which Register() also uses for its single READ_PHONE_STATE
	 * request.
	 */
	int PERMISSION_ALL = 1;
	String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_PHONE_STATE };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_alert = new AlertClass(this); 
		m_appSettings = new AppSettings(this);
		// Runs before any layout is chosen, so the permission dialog and log file setup happen on
		// both the registered and unregistered paths.
		check_SD_CARD_Permissions();
		
		setTitle(Html.fromHtml("<font color='#ffffff'>Registration</font>"));
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept across a configuration change, so a registration request in
		// flight is not lost on rotation.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_strRegistered = m_appSettings.getAppSetting("REGISTERED");
		obj_NetWorkUpdater = new NetWorkStatus(getApplicationContext());
		AssetManager assetManager = getAssets();
		ObjectAssetManager m_objAsset = new ObjectAssetManager();
		m_objAsset.put(assetManager);
		
		m_objAsset.putWebServiceTimeout(180);
		m_objAsset.putContext(getApplicationContext());
		
		// An empty flag means defaults were never written: protocol and host are stored once and
		// the derived URLs are saved before SettingURL is read below.
		if (m_appSettings.getAppSetting("First_Time_URL_CONFIGURED").equalsIgnoreCase("")) {
			m_appSettings.setAppSetting("Protocol", "https");
			m_appSettings.setAppSetting("IPAddress", "kyc.service.example");
			m_appSettings.setAppSetting("First_Time_URL_CONFIGURED", "true");
			saveValues();
		}
		
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		
		if(!m_strRegistered.equalsIgnoreCase("true"))
		{
			setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_registration)+"</font>"));
			
			setContentView(R.layout.registration);
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
			
			final RippleView tv_Cancel = (RippleView) findViewById(R.id.text_cancel);
			tv_Cancel.setTypeface(m_TypeaFace_Light);
			tv_Cancel.setText(getString(R.string.btn_cancel));
			tv_Cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			
			TextView m_tvSettings = (TextView)findViewById(R.id.text_save);
			m_tvSettings.setText(getString(R.string.txt_setting));
			m_tvSettings.setTypeface(m_TypeaFace_Light);
			m_tvSettings.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),Settings.class);
					intent.putExtra("Form", "1");
					startActivityForResult(intent,0);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			loginid= (EditText) findViewById(R.id.et_userName);
			loginid.setTypeface(m_TypeaFace_Light);
			loginid.setOnFocusChangeListener(focusListenerInstance);
			
			et_mobilenumber = (EditText) findViewById(R.id.et_mobilenumber);
			et_mobilenumber.setTypeface(m_TypeaFace_Light);
			et_mobilenumber.setOnFocusChangeListener(focusListenerInstance);
			
			et_emailid= (EditText) findViewById(R.id.et_emailid);
			et_emailid.setTypeface(m_TypeaFace_Light);
			et_emailid.setOnFocusChangeListener(focusListenerInstance);
			
			streetNo= (EditText) findViewById(R.id.et_street);
			streetNo.setTypeface(m_TypeaFace_Light);
			streetNo.setOnFocusChangeListener(focusListenerInstance);
			
			city= (EditText) findViewById(R.id.et_city);
			city.setTypeface(m_TypeaFace_Light);
			city.setOnFocusChangeListener(focusListenerInstance);
			
			country= (AutoCompleteTextView) findViewById(R.id.et_Regcountry);
			country.setTypeface(m_TypeaFace_Light);
			country.setOnFocusChangeListener(focusListenerInstance);
			// The country field is hidden and validation() does not check it, but it still gets
			// its adapter and validator from createAutoCompleteTextView().
			country.setVisibility(View.GONE);
			
			final RippleView btn_Register=(RippleView)findViewById(R.id.btn_register);
			btn_Register.setTypeface(m_TypeaFace_Light);
			btn_Register.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0) {
					// The soft keyboard is hidden only when the network check passes; otherwise a
					// toast is shown and nothing is sent.
					if (NetWorkStatus.getNetWorkStatus()){
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btn_Register.getApplicationWindowToken(),0);
						Register();
					}else {
						m_alert.showToast("Network Failure, Check Internet Connection");
					}
				}
			});
			
			// These labels are loaded only on this branch, and exitAlert compares its button
			// labels against them to decide whether to act.
			m_strResYes = getString(R.string.common_yes);
			m_strResNo = getString(R.string.common_no);
			m_strResOk = getString(R.string.common_ok);
			m_strResExit = getString(R.string.common_alert_exit);
			
			createAutoCompleteTextView();
		}
		else
		{
			if(m_bRegistered)
			{
				finish();
				Intent intent = new Intent(this,Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
	
	public void saveValues() {
        String strProtocol = m_appSettings.getAppSetting("Protocol");
        String strIPAddress = m_appSettings.getAppSetting("IPAddress");
        String strPort = "";
        String strPrototype;
        if(!strPort.isEmpty()){
            strPrototype = strProtocol+"://"+ strIPAddress + ":" + strPort + "/";
        }else{
            strPrototype = strProtocol+"://"+ strIPAddress + "/";
        }

        m_appSettings.setAppSetting("Protocol", strProtocol);
        m_appSettings.setAppSetting("IPAddress", strIPAddress);
        m_appSettings.setAppSetting("Port", strPort);
        String strSettingURL = strPrototype + "Uniserve-WebV4";
        String strOnboardURL = strPrototype + "ONB_Spectranet";
        String strZipUploadURL = strPrototype + "Document_UploadService/api/document/upload";
        String strDataUploadURL = strPrototype + "Spectranet_AccountManagementService/Spectranet_AccountManagementService";
        String strOTPValidationURL = strPrototype + "OTP_Validation_Service/rest/otp/";
        m_appSettings.setAppSetting("SettingURL",strSettingURL);
        m_appSettings.setAppSetting("OnboardURL",strOnboardURL);
        m_appSettings.setAppSetting("ZipUploadURL",strZipUploadURL);
        m_appSettings.setAppSetting("DataUploadURL", strDataUploadURL);
        m_appSettings.setAppSetting("ValidateOTPURL", strOTPValidationURL);
        m_appSettings.setAppSetting("BIOMETRIC_DEVICE", "");
    }
	
	@SuppressLint("NewApi") 
	public void check_SD_CARD_Permissions(){
		// Requesting SD card permission for API 23 and above levels
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionCheck += checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (permissionCheck != 0) {
				requestPermissions(PERMISSIONS, PERMISSION_ALL);
			} else {
				createLogFile();
			}
		}
	}

	/**
	 * Holds the length of the last result array for request code 1, not the number of grants. It
	 * persists between callbacks, so a later one-entry result from Register() still creates the
	 * log if an earlier bulk result had already set it to 5.
	 */
	int lastPermission = 0;;
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0) {
				lastPermission = grantResults.length;
			}
		}
		}
		if(lastPermission >= 2){
			createLogFile();
		}
	}


	private void createLogFile() {
		// Creating log file to save exception while running the app.
		try {
			// mkdir creates only this one folder under the external storage root.
			File filepath = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/");
			if (!filepath.exists()) {
				filepath.mkdir();
			}
			File file = new File(filepath, "AuditLog.txt");
			// The logger is given the path before the file is checked or recreated below, so it
			// must not rely on the file already existing.
			new AuditLog(this, file.getAbsolutePath());

			// Recreate the log once it grows past 200 KB
			if (!file.exists()) {
				file.createNewFile();
			} else if (file.length() / 1024.0 > 200.0) {
				file.delete();
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Validator validator = new Validator()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean isValid(CharSequence text) {
			Filterable filteredData = (Filterable)country.getAdapter();
			ArrayAdapter<String> aa = (ArrayAdapter<String>)filteredData;
	
			return (aa.getPosition(text.toString()) != -1);
		}
	
		@Override
		public CharSequence fixText(CharSequence invalidText) {
			m_alert.showToast(getString(R.string.alert_emsg32));
	
			return "";
		}
	};
	
	
	OnFocusChangeListener focusListenerInstance = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus){
			if(hasFocus == false)
			{
				if(((EditText)v).getText().toString().trim().length() == 0)
				{
					String strManditory = getString(R.string.alert_manditory);
					((EditText)v).setError(((EditText)v).getTag()+" "+strManditory);
				}
				else
				{
					if(v instanceof AutoCompleteTextView)
					{
						if(((EditText)v).getText().toString().trim().length() == 0)
						{
							String strManditory = getString(R.string.alert_manditory);
							((EditText)v).setError(((EditText)v).getTag()+" "+strManditory);
						}
						else
						{
							((AutoCompleteTextView)v).setError(null);
						}
					}
					else
					{
						// Identifies the email field by comparing its tag with the email label
						// string. This means every field using this listener must carry a String
						// tag, or this line throws.
						if(((String)((EditText)v).getTag()).equalsIgnoreCase(getString(R.string.txt_emailid)))
						{
							String strMailadd = et_emailid.getText().toString();
							if(eMailValidation(strMailadd) == false)
							{
								((EditText)v).setError(getString(R.string.alert_emsg2));
							}
							else
							{
								((EditText)v).setError(null);
							}
						}
					}
				}
			}
		}
	};
	
	public void createAutoCompleteTextView()
	{
		country.setOnFocusChangeListener(focusListenerInstance);
		country.setValidator(validator);
		final String strCountries = getXml();
		
        List<String> lsCountries = new ArrayList<String>(); 
        
        // The asset is one pipe-separated line. For example, "Kenya|Nigeria|Ghana" becomes three
        // list entries in file order.
        String[] strCou = strCountries.split("\\|");
        for(int i = 0; i < strCou.length; i++) {
        	lsCountries.add(strCou[i]);
        }
        
		ArrayAdapter<String> arrLov = new ArrayAdapter<String>(this,R.layout.list_item,lsCountries);

		// With a threshold of 1, suggestions appear after the first typed character. A tap also
		// opens the full list through showDropDown.
		country.setThreshold(1);
		
		country.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				country.showDropDown();
			}
		});
		
		country.setAdapter(arrLov);
		
	}
	
	public String getXml(){
	    
	    String strXml = null;
	 
	    try {
	        InputStream is = getAssets().open("countries.txt");
	 
	        // Sizes the buffer from available() and reads the whole asset in one call, then
	        // decodes it with the platform default charset. On any exception it prints the trace
	        // and returns null.
	        int size = is.available();
	 
	        byte[] buffer = new byte[size];
	 
	        is.read(buffer);
	 
	        is.close();
	        strXml = new String(buffer);
	    } catch (Exception e) {
	        e.printStackTrace();
	        
	    }
	    return  strXml;
	    
	}
	
	public void Register(){
		// Stays null if building the JSON fails, and the task is then set up with a null body.
		String strRequest = null;
		m_strUser=loginid.getText().toString();
		m_strMobileNumber=et_mobilenumber.getText().toString();
		m_stremailid=et_emailid.getText().toString();
		m_strStreet=streetNo.getText().toString();
		m_strCity=city.getText().toString();
		m_strCountry=country.getText().toString();
		m_strURL = m_appSettings.getAppSetting("SettingURL");

		boolean bSuccess=validation();
		if(bSuccess)
		{
			try
			{
				// If phone-state access is missing, it asks for it and returns without sending
				// anything, so the user must press Register again after granting.
				if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
				{
				    	ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.READ_PHONE_STATE},
				    	1); 
				    	return;
				 }
				TelephonyManager manager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// A SecurityException or any other failure here is swallowed, leaving m_strIMEI at
				// its previous value. The null check below then supplies a fixed fallback ID.
				m_strIMEI=manager.getDeviceId(); 
			}
			catch(Exception e){
				
			}
				if(m_strIMEI == null){
					m_strIMEI = "123456789";
				}
				m_appSettings.setAppSetting("DEVICE_ID",m_strIMEI);
				
				// The flag is read again right before sending so that an already-registered device
				// does not post a second request.
				m_strRegistered = m_appSettings.getAppSetting("REGISTERED");	
				if(!m_strRegistered.equalsIgnoreCase("true"))
				{
					m_bRegistered=false;
					JSONObject Parentobject = new JSONObject();
					try {
						Parentobject.put("UserName",m_strUser);
						Parentobject.put("MobileNumber",m_strMobileNumber);
						Parentobject.put("EmailId",m_stremailid);
						Parentobject.put("IMEI",m_strIMEI);
						Parentobject.put("StatusFlag","1");
						Parentobject.put("DeviceType","android");
						strRequest = Parentobject.toString();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
					
					String[] strArr = new String[3];
					strArr[0] = "7";
					strArr[1] = m_strURL + "/webresources/UserServices/DeviceRegistration";
					strArr[2] = strRequest;
					AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"Registration", "Register", "URL : " + strArr[1]);
					setupTask(strArr);
				}
		}
	}
	
	public boolean validation()
	{
		boolean bSuccess = false;
		try
		{
			// Only emptiness after trimming is checked here. Email format is checked only by the
			// focus listener, and country is not checked at all. Any exception leaves bSuccess
			// false, so the request is not sent.
			if( m_strUser.trim().equals("") || m_strStreet.trim().equals("") || m_strCity.trim().equals("") || m_strMobileNumber.trim().equals("") || m_stremailid.trim().equals("") )
			{
				String strMsg = getString(R.string.common_alert_check);

				m_alert.AppAlert(getString(R.string.common_alert_etitle), strMsg, "1");

			}
			else
			{
				bSuccess = true;
			}
		}
		catch(Exception e)
		{
			Log.e("ERROR", e.toString());
		}
		return bSuccess;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] strArr)
	{
		// The previous task is reset before the new KYCTask is attached, so only the latest
		// request reports back to onTaskComplete.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	public void langSwitch() {
		String strLangCode = "";
		String strLang = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		// Maps the stored language name to a code: French gives "fr", Swahili gives "sw", and any
		// other value leaves the code empty. Because onResume calls this, the language is
		// reapplied on every return to the screen.
		if (strLang.equalsIgnoreCase("French")) {
			strLangCode = "fr";
		}else if(strLang.equalsIgnoreCase("Swahili")){
            strLangCode = "sw";
        }
		Locale(strLangCode, strLang);
	}

	public void Locale(String strLangCode, String strLang) {
		java.util.Locale locale = new java.util.Locale(strLangCode);
		// Changes the process-wide default locale as well as the base context's resources. Only
		// views loaded after this call pick up the new strings.
		java.util.Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if(task.isCancelled())
		{
			m_alert.showToast(getString(R.string.task_cancelled));
		}
		else
		{
			
			try{
				Object objResult = task.get();
				String strResult = null;
				if (objResult instanceof String) {
					strResult = (String)objResult;
				}
				
				// The case is read from the task argument. Only case 7 is handled; any other
				// result is ignored after logging.
				int nCase = ((KYCTask) task).m_nCase;

				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"Registration", "OnTask", "Result : " + strResult);

				String strResponse = "";
				if(nCase == 7){					
					// The reply is expected to look like
					// {"Status":"success","Data":{"Message":"..."}}. A status other than success
					// shows Message, or an empty text if Data is absent. A reply without Status is
					// shown raw, and a null or empty reply shows the generic server error.
					if (strResult != null && !strResult.equalsIgnoreCase("")) {
						JSONObject jsonObj = new JSONObject(strResult);
						if(jsonObj.has("Status")){
							String strStatus = jsonObj.getString("Status");
							if(jsonObj.has("Data")){

								JSONObject jsondata = jsonObj.getJSONObject("Data");
								strResponse = jsondata.getString("Message");
							}

							if(strStatus != null && strStatus.equalsIgnoreCase("success") ){
								m_alert.showToast(getString(R.string.toast_registersuccess));
								// Setting the flag before moving to Login means onCreate forwards
								// straight to Login on the next launch.
								m_appSettings.setAppSetting("REGISTERED", "true");
								Intent intent = new Intent(this,Login.class);
								startActivity(intent);
								finish();
								overridePendingTransition(
										R.anim.slide_in_right, R.anim.slide_out_left);

							}else{
								m_alert.AppAlert("Error", strResponse, "1");
							}

						}else {
							m_alert.AppAlert("Error", strResult, "1");
						}						
					}else{
						m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");		
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data)
	{	
		// Settings is started with request code 0; a result code of 1 from it closes this screen
		// too.
		if(resultCode == 1)
		{
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key always opens the exit confirmation, and the event is still passed to
			// the superclass afterwards.
			exitAlert(m_strResExit, m_strResYes, m_strResNo);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyevent){
		// Enter in the country field moves focus to the city field and consumes the key. All other
		// key-up events return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_ENTER && country.hasFocus()) {
			city.requestFocus();
			return true;			
		}
		return false;
	}

	public void exitAlert(String msg, final String positive, final String negative){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(msg);
		// The dialog cannot be dismissed by tapping outside it, so the user has to pick one of the
		// two buttons.
		build.setCancelable(false);
		build.setPositiveButton(positive, new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (positive.equalsIgnoreCase(m_strResYes)) {
					finish();
				}
			}
		});
		build.setNegativeButton(negative, new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (negative.equalsIgnoreCase(m_strResNo)) {
					dialog.cancel();
				}
			}
		});
		build.create();
		build.show();
	}

	private boolean eMailValidation(String strMailId){
		Pattern emailPattern =Pattern.compile("^[a-zA-Z0-9_.]*[a-zA-Z0-9]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
		Matcher emailMatcher = emailPattern.matcher(strMailId);

		return emailMatcher.matches() ;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
	 	switch(item.getItemId())
		{
	 		// The cancel menu item and the action-bar Home button both close the screen with the
	 		// same slide-back animation; the method returns false in every case.
	 		case R.id.cancel:
	 			finish();
	 			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	 			break;
	 			
	 		case android.R.id.home:
	 			finish();
	 			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	 			break;
	 			
		}
	 	
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		langSwitch();
		// Reloads the base URL each time the screen comes back to the foreground, and applies the
		// saved language just before.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
