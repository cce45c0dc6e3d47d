/*
 * Lets a user reset a forgotten password in two server round-trips. On creation it pre-fills the
 * username from the launching intent and asks the server for that user's hint question (GetHQ,
 * case "8"), and the reply fills the question field. The submit button copies the three fields
 * into member strings, checks that none is blank and that the network is up, then posts username,
 * question and answer (Submit, case "7"). Both requests go through setupTask and the shared
 * AsyncTaskManager, and onTaskComplete reads m_task.m_nCase to tell which reply arrived; a
 * successful case 7 closes the screen.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;

import org.json.JSONObject;

public class ForgotPassword extends Activity implements ITaskCompleteListener{

	/**
	 * m_StrUsername starts as an empty string, so GetHQ can still build its request when the
	 * intent carries no extras.
	 */
	String					m_StrUsername ="",m_StrHintQuestion;
	EditText				et_Forgotpassword_HintQuestion,et_Forgotpassword_Username;
	AlertClass				m_alert;
	AppSettings 			m_appSettings;
	String 					m_strURL;
	AsyncTaskManager		mAsyncTaskManager;
	/**
	 * This is the request currently tracked. onTaskComplete reads its m_nCase, so it must be the
	 * task the result belongs to, and setupTask replaces it before each request.
	 */
	KYCTask 				m_task;
	EditText 				et_Forgotpassword_HintAnswer;
	String 					m_strHintAnswer ="";
	Typeface 				m_TypeaFace_Light;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		setTitle(getString(R.string.title_forgot));
		// The soft keyboard stays hidden when the screen opens, even though it has three text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setIcon(R.drawable.back);
		getActionBar().setHomeButtonEnabled(true);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	        
		m_TypeaFace_Light  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		RippleView tv_Cancel = (RippleView)findViewById(R.id.text_cancel);
		tv_Cancel.setTypeface(m_TypeaFace_Light);
		tv_Cancel.setText(getString(R.string.btn_cancel));
		tv_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				ForgotPassword.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	    
		// The manager is created before any request, because GetHQ at the end of onCreate depends
		// on it. The retained non-configuration instance lets a request started before a
		// configuration change report to this new activity.
		mAsyncTaskManager = new AsyncTaskManager(this,this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        // This is the base address; both endpoints are built by appending a path to it.
        m_strURL  = m_appSettings.getAppSetting("SettingURL");
      
        et_Forgotpassword_Username = (EditText)findViewById(R.id.et_forgotpassword_username);
        et_Forgotpassword_Username.setTypeface(m_TypeaFace_Light);
        
        et_Forgotpassword_HintQuestion = (EditText)findViewById(R.id.et_forgotpassword_HintQuestion);
        et_Forgotpassword_HintQuestion.setTypeface(m_TypeaFace_Light);
        
        et_Forgotpassword_HintAnswer = (EditText)findViewById(R.id.et_forgotpassword_HintAnswer);
        et_Forgotpassword_HintAnswer.setTypeface(m_TypeaFace_Light);
        
        Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without extras the username stays empty, and the hint lookup below is sent with an empty
		// UserName.
		if(b != null)
		{
			m_StrUsername = (String)b.get("Username");
			et_Forgotpassword_Username.setText(m_StrUsername);
		}
                
        RippleView btn_Login = (RippleView)findViewById(R.id.btn_submit);
        btn_Login.setTypeface(m_TypeaFace_Light);
        btn_Login.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			// The fields are re-read on every tap, so validation and Submit see what is on
    			// screen now, including a question the user edited after GetHQ filled it.
    			m_StrHintQuestion = et_Forgotpassword_HintQuestion.getText().toString();
     			m_StrUsername = et_Forgotpassword_Username.getText().toString();
     			m_strHintAnswer = et_Forgotpassword_HintAnswer.getText().toString();
     			if(validation())
     			{
     				if (NetWorkStatus.getNetWorkStatus())
     				{
     					Submit();
     				}
     				else
     				{
     					m_alert.showToast("Network Failure, Check Internet Connection");
     				}
     			}
    		}
    	});
        
        // The hint question is fetched at once for the pre-filled username. When offline, only a
        // toast is shown and the question field keeps its layout content.
        if (NetWorkStatus.getNetWorkStatus())
		{
        	GetHQ();
		}
		else
		{
			 m_alert.showToast("Network Failure, Check Internet Connection");
		}
	}

	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation, and the key is then still passed to
		// the default handling.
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
		// Cancel and the action-bar home button both close the screen with the same slide
		// animation.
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
	
	
	/*************************** Validation for mandatory Fields **********************/
	public boolean validation() 
	{
		// Returns true only when all three trimmed values are non-empty; for example, a username
		// of "  " fails. On failure an alert is shown and no request is sent. Any exception is
		// logged and also yields false.
		boolean bSuccess = false;
		try 
		{

			if (m_StrUsername.trim().equals("")|| m_StrHintQuestion.trim().equals("")||m_strHintAnswer.trim().equals("")) 
			{

				String strMsg = getString(R.string.common_alert_check1);
				m_alert.AppAlert(getString(R.string.common_alert_etitle), strMsg, "1");
			} 
			else 
			{

				bSuccess = true;
			}

		} catch (Exception e) 
		{
			Log.e("ERROR", e.toString());
		}
		return bSuccess;

	}
	
	
	//********************************* Getting Response from Server **********************
	public void onTaskComplete(TaskBase<?, ?> task) 
	{		
		// A cancelled task only produces a toast; nothing is parsed.
		if(task.isCancelled ())
		{
			m_alert.showToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				Object objResult = task.get();
				String strResult = null;
				
				// A result that is not a String leaves strResult null, which falls through to the
				// generic server-error alert.
				if (objResult instanceof String)	
					strResult = (String)objResult;
				
				int nCase = m_task.m_nCase;
				String strStatus = "";
				String strResponse = "";
				
				// The raw reply is audit-logged under the stored userName setting before it is
				// parsed.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "ForgotPassword",
                        "OnTask","Result : " + strResult);
				
				 if(strResult!=null && !strResult.equalsIgnoreCase(""))
				 {
					 JSONObject jsonObj = new JSONObject(strResult);
					 
					 if(jsonObj.has("Status"))
					 {
						 strStatus =  jsonObj.getString("Status");
						
						 if(jsonObj.has("Data"))
						 {
							 // optString gives an empty string when Message is absent, so the
							 // alerts below may show an empty message.
							 strResponse =  jsonObj.getJSONObject("Data").optString("Message");
						 }
						 
						 // Status is compared case-insensitively. For example,
						 // {"Status":"SUCCESS","Data":{"HintQuestion":"..."}} with case 8 fills
						 // the question field, while any other status shows Data.Message in an
						 // error alert.
						 if(strStatus!=null && strStatus.equalsIgnoreCase("success")){
							 // 8 and 7 match the case codes that GetHQ and Submit put in
							 // strArr[0].
							 if(nCase == 8)
							 {
								 // Case 8 requires Data. If Data is missing, getJSONObject throws
								 // and the catch below shows the server-error alert.
								 JSONObject jj = jsonObj.getJSONObject("Data");
								 
								 if(jj.has("HintQuestion"))
							 		et_Forgotpassword_HintQuestion.setText(jj.getString("HintQuestion"));
							 }
							 
							 else if(nCase == 7)
							 {
								 m_alert.showToast(strResponse);
								 finish();
								 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							 }
						 }
						 else{
							 m_alert.AppAlert("Error", strResponse, "1");
						 }
					 }
					 else
					 {
					 // A reply with no Status key is shown to the user as it arrived.
					 m_alert.AppAlert("Error", strResult, "1");
					 }
				 }
				 else
				 {
					m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1"); 
				 }
									
			}
			catch(Exception e)
			{
				// Malformed JSON or a failed task.get() ends here and is reported with the generic
				// server-error text.
				Log.e("ERROR", e.toString());
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}


	// ********************************* Request Thread *****************************
	public void setupTask(String[] strArr) 
	{
		// The manager is reset before the new task is built and handed over, and m_task is
		// replaced, so the next result is matched against the latest request's case.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	//********************************* Submitting Request **********************************
	public void Submit() 
	{
		JSONObject Parentobject = new JSONObject();
    	 String strRequest = null;
		try
		{
			 // The request body is a JSON object with the keys UserName, HintQuestion and
			 // HintAnswer.
			 Parentobject.put("UserName",m_StrUsername);
			 Parentobject.put("HintQuestion",m_StrHintQuestion);
			 Parentobject.put("HintAnswer",m_strHintAnswer);
			 strRequest = Parentobject.toString();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		// GetHQ uses the same array layout: [0] is the case code read back in onTaskComplete, [1]
		// the full endpoint URL and [2] the JSON body.
		String[] strArr = new String[3];
		strArr[0] = "7";
		strArr[1] = m_strURL + "/webresources/UserServices/ForgetPWD";
		strArr[2] = strRequest;
		
		// The target URL is audit-logged before the task is dispatched.
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "ForgotPassword",
	    		"OnSubmit", "URL : "+strArr[1]);
		setupTask(strArr);
    	
	}
	
	
	 public void GetHQ() 
	{
		 JSONObject Parentobject = new JSONObject();
    	 String strRequest = null;
		try
		{
			 // Only the username is sent; the reply is handled as case 8 in onTaskComplete.
			 Parentobject.put("UserName",m_StrUsername);
			 strRequest = Parentobject.toString();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		String[] strArr = new String[3];
		strArr[0] = "8";
		strArr[1] = m_strURL + "/webresources/UserServices/FindUserHQ";
		strArr[2] = strRequest;
		setupTask(strArr);
	}
	
}
