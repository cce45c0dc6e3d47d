/*
 * Screen where the signed-in user changes their password. Submit reads the username label and the
 * three password fields, and validation() checks them. It builds a JSON body with OldPwd, NewPwd
 * and UserName and, when the network is up, hands it to an AsyncTaskManager as a KYCTask aimed at
 * the ChangePWD service under the stored SettingURL. onTaskComplete parses the reply: a success
 * status shows the server message and restarts at Login with a cleared back stack, and anything
 * else shows an alert. Cancel, back, home and the menu cancel item all finish with the same slide
 * animation.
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
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePassword extends Activity implements ITaskCompleteListener{
    EditText confirmpswd, et_SecurityQuestion, et_SecurityAnswer, newpswd, oldpswd;
    private AsyncTaskManager mAsyncTaskManager;
    String m_strUrl, m_strOldPswd, m_strsecurityAnswer, m_strSeurityQuestion, m_strNewPswd, m_strConfrmPswd;
    TextView tv_UserName;
    HashMap<String, Integer> m_HmPswdInfo;
    String m_strUsername = "";
    String m_strFirstTime = "";
    KYCTask m_task;
    AlertClass m_alert;
    AppSettings m_appSettings;
    Typeface m_TypeaFace_Light;

    /**
     * Shared by the three password fields: when one loses focus while blank after trimming, its
     * hint plus a check message is shown as an inline error.
     */
    View.OnFocusChangeListener focusListenerInstance = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(!hasFocus) {
                if(((EditText) v).getText().toString().trim().length()==0) {
                    ((EditText) v).setError(((EditText) v).getHint() + " "+getString(R.string.common_alert_check));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
       
        setTitle(getString(R.string.title_change_pass));  	


        //set soft keyboard properties
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActionBar().setIcon(R.drawable.back);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        m_TypeaFace_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

        m_alert = new AlertClass(this);
        // The stored userName fills the label and is read again at submit time, so the label and
        // not the setting supplies UserName in the request.
        m_appSettings = new AppSettings(ChangePassword.this);
        m_strUsername = m_appSettings.getAppSetting("userName");
        
        RippleView tv_Cancel = (RippleView) findViewById(R.id.text_cancel);
        tv_Cancel.setTypeface(m_TypeaFace_Light);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);

            }
        });

        //URL
        m_strUrl = m_appSettings.getAppSetting("SettingURL");

        m_alert = new AlertClass(this);
        // The activity is both the context and the completion listener, so onTaskComplete is
        // called on this instance.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Passes whatever a previous instance retained across a configuration change, so a request
        // already in flight can still report to this screen.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        tv_UserName = (TextView) findViewById(R.id.tv_username);
        tv_UserName.setTypeface(m_TypeaFace_Light);//Set typeface
        tv_UserName.setText(m_strUsername);//Set text

        oldpswd = (EditText) findViewById(R.id.et_oldpswd);
        oldpswd.setTypeface(m_TypeaFace_Light);
        oldpswd.setOnFocusChangeListener(focusListenerInstance);

        newpswd = (EditText) findViewById(R.id.et_newpswd);
        newpswd.setTypeface(m_TypeaFace_Light);
        newpswd.setOnFocusChangeListener(focusListenerInstance);


        confirmpswd = (EditText) findViewById(R.id.et_confrmpswd);
        confirmpswd.setTypeface(m_TypeaFace_Light);
        confirmpswd.setOnFocusChangeListener(focusListenerInstance);

        RippleView btn_Login = (RippleView) findViewById(R.id.btn_submit);
        btn_Login.setTypeface(m_TypeaFace_Light);//Set typeface
        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // All four values are captured before validation(), which reads these fields
                // rather than the views.
                m_strUsername = tv_UserName.getText().toString();
                m_strOldPswd  = oldpswd.getText().toString();
                m_strNewPswd  = newpswd.getText().toString();
                m_strConfrmPswd = confirmpswd.getText().toString();
               

                boolean bSuccess = validation();
                if(bSuccess) {
                    // JSONObject.put with String values; if it throws, strRequest stays null and
                    // is still sent.
                    JSONObject Parentobject = new JSONObject();
                    String strRequest = null;
                    try {

                        Parentobject.put("OldPwd",m_strOldPswd);
                        Parentobject.put("NewPwd", m_strNewPswd);
                        Parentobject.put("UserName", m_strUsername);

                        strRequest = Parentobject.toString();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // With no network only a toast is shown and no task is created.
                    if (!NetWorkStatus.getNetWorkStatus()) {                     // CHECK NETWORK IS THERE OR NOT

                        m_alert.showToast("Network Failure, Check Internet Connection");
                    } else {
                        // The array carries "8", the full endpoint URL and the JSON body;
                        // onTaskComplete only processes results when m_task.m_nCase is 8.
                        String[] strArr = {"8",m_strUrl + "/webresources/UserServices/ChangePWD", strRequest};
                        // Logs the URL only, not the request body.
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "ChangePassword", "OnSubmit", "URL : "+strArr[1]);
                        setupTask(strArr);
                    }
                }
            }

        });

    }
    /**
     * Back finishes with the slide animation, then the key is still passed to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // DETECTING BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);

        }
        return super.onKeyDown(keyCode, event);

    }
    //  ACITON BAR  MENU OPTIONS


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates mainmenu, whose cancel item is handled below alongside the home button.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;

    }
    /**
     * Home and cancel both close the screen with the same animation as the Cancel button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
            
            case R.id.cancel:
                finish();
                overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
        }
        // Returns false even for handled items.
        return false;
    }

    /**
     * All four values must be non-blank after trimming, and the new and confirmation passwords
     * must match exactly, including case. Any exception is logged and gives false.
     */
    public boolean validation() {
        boolean bSuccess = false;
         try {

            String strMsg;
            if(m_strUsername.trim().equals("") || m_strOldPswd.trim().equals("") ||
                    m_strNewPswd.trim().equals("") ||  m_strConfrmPswd.trim().equals("")) {
                strMsg =  getString(R.string.common_alert_check1);
                m_alert.AppAlert(getString(R.string.common_alert_etitle), strMsg, "1");
            } else {
                if(!m_strNewPswd.equals(m_strConfrmPswd)) {
                    strMsg =  getString(R.string.alert_emsg5);
                    m_alert.errorAlert(getString(R.string.alert_invalid_operation), strMsg);
                } else {
                    bSuccess = true;
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

        return bSuccess;
    }

    /**
     * Resets the manager's current task before attaching a new KYCTask, so a repeated submit
     * replaces the earlier one.
     */
    public void setupTask(String[] strArr) {

        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), strArr);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Trims only the new password before comparing, so "abc " against "abc" passes because
     * "abc".equals("abc"), while "abc" against "abc " fails.
     */
    public Boolean ValidateInupt(){
        boolean bSuccess = false;

        try {

            if (m_strNewPswd.trim().equals(m_strConfrmPswd)) {
                bSuccess = true;
            } else {
                String strMsg =  getString(R.string.alert_emsg5);
                m_alert.errorAlert(getString(R.string.alert_invalid_operation), strMsg);
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

        return bSuccess;
    }

    /**
     * Runs when the KYCTask finishes; a cancelled task only shows a toast.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {

        if (task.isCancelled()) {
                m_alert.showToast(getString(R.string.task_cancelled));
            } else {

                try {

                    // get() on a finished task returns its result; a non-String result leaves
                    // strResult null and leads to the server error alert.
                    Object objResult = task.get();
                    String strResult = null;

                    if (objResult instanceof String) {

                        strResult = (String) objResult;
                    }

                    // The case number is read from m_task rather than the task argument, so it
                    // reflects the most recent setupTask call.
                    int nCase = m_task.m_nCase;
                    String strStatus = "",strResponse = "";
                    JSONObject jsonObj = null;

                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "ChangePassword", "OnTask", "Result : "+strResult);

                    if (nCase == 8) {

                        // A null or empty reply shows the generic server error.
                        if (strResult != null && !strResult.equalsIgnoreCase("")) {
                            jsonObj = new JSONObject(strResult);

                            if(jsonObj.has("Status")) {
                                strStatus = jsonObj.getString("Status");

                                // If Data exists without Message, getString throws and the catch
                                // shows the server error; without Data, strResponse stays empty.
                                if (jsonObj.has("Data")) {
                                    JSONObject dataObj = jsonObj.getJSONObject("Data");
                                    strResponse = dataObj.getString("Message");
                                }

                                // The status match ignores case, so "Success" and "SUCCESS" also
                                // count.
                                if (strStatus != null && strStatus.equalsIgnoreCase("success")) {

                                    m_alert.showToast(strResponse);
                                    Intent intent = new Intent(ChangePassword.this, Login.class);
                                    // CLEAR_TASK with NEW_TASK removes every activity in the task,
                                    // so Login becomes the only screen after the change.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(
                                            R.anim.slide_in_left,
                                            R.anim.slide_out_right);
                                } else {
                                    // A non-success status shows the server's Message, or an empty
                                    // text when Data was absent.
                                    m_alert.AppAlert("Error", strResponse, "1");
                                }
                            } else {
                                // A JSON reply without Status is shown as the raw response text.
                                m_alert.AppAlert("Error", strResult, "1");
                            }
                        } else {
                            m_alert.AppAlert("Error",getString(R.string.txt_error_server),"1");
                        }
                    }
                } catch (Exception e) {
                    // JSON parse errors and task failures are printed and shown as a server error.
                    e.printStackTrace();
                    m_alert.AppAlert("Error",getString(R.string.txt_error_server),"1");
                }
            }
        }

}
