/*
 * Takes an 11-character NIN from the user, sends it to a verifyNIN endpoint through a KYCTask run
 * by AsyncTaskManager, and acts on the JSON reply in onTaskComplete. The intent extras and hashmap
 * received in onCreate are kept in fields only so they can be passed on unchanged to CustomerForm.
 * A reply whose OB_DATA and NIMC_DATA are both non-empty is written in full to
 * KYC_Onboard/incomplete/nimc.txt under the app files directory. onCreate deletes that file first,
 * so a file left from an earlier run never outlives the opening of this screen. A STATUS of "1" or
 * "-2" closes this screen and opens CustomerForm with the NIN, the derived status and the reply's
 * data. Any other STATUS keeps the user here to try again.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.TaskBase;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateNIN extends Activity implements ITaskCompleteListener
{

	private AsyncTaskManager mAsyncTaskManager;
	private EditText editText;
	private Button btnSubmit;
	private Typeface m_TypeaFace_Light;
	private AlertClass m_alert;
	private AppSettings m_appSettings;
	private String m_strUrl = "";
	private HashMap<String, String> m_hshValues;
	/**
	 * Filled from the "From" extra and passed back out under the same key.
	 */
	int m_nForm = 0;
	private String m_strTemplateKey = "";
	private String m_strSubscriberType = "";
	String m_strStage = "";
	String m_strInstanceId = "";
	String m_strAccountId = "";
	String m_strUserId = "";
	String m_strGSMNumber = "";
	String m_strIMSINumber = "";
	String m_strIMEINumber = "";
	String m_strOccupationName = "";
	String m_strMessageId = "";
	String m_strStartDate="";
	String m_strSegmentName= "";
	String m_strInterafaceVersion = "1.0";
	String m_strIsParentAccount = "";
	private String m_strNIN = "";
	private KYCTask m_task;
	/**
	 * Becomes "success", "bypass" or "fail", and is reset to "fail" at the start of each task
	 * result.
	 */
	private String m_strNINStatus = "fail";
	private JSONObject jsonOBData = null;
	private JSONArray jsonNIMCData = null;
	private JSONArray jsonMatchingFields = null;
 
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_nin);

		setTitle(Html.fromHtml("<font color='#ffffff'>" + "Validate NIN" + "</font>"));
		getActionBar().setIcon(R.drawable.back);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes Android's last non-configuration instance to the manager, so a task kept across a
		// configuration change can be picked up again.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strUrl = m_appSettings.getAppSetting("SettingURL");
		
		editText = (EditText) findViewById(R.id.et_nin);
		editText.setTypeface(m_TypeaFace_Light);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setTypeface(m_TypeaFace_Light);

		Bundle bundle = getIntent().getExtras();
		 if(bundle != null)
		 {
			 m_nForm= bundle.getInt("From");
			 m_strTemplateKey = bundle.getString("TemplateKey");
			 m_strInstanceId = bundle.getString("INSTANCE_ID");
			 m_strUserId = bundle.getString("USER_ID");
			 m_strMessageId = bundle.getString("MESSAGE_ID");
			 m_strStartDate = bundle.getString("START_DATE");
			 m_strStage = bundle.getString("STAGE");
			 m_strSubscriberType = bundle.getString("SUBSCRIBER_TYPE");
			 m_hshValues = (HashMap<String, String>) getIntent().getSerializableExtra("hashmap");
			 if(m_hshValues!= null)
			 {
				 m_strGSMNumber = m_hshValues.get("gsm_number");
				 m_strIMSINumber = m_hshValues.get("imsi_number");
				 m_strIMEINumber = m_hshValues.get("imei_number");
				 m_strOccupationName = m_hshValues.get("occupation_name");
				 m_strSegmentName = m_hshValues.get("segment_name");
				 // The lowercase "account_id" key is read straight after this, so its value
				 // replaces this one, and it becomes null when that key is absent.
				 m_strAccountId = m_hshValues.get("ACCOUNT_ID");
				 m_strAccountId = m_hshValues.get("account_id");
				 m_strIsParentAccount = m_hshValues.get("is_parent_account");
			 }
		 }
		 
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnSubmit.getApplicationWindowToken(), 0);
				try
				{
					m_strNIN = editText.getText().toString();
					// Only the length is checked, so any 11 characters pass; for example "12345"
					// gets the invalid-NIN toast and no request is sent.
					if(m_strNIN != null && !m_strNIN.isEmpty() && m_strNIN.length()==11)
					{
						 if(NetWorkStatus.getNetWorkStatus())
						 {
							 JSONObject injson = new JSONObject();
							 injson.put("USER_ID", m_appSettings.getAppSetting("userName"));
							 injson.put("SOURCE_TYPE", "Android");
							 injson.put("UPLOADED_BY", m_appSettings.getAppSetting("userName"));
							 injson.put("NIN", m_strNIN);
							 // Holds three strings in the order KYCTask reads them: the fixed
							 // "100", the full URL built from getProtoType, and the JSON request
							 // body.
							 String[] urlPara = {
									 "100",
		                             getProtoType()+"NIMCServiceInvoker/NINVerification/verifyNIN",
		                             injson.toString()
								 };

							AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "NINVerification", "OnSubmit", "URL : "+urlPara[1]);

							setupTask(urlPara);
						 }
						 else
						 {
							 m_alert.showToast("Network Failure, Check Internet Connection");
						 }
					}
					else
					{
						m_alert.showToast("Please enter valid NIN");
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// Runs on every creation, so nimc.txt only ever holds a reply received on this screen.
		deleteNIMCData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
		return false;
	}
	
	// For getting url prototype
	 private String getProtoType()
    {
        String strProtototype = "";
        try
        {
            String strPort = m_appSettings.getAppSetting("Port");

            if(!strPort.isEmpty())
            {
                strProtototype = m_appSettings.getAppSetting("Protocol") + "://"
                        + m_appSettings.getAppSetting("IPAddress") + ":"
                        + strPort + "/";
            }
            else
            {
                strProtototype = m_appSettings.getAppSetting("Protocol") + "://"
                        + m_appSettings.getAppSetting("IPAddress") + "/";
            }
        }
        catch(Exception e)
        {

        }
        return strProtototype;
    }

	public void setupTask(String[] xParas)
	{

		// The previous task is reset before the new one is created, so only one verification is
		// tracked at a time.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), xParas);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
    public void onTaskComplete(TaskBase<?, ?> task)
    {
        if (task.isCancelled())
        {
             m_alert.showToast( getString(R.string.task_cancelled));
        }
        else
        {
            try
            {
            	Object objResult = task.get();
            	 String strResult = null ;
            	 if(objResult instanceof String)
            	 {
            		 strResult = (String) objResult;
            	 }
                int m_nCase = m_task.m_nCase;

                // All result fields are cleared first, so values from an earlier reply are never
                // passed on with a newer one.
                m_strNINStatus = "fail";
                jsonOBData = null;
                jsonNIMCData = null;
                jsonMatchingFields = null;

                // A null or non-string result is treated as "", which is logged and then skipped
                // without any toast.
                if(strResult == null)
                {
                	strResult = "";
                }
                if(strResult.isEmpty())
				{
					AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "NINVerification", "OnTask", "Result : "+strResult);
				}

                if(strResult != null && !strResult.isEmpty())
                {
                	// A reply that is not valid JSON throws here, and the catch below shows
                	// "Invalid response from server".
                	JSONObject parentJson = new JSONObject(strResult);

                	// The server's MESSAGE is shown and logged before the status is checked, so
                	// the user sees it whatever the outcome.
                	if(parentJson!=null && parentJson.has("MESSAGE"))
					{
						m_alert.showToast(parentJson.getString("MESSAGE"));
						AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "NINVerification", "OnTask", parentJson.getString("MESSAGE"));
					}

                	if(parentJson != null && parentJson.has("OB_DATA"))
                	{
                		jsonOBData = parentJson.getJSONObject("OB_DATA");
                	}
                	
                	if(parentJson != null && parentJson.has("NIMC_DATA"))
                	{
                		jsonNIMCData = parentJson.getJSONArray("NIMC_DATA");
                	}

                	// The whole reply is saved only when both sections are present and non-empty.
                	if(jsonOBData != null && jsonOBData.length()>0 && jsonNIMCData != null && jsonNIMCData.length()>0)
                	{
                		saveNIMCData(parentJson);
                	}


					if(parentJson != null && parentJson.has("MATCHING_FIELDS"))
					{
						jsonMatchingFields = parentJson.getJSONArray("MATCHING_FIELDS");
					}

					// STATUS "1" gives success and "-2" gives bypass; any other value gives fail.
					// A missing STATUS makes getString throw, which leads to the invalid-response
					// toast.
					if(parentJson.getString("STATUS").equalsIgnoreCase("1"))
					{
						m_strNINStatus = "success";
					}
					else if(parentJson.getString("STATUS").equalsIgnoreCase("-2"))
					{
						m_strNINStatus = "bypass";
					}
					else
					{
						m_strNINStatus = "fail";
					}

					// Success and bypass both close this screen before CustomerForm is started, so
					// going back from the form does not return here.
					if(!m_strNINStatus.equalsIgnoreCase("fail"))
					{
						finish();

						Intent i = new Intent(ValidateNIN.this, CustomerForm.class);
						i.putExtra("From", m_nForm);
						i.putExtra("TemplateKey", m_strTemplateKey);
						i.putExtra("hashmap", m_hshValues);
						i.putExtra("STAGE", m_strStage);
						i.putExtra("USER_ID", m_strUserId);
						i.putExtra("MESSAGE_ID", m_strMessageId);
						i.putExtra("START_DATE",m_strStartDate);
						i.putExtra("INSTANCE_ID",m_strInstanceId);
						i.putExtra("SUBSCRIBER_TYPE", m_strSubscriberType);
						i.putExtra("NIN", m_strNIN);
						i.putExtra("NIN_Status", m_strNINStatus);
						// The optional JSON sections are passed as strings and only when present,
						// so CustomerForm finds them missing instead of empty.
						if(jsonOBData != null)
						{
							i.putExtra("OB_DATA", jsonOBData.toString());
						}

						if(jsonNIMCData !=null)
						{
							i.putExtra("NIMC_DATA", jsonNIMCData.toString());
						}

						if(jsonMatchingFields !=null)
						{
							i.putExtra("MATCHING_FIELDS", jsonMatchingFields.toString());
						}

						if(parentJson != null && parentJson.has("FACE_VERIFIER_URL"))
						{
							i.putExtra("FACE_VERIFIER_URL", parentJson.getString("FACE_VERIFIER_URL"));
						}

						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
                	
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_alert.showToast("Invalid response from server");
            }
        }
    }
	
	/**
	 * Any failure while deleting is caught and printed, so creating the activity is never
	 * interrupted.
	 */
	private void deleteNIMCData()
	{
		 try
		 {
		        File dir = new File(getFilesDir(), "KYC_Onboard/incomplete/");
		        File file = new File(dir, "nimc.txt");
			    if (file.exists ()) file.delete ();
		 }
		 catch (Exception e)
		 {
			e.printStackTrace();
		 }
	}
	
	/**
	 * Writes the full reply as a single JSON string into nimc.txt, creating the folders when
	 * needed and replacing any older file.
	 */
	private void saveNIMCData(JSONObject jsonObject)
	{
		try 
 	    {
 		    File path = new File(getFilesDir(),"KYC_Onboard/incomplete/");
 		    
 			if(!path.exists())
 				path.mkdirs();
 			
 			File file = new File(path, "nimc.txt");
 			if(file.exists())
				file.delete();
 			
 			FileWriter writer = (new FileWriter(file));
 			try
 			{
 				writer.write(jsonObject.toString());
 			}
 			finally
 			{
 				// The writer is closed in finally, so the file is released even when writing
 				// fails; that failure is then caught and printed below.
 				writer.close();
 			}
 		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
