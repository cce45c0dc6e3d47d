/*
 * Runs the sign-in screen: it reads a user name and password, posts them as JSON to the configured
 * server's login endpoint through a task managed by AsyncTaskManager, and handles the reply in
 * onTaskComplete. A success reply copies profile fields into AppSettings and may save a base64
 * terms image in SaveAsync. UpgradeCheck then compares versions before opening Dashboard. An
 * already-logged-in reply triggers LogoutRule, whose success reply calls loginTask again. An empty
 * or failed reply offers offline sign-in, checked against the last stored credentials and a
 * persisted offline counter. ParseIndexTemplate separately turns a JSON form definition into an
 * XML string and saves it in private app storage.
 */
package com.ixvofen.spectranet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.pelnenor.lang.NCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to AsyncTaskManager as its listener; onTaskComplete tells the login and logout replies
 * apart by the task's m_nCase.
 */
public class Login extends Activity implements ITaskCompleteListener {
	/**
	 * Request code checked in onActivityResult: RESULT_OK with this code retries the login, while
	 * a cancel shows the toast_bluetooth_not_enabled message.
	 */
	private static final int REQUEST_ENABLE_BT = 6;

	EditText m_et_User, m_et_Pass;
	AppSettings m_appSettings;
	/**
	 * Filled from the fields on each Login tap. loginTask, LogoutRule, UpgradeCheck and
	 * validateOffline read these values rather than the EditTexts, so they reflect the last tap;
	 * m_strPwd stays null until the first tap.
	 */
	String m_strUser = "", m_strPwd;
	AlertClass m_alert;
	Typeface m_TypeaFace_Light, m_TypeaFace_Bold;
	SimpleDateFormat m_sdf;
	Calendar m_cal;
	String m_strURL;
	private CheckBox m_chkShowPassword;
	/**
	 * Button labels cached in onCreate. showAlert compares button texts against them to decide
	 * what a tap does, so they must be loaded before any dialog is built.
	 */
	String m_strResYes = "";
	String m_strResNo = "";
	String m_strResOk = "";
	String m_strResExit = "";

	KYCTask m_task;
	private AsyncTaskManager mAsyncTaskManager;
	/**
	 * Base for generated tab indexes in ParseIndexTemplate. Each form field without a tabIndex
	 * increments it first, so the first such field gets 51. The count carries on across calls for
	 * the life of this activity.
	 */
	int m_ntabindex = 50;
	final Context context = this;
	String m_strMacAddress = "";
	/**
	 * Number of offline sign-ins, loaded from default SharedPreferences in offlineMode and written
	 * back, plus one, after each successful offline sign-in. offlineMode shows an error alert
	 * instead of the offline option once it reaches 50.
	 */
	int n_oflineCount;
	private BluetoothAdapter m_BTAdapter = null;
	/**
	 * Request code sent with PERMISSIONS. onRequestPermissionsResult handles code 1, which
	 * loginTask also uses for its single phone-state request.
	 */
	int PERMISSION_ALL = 1;
	/**
	 * Requested all together at start when storage writing or phone state is not yet granted.
	 */
	String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WAKE_LOCK };
	/**
	 * Length of the result array from the last code-1 permission reply; a value of two or more
	 * makes onRequestPermissionsResult recreate the audit log file.
	 */
	int lastPermission = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NCore.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		// Read here and again on every Login tap, so a URL changed in Settings is used on the next
		// tap.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		// Applies the configured language before setContentView, so the layout inflates with the
		// chosen locale's strings.
		langSwitch();
		// Each creation resets the mode to online; the offline Login path in showAlert switches it
		// to offline.
		m_appSettings.setAppSetting("connectmode", "online");
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance returns what onRetainNonConfigurationInstance gave back
		// (the manager's retained task), and it is handed to the new manager after a configuration
		// change.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		setContentView(R.layout.login);

		// Permissions are requested before the log file is made. On a first run without storage
		// access createLogFile can fail here, and it runs again from onRequestPermissionsResult.
		check_SD_CARD_Permissions();
		createLogFile();

		try {
			// Device and app version details go to the audit log once per creation. A
			// NameNotFoundException only prints the stack trace and skips both entries.
			String str_AppVer = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			StringBuilder strLog = new StringBuilder();
			strLog.append("VERSION.RELEASE : ").append(Build.VERSION.RELEASE).append("\n");
			strLog.append("VERSION.SDK.NUMBER : ").append(Build.VERSION.SDK_INT).append("\n");
			strLog.append("BRAND : ").append(Build.BRAND).append("\n");
			strLog.append("MANUFACTURER : ").append(Build.MANUFACTURER).append("\n");
			strLog.append("MODEL : ").append(Build.MODEL).append("\n");
			strLog.append("APP.VERSION : ").append(str_AppVer);
			String details = strLog.toString();
			AuditLog.AuditLogWriter(getString(R.string.app_name), "Login", "Device Info", details);
			AuditLog.AuditLogWriter(getString(R.string.app_name), "App Released for CR-19" , "Phase-II","13-08-2021 4PM");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		RippleView tv_forgotpasssword = (RippleView) findViewById(R.id.tv_forgot);
		tv_forgotpasssword.setTypeface(m_TypeaFace_Light);
		tv_forgotpasssword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot-password needs a user name, passed to ForgotPassword as the Username
				// extra; an empty field only shows a toast.
				m_strUser = m_et_User.getText().toString();
				if (!m_strUser.equalsIgnoreCase("")) {
					Intent intent = new Intent(getApplicationContext(), ForgotPassword.class);
					intent.putExtra("Username", m_strUser);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					m_alert.showToast(getString(R.string.toast_forgotpassword));
				}

			}
		});
		RippleView tv_settings = (RippleView) findViewById(R.id.tv_setting);
		tv_settings.setTypeface(m_TypeaFace_Light);
		tv_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Settings.class);
				// Started for a result; a returned result code of 1 closes this screen in
				// onActivityResult.
				intent.putExtra("Form", "2");
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		RippleView tv_powered = (RippleView) findViewById(R.id.text_powered);
		tv_powered.setTypeface(m_TypeaFace_Light);
		// Month-day-year format at minute precision, shared by connectionTime and
		// offlineDaysLimit, so stored times compare to the minute.
		m_sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		m_cal = Calendar.getInstance(); // creates calendar
		m_et_User = (EditText) findViewById(R.id.et_username);
		m_et_User.setTypeface(m_TypeaFace_Light);
		// Prefills the last remembered user name. This screen saves it after an online success
		// with a matching version, and after a first-login or password-change reply.
		m_et_User.setText(m_appSettings.getAppSetting("userName"));
		m_et_User.requestFocus();
		m_et_Pass = (EditText) findViewById(R.id.et_password);
		m_et_Pass.setTypeface(m_TypeaFace_Light);
		m_et_Pass.clearFocus();
		if (m_appSettings.getAppSetting("userName") != "") {
			m_et_Pass.setFocusableInTouchMode(true);
			m_et_Pass.requestFocus();
		}

		// Both fields share one listener that marks a field with an error when it loses focus
		// while blank.
		m_et_User.setOnFocusChangeListener(focusListenerInstance);
		m_et_Pass.setOnFocusChangeListener(focusListenerInstance);
		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		m_chkShowPassword = (CheckBox) findViewById(R.id.check);
		m_chkShowPassword.setTypeface(m_TypeaFace_Light);
		m_chkShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener1());

		final RippleView btn_Login = (RippleView) findViewById(R.id.btn_login);
		btn_Login.setTypeface(m_TypeaFace_Light);
		btn_Login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// URL and credentials are read fresh on each tap, before validation, so validation
				// and the request see what is typed now.
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strUser = m_et_User.getText().toString();
				m_strPwd = m_et_Pass.getText().toString();
				if (validation()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btn_Login.getApplicationWindowToken(),0);
					loginTask();
				} else {
					// validation has already shown an alert for blank input, so this toast appears
					// alongside it.
					m_alert.showToast("Fill All Fields");
				}
			}
		});

		// Stores a default biometric device name when none is set, so later reads of
		// BIOMETRIC_DEVICE find a value.
		String strBioDevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");
		if ( strBioDevice.isEmpty() )
		{
			m_appSettings.setAppSetting("BIOMETRIC_DEVICE" , "Futronic");
		}
	}

	/**
	 * Makes the KYC_Onboard folder on external storage, gives AuditLog the path of AuditLog.txt
	 * inside it, and creates the file if absent. Any exception, such as missing storage
	 * permission, is printed and ignored.
	 */
	private void createLogFile() {
		try {
			File filepath = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/");
			if (!filepath.exists()) {
				// mkdir creates a single level, which is enough because the parent is the storage
				// root.
				filepath.mkdir();
			}
			File file = new File(filepath, "AuditLog.txt");
			new AuditLog(this, file.getAbsolutePath());
			if (!file.exists()) {
				file.createNewFile();
			}
			// Start a fresh log once it grows beyond 200 KB
			double length = file.length() / 1024.0;
			// Size is in KB: a 250000-byte file gives 244.1, over 200, so it is deleted and
			// recreated empty, while 204800 bytes gives exactly 200 and is kept.
			if (length > 200) {
				file.delete();
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * On API 23 and later, asks for every entry of PERMISSIONS unless storage writing and phone
	 * state are both granted. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0
	 * only when both are granted, -1 with one denied and -2 with both denied.
	 */
	@SuppressLint("NewApi")
	public void check_SD_CARD_Permissions() {
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionWrite =checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permissionReadPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (permissionWrite + permissionReadPhoneState != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(PERMISSIONS, PERMISSION_ALL);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
			{
				if (grantResults.length > 0) {
					lastPermission = grantResults.length;
				}
			}
		}
		if(lastPermission>=2) {
			createLogFile();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from any child finishes this screen before the request code is checked.
		if (resultCode == 1) finish();

		if ( requestCode == REQUEST_ENABLE_BT ) {
			if (resultCode == Activity.RESULT_OK) {
				loginTask();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				m_alert.showToast(getString(R.string.toast_bluetooth_not_enabled));
			}
		}
	}

	/**
	 * Maps the stored CONFIG LANGUAGE to a code: French to fr and Swahili to sw. Any other value,
	 * including an empty one, gives an empty code, which Locale treats as the root locale, so
	 * default resources apply.
	 */
	public void langSwitch() {
		String strLangCode = "";
		String strLang = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		if (strLang.equalsIgnoreCase("French")) {
			strLangCode = "fr";// French
		} else if (strLang.equalsIgnoreCase("Swahili")) {
			strLangCode = "sw"; // Swahili
		}
		Locale(strLangCode, strLang);
	}

	/**
	 * Sets the JVM default locale and updates the base context's resources with it. Views that are
	 * already inflated keep their text, while later getString calls use the new locale.
	 */
	public void Locale(String strLangCode, String strLang) {
		Locale locale = new Locale(strLangCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext().getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * The array passed through holds a case code, an endpoint URL and a JSON body, in that order.
	 * onTaskComplete later reads the case back from the task as m_nCase.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Reads the device identifier, stores it as DEVICE_ID, and starts the case-8 login request.
	 * Without phone-state permission it only asks for it and returns, so nothing is sent on that
	 * tap.
	 */
	public void loginTask() {
		String strIMEI = null;
		try {
			// Set to empty before the lookup, so a thrown exception leaves an empty id rather than
			// null.
			strIMEI = "";
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
				return;
			}
			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			strIMEI = manager.getDeviceId();
		} catch (Exception e) {
		}

		// A null id from getDeviceId is replaced by a fixed digit string before saving.
		if (strIMEI == null)
			strIMEI = "123456789";
		try {

			m_appSettings.setAppSetting("DEVICE_ID", strIMEI);
			// JSONObject.put escapes the values, so user names or passwords with quotes still give
			// valid JSON.
			JSONObject injson = new JSONObject();
			injson.put("UserName", m_strUser);
			injson.put("DeviceType", "android");
			injson.put("Password", m_strPwd);
			String[] strArr = { "8",
					m_strURL + "/webresources/UserServices/LoginAuthentication",
					injson.toString() };
			AuditLog.AuditLogWriter(m_strUser, "Login", "Connecting URL :", strArr[1]);
			setupTask(strArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		String strResult;
		// A cancelled task only gets a toast; no offline option is offered.
		if (task.isCancelled()) {
			m_alert.showToast(getString(R.string.task_cancelled));
		}
        else {
			try {
				Object objResult = task.get();
				strResult = null;
				if (objResult instanceof String) {
					strResult = (String) objResult;
				}

				int nCase = ((KYCTask) task).m_nCase;
				String strStatus;
				String strResponse = "";
				JSONObject Jparent, jData;
				// Case 8 is the login reply, matching the "8" that loginTask puts first in its
				// request array.
				if (nCase == 8) {
					// Null, empty or Server Problem replies lead to offlineMode instead of an
					// error alert.
					if (strResult == null || strResult.equalsIgnoreCase("Server Problem")
							|| strResult.equalsIgnoreCase("")) {
						offlineMode();
					} else {
						Jparent = new JSONObject(strResult);
						if (Jparent.has("Status")) {
							strStatus = Jparent.getString("Status");
							jData = null;
							// strResponse is filled only when Data exists, and getString throws if
							// Data has no Message, which sends control to the catch.
							if (Jparent.has("Data")) {
								jData = Jparent.getJSONObject("Data");
								strResponse = jData.getString("Message");
							}
							// On success each field present in Data is copied into AppSettings,
							// and absent fields keep whatever was stored before. MobileVersion is
							// the exception: it is cleared when absent, so UpgradeCheck falls back
							// to the installed version.
							if (strStatus.equalsIgnoreCase("success")) {
								AuditLog.AuditLogWriter(m_strUser,"Login","User logged in","Successfully");
								if (jData != null && jData.has("UserCode")) m_appSettings.setAppSetting("UserCode", jData.getString("UserCode"));
								if (jData != null && jData.has("UserId")) m_appSettings.setAppSetting("UserId", jData.getString("UserId"));
								if (jData != null && jData.has("CircleShortCode")) m_appSettings.setAppSetting("CircleShortCode", jData.getString("CircleShortCode"));
								if (jData != null && jData.has("DBLink")) m_appSettings.setAppSetting("DBLink", jData.getString("DBLink"));
								if (jData != null && jData.has("CircleCode")) m_appSettings.setAppSetting("CircleCode", jData.getString("CircleCode"));
								if (jData != null && jData.has("AadharNumber")) m_appSettings.setAppSetting("AadharNumber", jData.getString("AadharNumber"));
								if (jData != null && jData.has("MobileNumber")) m_appSettings.setAppSetting("MobileNumber", jData.getString("MobileNumber"));
								if (jData != null && jData.has("EmailID")) m_appSettings.setAppSetting("EmailID", jData.getString("EmailID"));
								if (jData != null && jData.has("UserFlag")) m_appSettings.setAppSetting("UserFlag", jData.getString("UserFlag"));
								if (jData != null && jData.has("MappingCode")) m_appSettings.setAppSetting("MappingCode", jData.getString("MappingCode"));
								if (jData != null && jData.has("SSACode")) m_appSettings.setAppSetting("SSACode", jData.getString("SSACode"));
								if (jData != null && jData.has("SalesChannelID")) m_appSettings.setAppSetting("SalesChannelID", jData.getString("SalesChannelID"));
								// Stored under BO_DBLink, a different key from the reply's
								// BODbLink.
								if (jData != null && jData.has("BODbLink")) m_appSettings.setAppSetting("BO_DBLink", jData.getString("BODbLink"));
								if (jData != null && jData.has("MobileVersion")) m_appSettings.setAppSetting("MobileVersion", jData.getString("MobileVersion"));
								else m_appSettings.setAppSetting("MobileVersion", "");
								if (jData != null && jData.has("MobileAppDownloadURL")) m_appSettings.setAppSetting("MobileAppDownloadURL", jData.getString("MobileAppDownloadURL"));
								if (jData != null && jData.has("SessionExpiryTime")) m_appSettings.setAppSetting("SessionExpiryTime", jData.optString("SessionExpiryTime"));
								if (jData != null && jData.has("SessionKey"))  m_appSettings.setAppSetting("SessionKey", jData.optString("SessionKey"));
								// optInt gives 0 when the value is not a number, so the stored
								// string is then "0".
								if (jData != null && jData.has("OTPByPass"))  m_appSettings.setAppSetting("OTPByPass", "" + jData.optInt("OTPByPass"));
								if ( jData != null && jData.has("ConsentData") ) {
									m_appSettings.setAppSetting("ConsentData", jData.optString("ConsentData"));
									AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "ConsentData", jData.optString("ConsentData"));
								}
								// When terms are present, UpgradeCheck runs from
								// SaveAsync.onPostExecute after the image is written; otherwise it
								// runs at once. If reading TnCForMobile throws, neither path runs
								// and the screen stays put.
								if ( jData != null && jData.has("TnCForMobile") ) {
									try {
										m_appSettings.setAppSetting("TnCForMobile", jData.getString("TnCForMobile"));
										AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "TnCForMobile", "exists");
										new SaveAsync().execute(jData.getString("TnCForMobile"));

									} catch (Exception exception) {
										exception.printStackTrace();
									}
								} else {
									UpgradeCheck();
								}
							} else if ((strStatus.equalsIgnoreCase("FirstLogin"))) {
								m_appSettings.setAppSetting("userName", m_strUser);
								Intent change_intent = new Intent(this, ChangePassword.class);
								startActivity(change_intent);
							} else if ((strStatus.equalsIgnoreCase("PasswordChange"))) {
								m_appSettings.setAppSetting("userName", m_strUser);
								Intent change_intent = new Intent(this, ChangePassword.class);
								startActivity(change_intent);
							} else if (strResponse.toLowerCase().contains("user already logged with this credentials")) {
								LogoutRule();
							} else {
								// Error alerts prefer the Data message and fall back to the Status
								// text.
								if (Jparent.has("Data")) {
									m_alert.AppAlert("Error", strResponse, "1");
								} else {
									m_alert.AppAlert("Error", strStatus, "1");
								}
							}
						} else {
							m_alert.AppAlert("Error", strResult, "1");
						}
					}

				} else if (nCase == 7) {
					if (strResult == null || strResult.equalsIgnoreCase("Server Problem")
							|| strResult.equalsIgnoreCase("")) {
						m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
					} else {
						Jparent = new JSONObject(strResult);
						if (Jparent.has("Status")) {
							strStatus = Jparent.getString("Status");
							if (Jparent.has("Data")) {
								JSONObject jsonData = Jparent.getJSONObject("Data");
								strResponse = jsonData.getString("Message");
							}
							if (strStatus!=null && strStatus.equalsIgnoreCase("success")) {
								loginTask();
							} else {
								m_alert.AppAlert("Error", strResponse, "1");
							}
						} else {
							m_alert.AppAlert("Error", strResult, "1");
						}
					}
				}

			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}

	/**
	 * Decodes the base64 text and writes the bytes to terms_conditions.png under
	 * KYC_Onboard/images, replacing any earlier copy. Invalid base64 makes Base64.decode throw
	 * IllegalArgumentException, which SaveAsync catches. A failed write is printed and the File is
	 * still returned.
	 */
	private File saveTermsConditions(String imageString) throws IOException {
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "saveTermsConditions", "called");
		byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);

		File fileDir = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/");

		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
			}
		}
		File imageFile = new File(fileDir , "terms_conditions.png");

		try {
			FileOutputStream outputStream  =  new FileOutputStream(imageFile);
			outputStream.write(decodedString);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return imageFile;


	}
	/**
	 * Offers offline sign-in through exitAlert with case 1 while the stored counter is under 50;
	 * at 50 or more it shows an error alert instead. The counter is loaded into the field here, so
	 * the dialog increments the current persisted value.
	 */
	private void offlineMode() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		n_oflineCount = app_preferences.getInt("n_oflineCount", 0);
		String NoOfLogins = app_preferences.getString("NoOfLogins", "0");
		Integer.parseInt(NoOfLogins);

		String strMsg, strOfflineNoMsg, strAlertTitle;
		if (n_oflineCount < 50) {
			strMsg = getString(R.string.alert_eLoginOfflineLogin);
			exitAlert(strMsg, getString(R.string.btn_login), getString(R.string.btn_cancel), 1);

		} else {
			strOfflineNoMsg = getString(R.string.alert_eLoginOfflineDays);
			strAlertTitle = getString(R.string.common_alert_eLogintitle);
			m_alert.errorAlert(strAlertTitle, strOfflineNoMsg);

		}
	}

	/**
	 * Sends a case-7 request holding only UserName to LogoutUser. m_strURL and m_strUser still
	 * hold the values from the refused login, which loginTask reuses after a logout success.
	 */
	public void LogoutRule() {
		try {
			JSONObject injson = new JSONObject();
			injson.put("UserName", m_strUser);
			String[] strArr = { "7",
					m_strURL + "/webresources/UserServices/LogoutUser",
					injson.toString() };
			setupTask(strArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Strips the dots from both version strings and compares them as integers. An installed 2.1.5
	 * becomes 215 and a server MobileVersion of 2.1.6 becomes 216, so they differ and upgradeAlert
	 * is shown. An empty MobileVersion is replaced with the installed version, so the check
	 * passes. A non-numeric part makes parseInt throw, which is printed and leaves the user on
	 * this screen.
	 */
	public void UpgradeCheck() {
		try {
			String str_AppVer = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			str_AppVer = str_AppVer.replace(".", "");
			int fAppVer = Integer.parseInt(str_AppVer);

			String strAppVersion = m_appSettings.getAppSetting("MobileVersion");
			if(strAppVersion.equalsIgnoreCase("")) {
				strAppVersion = str_AppVer;
			}
			strAppVersion = strAppVersion.replace(".", "");

			int fCurrentVer = Integer.parseInt(strAppVersion);
			if (!(fCurrentVer == fAppVer)) {
				upgradeAlert();
			} else {
				// Credentials are stored only when the versions match; validateOffline later
				// compares offline attempts against these values.
				m_appSettings.setAppSetting("userName", m_strUser);
				m_appSettings.setAppSetting("password", m_strPwd);
				m_appSettings.setAppSetting("login_type", "online");
				try {
					// UnlockJob runs in the background and is not awaited; any exception from
					// starting it is ignored, so navigation goes ahead.
					new UnlockJob().execute();
				} catch (Exception exception) {

				}
				Intent intent = new Intent(this, Dashboard.class);
				startActivity(intent);
				// finish removes the login screen, so Back from Dashboard does not return here.
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancellable dialog with only a download button. Tapping it finishes this screen
	 * and opens the app's store listing in a new task, so the user cannot go on without leaving.
	 */
	public void upgradeAlert() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getString(R.string.alert_title_download));
		build.setIcon(R.drawable.alert_download);
		build.setMessage(getString(R.string.alert_download));
		build.setCancelable(false);

		build.setPositiveButton(getString(R.string.alert_title_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						String market_uri = "https://play.google.com/store/apps/details?id=com.ixvofen.spectranet&hl=en";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(market_uri));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
		AlertDialog alert = build.create();
		alert.show();
	}

	/**
	 * Converts a JSON map of template names to definitions into an XML string and stores it
	 * through Write_To_Disc1. Every top-level key except flag is saved under IndexTemplateName in
	 * default SharedPreferences, joined by ~; for example, keys flag, A and B give A~B.
	 */
	public void ParseIndexTemplate(String strIndexTemplate)
	{
		try {
			List<String> strIndexTemplateNames = new ArrayList<String>();
			JSONObject jsonData = new JSONObject(strIndexTemplate);
			Iterator<String> iterator = jsonData.keys();
			String strTemplate = "";
			String strIndexTemplates = "";
			while (iterator.hasNext()) {
				strTemplate = iterator.next();
				if (strTemplate.equalsIgnoreCase("flag"))
					continue;
				strIndexTemplates = strIndexTemplates + strTemplate + "~";
				strIndexTemplateNames.add(strTemplate);
			}

			// Drops the trailing ~. With no key other than flag the string is empty, and
			// substring(0, -1) throws StringIndexOutOfBoundsException, which the JSONException
			// catch does not handle.
			strIndexTemplates = strIndexTemplates.substring(0, strIndexTemplates.length()-1);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString( "IndexTemplateName", strIndexTemplates );
			editor.commit();

			int nTemplateNameslength = strIndexTemplateNames.size();
			// Only index 0 runs, so XML is built for the first name collected.
			for ( int i = 0; i < 1; i++ )
			{
				// The XML is built by plain concatenation, so values go in as they are, without
				// escaping; a value containing < or & appears unchanged in the text.
				String strFormStructure="<IndexTemplate>";
				JSONObject jsonchild = jsonData.getJSONObject(strIndexTemplateNames.get(i));
				strFormStructure = strFormStructure +"<DocumentTemplateInfo>";

				JSONObject jsonDocumentTemplateInfo =jsonchild.getJSONObject("DocumentTemplateInfo");
				String propertyname = jsonDocumentTemplateInfo.getString("property_name");
				strFormStructure = strFormStructure +"<property_name>" + propertyname +"</property_name>";
				String TemplateName = jsonDocumentTemplateInfo.getString("index_template");
				strFormStructure = strFormStructure +"<index_template>" + TemplateName +"</index_template>";
				String TemplateVersion = jsonDocumentTemplateInfo.getString("template_version");
				strFormStructure = strFormStructure +"<template_version>" + TemplateVersion +"</template_version>";

				JSONObject jsonEformInfo =jsonchild.getJSONObject("EformInfo");
				String strUUId = jsonEformInfo.getString("ui_id");
				strFormStructure = strFormStructure +"<UUID>" + strUUId + "</UUID>";
				strFormStructure = strFormStructure +"</DocumentTemplateInfo>";

				strFormStructure = strFormStructure +"<CustomerForm>";
				JSONObject jsonFormDesign = jsonEformInfo.getJSONObject("formDesign");
				JSONObject jsonFormdefault = jsonFormDesign.getJSONObject("default");


				JSONArray jsonFormItems = jsonFormdefault.getJSONArray("items");
				int nItems = jsonFormItems.length();
				String SegregationDetails = "";
				// Character-class rules are looked up in this order: alpha, num, alphanum, jRegex.
				String[] strvalidations = new String[4];
				strvalidations[0] = "alpha";
				strvalidations[1] = "num";
				strvalidations[2] = "alphanum";
				strvalidations[3] = "jRegex";
				// Items are read by position: index 0 holds the data fields, 1 the camera
				// documents and 2 the fingerprint list. Any further items are skipped.
				for ( int j = 0; j < nItems; j++ ) {
					if ( j == 0 ) {
						JSONObject JsonItem  = jsonFormItems.getJSONObject(j);
						String strfieldLabel = JsonItem.getString("fieldLabel");
						JSONArray jsonchildItems = JsonItem.getJSONArray("items");
						int nChildItems = jsonchildItems.length();
						for ( int x = 0; x < nChildItems; x++ ) {
							JSONObject JsonChildItem = jsonchildItems.getJSONObject(x);
							String strDataType = JsonChildItem.getString("xtype");
							strFormStructure = strFormStructure +"<Property>";
							strFormStructure = strFormStructure +"<xtype>" + strDataType + "</xtype>";
							String strkeyname;
            				String strVisible,strRequired, strRequiredMsg;
							// Text fields record label, name, tab index, visibility, static value
							// and validation rules, plus group membership.
							if ( strDataType.equalsIgnoreCase("textfield") ) {
								strfieldLabel = JsonChildItem.getString("fieldLabel");
								System.err.println("Name ="+strfieldLabel);
								strFormStructure = strFormStructure +"<fieldLabel>" + strfieldLabel + "</fieldLabel>";
								strkeyname  = JsonChildItem.getString("name");
								strFormStructure = strFormStructure +"<name>" + strkeyname + "</name>";
								int ntabIndex = 0;
								// A missing tab index takes the next value of m_ntabindex, for
								// example 51, then 52 for the next field without one.
								if ( JsonChildItem.has("tabIndex") ) {
									ntabIndex = JsonChildItem.getInt("tabIndex");
								} else {
                                    m_ntabindex++;
                                    ntabIndex = m_ntabindex;

								}
								strFormStructure = strFormStructure +"<tabIndex>" + ntabIndex + "</tabIndex>";
                                if ( JsonChildItem.has("hidden") ) {
                                    strVisible = JsonChildItem.getString("hidden");
                                } else {
                                    strVisible="false";
                                }
								strFormStructure = strFormStructure +"<visible>" + strVisible + "</visible>";
								String strTempValue = "";
								if ( JsonChildItem.has("value") ) {
									strTempValue = JsonChildItem.getString("value");
								}
								strFormStructure = strFormStructure +"<UserTypeStaticValue>" + strTempValue + "</UserTypeStaticValue>";
								// validation is required for text fields; its absence throws
								// JSONException and stops the whole template.
								JSONObject JsonItemValidations = JsonChildItem.getJSONObject("validation");
								int nArraylenght = strvalidations.length;
								// Only the first matching character-class validation is used
								for ( int y = 0; y < nArraylenght; y++ ) {
                                    if ( !JsonItemValidations.has(strvalidations[y]))
                                        continue;
									JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject(strvalidations[y]);
									String strAlphaNum = JsonItem_Validation.getString("val");
									strFormStructure = strFormStructure +"<alphaProperty>" + strAlphaNum + "</alphaProperty>";
									strAlphaNum = JsonItem_Validation.getString("message");
									strFormStructure = strFormStructure +"<alphamessage>" + strAlphaNum + "</alphamessage>";
									break;
								}

								int nMaxLength,nMinLength;
								String strMaxlengthMsg;
								String strMinlengthMsg;

                                if ( JsonItemValidations.has("req")) {
                                    JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject("req");
                                    strRequired = JsonItem_Validation.getString("val");
                                    strRequiredMsg = JsonItem_Validation.getString("message");
                                } else {
                                    strRequired="false";
                                    strRequiredMsg="";
                                }
								strFormStructure = strFormStructure +"<req>" + strRequired + "</req>";
								strFormStructure = strFormStructure +"<req_message>" + strRequiredMsg + "</req_message>";

								// Without a max rule the length limit defaults to 50, and without
								// a min rule to 0, each with a matching default message.
								if ( JsonItemValidations.has("max") ) {
									JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject("max");
									nMaxLength = JsonItem_Validation.getInt("val");
									strMaxlengthMsg = JsonItem_Validation.getString("message");
								} else {
									nMaxLength = 50;
									strMaxlengthMsg = "value should not be greater than 50";
								}

								strFormStructure = strFormStructure +"<maxlength>" + nMaxLength + "</maxlength>";
								strFormStructure = strFormStructure +"<maxlength_message>" + strMaxlengthMsg + "</maxlength_message>";


								if ( JsonItemValidations.has("min") ) {
									JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject("min");
									nMinLength = JsonItem_Validation.getInt("val");
									strMinlengthMsg = JsonItem_Validation.getString("message");
								} else {
									nMinLength = 0;
									strMinlengthMsg = "value should not be less than 0";
								}
								strFormStructure = strFormStructure +"<minlength>" + nMinLength + "</minlength>";
								strFormStructure = strFormStructure +"<minlength_message>" + strMinlengthMsg + "</minlength_message>";
								// Fields in group 2 have their label added to SegregationDetails,
								// joined by ~, which becomes a Segregation property at the end.
								if ( JsonChildItem.has("group") ) {
									String strTemp = JsonChildItem.getString("group");
									if ( strTemp.equalsIgnoreCase("2") ) {
										SegregationDetails = SegregationDetails + strfieldLabel + "~";
									}
								}
							} else if ( strDataType.equalsIgnoreCase("datefield") ) {
								strfieldLabel = JsonChildItem.getString("fieldLabel");
								strFormStructure = strFormStructure +"<fieldLabel>" + strfieldLabel + "</fieldLabel>";
								strkeyname  = JsonChildItem.getString("name");
								strFormStructure = strFormStructure +"<name>" + strkeyname + "</name>";
								int ntabIndex = 0;
								if ( JsonChildItem.has("tabIndex") ) {
									ntabIndex = JsonChildItem.getInt("tabIndex");
								} else {
                                    m_ntabindex++;
                                    ntabIndex = m_ntabindex;
                                }
								strFormStructure = strFormStructure +"<tabIndex>" + ntabIndex + "</tabIndex>";
                                if ( JsonChildItem.has("hidden") ) {
                                    strVisible = JsonChildItem.getString("hidden");
                                } else {
                                    strVisible="false";
                                }

								strFormStructure = strFormStructure +"<visible>" + strVisible + "</visible>";
								// Date fields need both format and validation.req; missing either
								// throws JSONException.
								String strDateFormat = JsonChildItem.getString("format");
								strFormStructure = strFormStructure +"<format>" + strDateFormat + "</format>";
                                JSONObject JsonItemValidations = JsonChildItem.getJSONObject("validation");
                                JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject("req");

                                strRequired = JsonItem_Validation.getString("val");
								strFormStructure = strFormStructure +"<req>" + strRequired + "</req>";
								strRequiredMsg = JsonItem_Validation.getString("message");
								strFormStructure = strFormStructure +"<req_message>" + strRequiredMsg + "</req_message>";


								if ( JsonChildItem.has("group") ) {
									String strTemp = JsonChildItem.getString("group");
									if ( strTemp.equalsIgnoreCase("2") ) {
										SegregationDetails = SegregationDetails + strfieldLabel + "~";
									}
								}

							} else if ( strDataType.equalsIgnoreCase("combo") ) {
								String strServiceType = "";
								String strValueField = JsonChildItem.getString("valueField");
								strfieldLabel = JsonChildItem.getString("fieldLabel");
								strFormStructure = strFormStructure +"<fieldLabel>" + strfieldLabel + "</fieldLabel>";
								strkeyname  = JsonChildItem.getString("name");
								strFormStructure = strFormStructure +"<name>" + strkeyname + "</name>";
								int ntabIndex = 0;
								if ( JsonChildItem.has("tabIndex") ) {
									ntabIndex = JsonChildItem.getInt("tabIndex");
								} else {
                                    m_ntabindex++;
                                    ntabIndex = m_ntabindex;
                                }
								strFormStructure = strFormStructure +"<tabIndex>" + ntabIndex + "</tabIndex>";
                                if ( JsonChildItem.has("hidden") ) {
                                    strVisible = JsonChildItem.getString("hidden");
                                } else {
                                    strVisible="false";
                                }


								strFormStructure = strFormStructure +"<visible>" + strVisible + "</visible>";

								// Each prop entry becomes key~cids~visible, where cids is itself
								// JSON array text joined with -, and entries are joined with |.
								// For example, key A, cids [3,5] and visible true give A~3-5~true.
								if ( JsonChildItem.has("prop")) {
									JSONArray jsonProp_Combo_Items = JsonChildItem.getJSONArray("prop");
									int nProplength = jsonProp_Combo_Items.length();
									String strFormatCids = "";
									String strProp = "";
									for (int y = 0; y < nProplength; y++) {
										JSONObject JsonPropComboItem = jsonProp_Combo_Items.getJSONObject(y);
										String strKey = JsonPropComboItem.getString("key");
										String strCids = JsonPropComboItem.getString("cids");
										JSONArray jsonArray = new JSONArray(strCids);
										int ncidlength = jsonArray.length();
										for (int k = 0; k < ncidlength; k++)
											strFormatCids = strFormatCids + jsonArray.get(k) + "-";
										strFormatCids = strFormatCids.substring(0,strFormatCids.length() - 1);
										String strvisible = JsonPropComboItem.getString("visible");
										strProp = strProp + strKey + "~" + strFormatCids + "~" + strvisible + "|";
										strFormatCids = "";
									}
									strProp = strProp.substring(0, strProp.length() - 1);
									strFormStructure = strFormStructure + "<comboprop>" + strProp + "</comboprop>";
								}

								if ( JsonChildItem.has("group") ) {
									String strTemp = JsonChildItem.getString("group");
									if ( strTemp.equalsIgnoreCase("2") ) {
										SegregationDetails = SegregationDetails + strfieldLabel + "~";
									}
								}

								// Combo values are the valueField of each data entry, joined with
								// ~. Entries with a type also add type~value to servicetype,
								// joined with |. For example, data [{id:X,type:P},{id:Y}] with
								// valueField id gives ComboValues X~Y and servicetype P~X.
								JSONArray jsonchild_Combo_Items = JsonChildItem.getJSONArray("data");
								int nCombolength = jsonchild_Combo_Items.length();
								String ComboItemsData = "";
								for ( int y = 0; y < nCombolength; y++ ){
									JSONObject JsonComboItem = jsonchild_Combo_Items.getJSONObject(y);
									ComboItemsData = ComboItemsData + JsonComboItem.getString(strValueField) + "~";
									if ( JsonComboItem.has("type") ) {
										String strTemptype = JsonComboItem.getString("type");
										strServiceType = strServiceType + strTemptype + "~" + JsonComboItem.getString(strValueField) + "|";
									}
								}
								ComboItemsData = ComboItemsData.substring(0,ComboItemsData.length() - 1);
								if(!strServiceType.equalsIgnoreCase(""))
									strServiceType = strServiceType.substring(0,strServiceType.length() - 1);
								strFormStructure = strFormStructure +"<ComboValues>" + ComboItemsData + "</ComboValues>";
								strFormStructure = strFormStructure + "<servicetype>" + strServiceType + "</servicetype>";

								JSONObject JsonItemValidations = JsonChildItem.getJSONObject("validation");
								JSONObject JsonItem_Validation = JsonItemValidations.getJSONObject("req");

								strRequired = JsonItem_Validation.getString("val");
								strFormStructure = strFormStructure + "<req>" + strRequired + "</req>";
								strRequiredMsg = JsonItem_Validation.getString("message");
								strFormStructure = strFormStructure + "<req_message>" + strRequiredMsg + "</req_message>";
							} else if ( strDataType.equalsIgnoreCase("button") ) {
								// A button records name and ruleId only when it has a ruleId;
								// otherwise its Property holds just the xtype.
								if ( JsonChildItem.has("ruleId") ) {
									strkeyname  = JsonChildItem.getString("name");
									strFormStructure = strFormStructure +"<name>" + strkeyname + "</name>";
									String strRuleId = JsonChildItem.getString("ruleId");
									strFormStructure = strFormStructure +"<ruleId>" + strRuleId + "</ruleId>";
								}
							} else if ( strDataType.equalsIgnoreCase("scanner") ) {
								// Scanner document names are joined with ~.
								JSONArray jsonchild_Camera_Dcouments = JsonChildItem.getJSONArray("docs");
								int nDocument_length = jsonchild_Camera_Dcouments.length();
								String strCamera_Documents = "";
								for ( int y = 0; y < nDocument_length; y++ )
									strCamera_Documents = strCamera_Documents + jsonchild_Camera_Dcouments.getString(y) +"~";
								strCamera_Documents = strCamera_Documents.substring(0,strCamera_Documents.length() - 1);
								strFormStructure = strFormStructure +"<docs>" + strCamera_Documents + "</docs>";
							}
							strFormStructure = strFormStructure +"</Property>";
						}
					} else if ( j == 1 ) {
						JSONObject JsonItem  = jsonFormItems.getJSONObject(j);
						String strfieldLabel = JsonItem.getString("fieldLabel");
						JSONArray jsonchildItems = JsonItem.getJSONArray("items");
						int nChildItems = jsonchildItems.length();
						for ( int x = 0; x < nChildItems; x++ ) {
							JSONObject JsonChildItem = jsonchildItems.getJSONObject(x);
							String strDataType = JsonChildItem.getString("xtype");
							strFormStructure = strFormStructure +"<Property>";
							strFormStructure = strFormStructure +"<xtype>" + strDataType + "</xtype>";
							// In the second item only camera children get a docs list; other types
							// leave a Property holding only their xtype.
							if ( strDataType.equalsIgnoreCase("camera") ) {
								JSONArray jsonchild_Camera_Dcouments = JsonChildItem.getJSONArray("docs");
								int nDocument_length = jsonchild_Camera_Dcouments.length();
								String strCamera_Documents = "";
								for ( int y = 0; y < nDocument_length; y++ )
									strCamera_Documents = strCamera_Documents + jsonchild_Camera_Dcouments.getString(y) +"~";
								strCamera_Documents = strCamera_Documents.substring(0,strCamera_Documents.length() - 1);
								strFormStructure = strFormStructure +"<docs>" + strCamera_Documents + "</docs>";
							}
							strFormStructure = strFormStructure +"</Property>";
						}
					} else if ( j == 2 ){
						JSONObject JsonItem = jsonFormItems.getJSONObject(j);
						String strfieldLabel = JsonItem.getString("fieldLabel");
						JSONArray jsonchildItems = JsonItem.getJSONArray("items");
						int nChildItems = jsonchildItems.length();
						for ( int x = 0; x < nChildItems; x++ ){
							JSONObject JsonChildItem = jsonchildItems.getJSONObject(x);
							String strDataType = JsonChildItem.getString("xtype");
							strFormStructure = strFormStructure +"<Property>";
							strFormStructure = strFormStructure +"<xtype>" + strDataType + "</xtype>";
							// In the third item bio children list their finger names joined with
							// ~.
							if ( strDataType.equalsIgnoreCase("bio") ) {
								JSONArray jsonchild_finger_prints = JsonChildItem.getJSONArray("finger");
								int nfingerprint_length = jsonchild_finger_prints.length();
								String strFinger_Prints = "";
								for ( int y = 0; y < nfingerprint_length ; y++ ){
									strFinger_Prints = strFinger_Prints + jsonchild_finger_prints.getString(y) + "~";
								}
								strFinger_Prints = strFinger_Prints.substring(0,strFinger_Prints.length() - 1);
								strFormStructure = strFormStructure +"<finger>" + strFinger_Prints + "</finger>";
							}
							strFormStructure = strFormStructure +"</Property>";
						}
					}
				}
				// Two Signature properties, customer then distributor, are added to every built
				// form whatever the JSON holds.
				strFormStructure = strFormStructure +"<Property>";
				strFormStructure = strFormStructure +"<xtype>Signature</xtype>";
				strFormStructure = strFormStructure +"<Signature>Customer Signature</Signature>";
				strFormStructure = strFormStructure +"</Property>";
				strFormStructure = strFormStructure +"<Property>";
				strFormStructure = strFormStructure +"<xtype>Signature</xtype>";
				strFormStructure = strFormStructure +"<Signature>Distributor Signature</Signature>";
				strFormStructure = strFormStructure +"</Property>";

				// The Segregation property is added only when some field was in group 2, with its
				// trailing ~ removed.
				if (!SegregationDetails.equalsIgnoreCase("")) {
					strFormStructure = strFormStructure +"<Property>";
					strFormStructure = strFormStructure +"<xtype>Segregation</xtype>";
					SegregationDetails = SegregationDetails.substring(0,SegregationDetails.length() - 1);
					strFormStructure = strFormStructure +"<SegregationDetails>" + SegregationDetails + "</SegregationDetails>";
					strFormStructure = strFormStructure +"</Property>";
				}

				strFormStructure = strFormStructure +"</CustomerForm>";
				strFormStructure = strFormStructure +"</IndexTemplate>";
				// This external folder is created, but the XML is written by Write_To_Disc1 to
				// private app storage, named after index_template with .xml added.
				File filePath = new File(Environment.getExternalStorageDirectory(), "Unicap/IndexTemplate");
				if (!filePath.exists()) {
					if (!filePath.mkdirs()) {
						Log.d("MyCameraApp", "failed to create directory");
					}
				}

				Write_To_Disc1( strFormStructure, TemplateName );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the string's bytes, in the platform default charset, to the given file and replaces
	 * its contents. The finally block closes the stream even if the write throws, and any error is
	 * logged.
	 */
	public void Write_To_Disc(String strdata, File filepath) {
		try {
			FileOutputStream out;
			out = new FileOutputStream(filepath.getAbsoluteFile());
			byte[] nbyte = strdata.getBytes();
			try {
				out.write(nbyte, 0, nbyte.length);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the app's private files directory as strTemplateName.xml in MODE_PRIVATE,
	 * replacing any existing file. The writer uses the default charset and is closed in finally.
	 */
	public void Write_To_Disc1(String strdata,String strTemplateName) {
		try {
			FileOutputStream fos = getApplicationContext().openFileOutput(strTemplateName + ".xml", Context.MODE_PRIVATE);
			Writer out = new OutputStreamWriter(fos);
			try {
				out.write(strdata);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Adds offdays_mob days to m_cal and stores the result as connectionTime; for example, 7 gives
	 * a time seven days after m_cal. m_cal itself moves forward, so later reads of it in
	 * offlineDaysLimit see the shifted time. A missing or non-numeric setting makes parseInt throw
	 * to the caller.
	 */
	public void connectionTime() {
		int noffDaysLimit = Integer.parseInt(m_appSettings.getAppSetting("offdays_mob"));
		m_cal.add(Calendar.DAY_OF_MONTH, noffDaysLimit);
		String strFromDateVal = m_sdf.format(m_cal.getTime());
		m_appSettings.setAppSetting("connectionTime", strFromDateVal);
	}

	/**
	 * Returns true only when both user name and password have non-space text; otherwise it shows
	 * the common check alert and returns false. A null password throws, which is caught and also
	 * gives false.
	 */
	public boolean validation() {
		boolean bSuccess = false;
		try {
			if (m_strUser.trim().equals("") || m_strPwd.trim().equals("")) {
				String strMsg = getString(R.string.common_alert_check);
				m_alert.AppAlert(getString(R.string.common_alert_etitle), strMsg, "1");
			} else {
				bSuccess = true;
			}

		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
		}
		return bSuccess;
	}

	/**
	 * True while the current m_cal time, cut to the minute by the shared format, is not after the
	 * stored connectionTime. A missing or unparsable connectionTime makes parse throw and gives
	 * false.
	 */
	public boolean offlineDaysLimit() {
		try {
			String strFromDate, strToDayDate;
			Date fromDate, toDate;

			strFromDate = m_appSettings.getAppSetting("connectionTime");
			strToDayDate = m_sdf.format(m_cal.getTime());

			fromDate = m_sdf.parse(strFromDate);
			toDate = m_sdf.parse(strToDayDate);

			if (toDate.before(fromDate) || toDate.equals(fromDate)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ERROR", e.toString());
		}
		return false;
	}

	/**
	 * Compares the typed credentials with the stored userName and password, both ignoring case. It
	 * returns 1 when both match, -1 when only the user name matches and 0 when the user name
	 * differs; callers allow offline entry only on 1 and show different toasts for -1 and 0.
	 */
	public int validateOffline() {
		int isOffineChk = 0;
		if (m_strUser.equalsIgnoreCase(m_appSettings.getAppSetting("userName"))
				&& m_strPwd.equalsIgnoreCase(m_appSettings.getAppSetting("password"))) {
			isOffineChk = 1;
		} else if (m_strUser.equalsIgnoreCase(m_appSettings.getAppSetting("userName"))
				&& !m_strPwd.equalsIgnoreCase(m_appSettings.getAppSetting("password"))) {
			isOffineChk = -1;
		}

		return isOffineChk;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog with case 0, whose positive button finishes this screen; the
		// key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitAlert(m_strResExit, m_strResYes, m_strResNo, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing the password on return means a user coming back from another screen must type
		// it again.
		if (m_et_Pass != null) {
			m_et_Pass.setText("");
		}
	}

	/**
	 * On losing focus, a value that is blank after trimming gets an error made of the field's hint
	 * and the mandatory text; any content clears the error.
	 */
	View.OnFocusChangeListener focusListenerInstance = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (((EditText) v).getText().toString().trim().length() == 0) {
					String strManditory = getString(R.string.alert_manditory);
					((EditText) v).setError(((EditText) v).getHint() + " "
							+ strManditory);
				} else {
					((EditText) v).setError(null);
				}

			}
		}
	};

	/**
	 * Builds a non-cancellable dialog whose actions depend on the button texts. With a negative
	 * text, a Yes positive does nothing and a Login positive runs the offline check. With no
	 * negative text, a single OK button closes it.
	 */
	public void showAlert(String strMsg, final String strPositive,
						  final String strNegative) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(getString(R.string.common_alert_eLogintitle));
		build.setCancelable(false);

		// If a negative button text is given
		if (strNegative.length() != 0) {

			build.setPositiveButton(strPositive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (strPositive.equalsIgnoreCase(m_strResYes)) {

							} else if (strPositive.equalsIgnoreCase(getString(R.string.btn_login))) {

								int nValidateOffline = validateOffline();
								if (nValidateOffline == 1) {
									// The counter is raised and committed before Dashboard opens,
									// so offlineMode sees the new total next time.
									n_oflineCount = n_oflineCount + 1;
									SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = app_preferences.edit();
									editor.putInt("n_oflineCount",n_oflineCount);
									editor.commit();
									// This path marks connectmode as offline, while the exitAlert
									// path sets login_type instead.
									m_appSettings.setAppSetting("connectmode","offline");

									TemplateManager template = new TemplateManager(getApplicationContext());
									template.putCustomerFormStructure();

									Intent intent = new Intent(getApplicationContext(),Dashboard.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
								} else if ( nValidateOffline == -1) {
									m_alert.showToast(getString(R.string.common_alert_eLoginMsg1));
								} else {
									m_alert.showToast(getString(R.string.toast_offlineerror));
								}

							}
						}
					});

			build.setNegativeButton(strNegative,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The dialog is dismissed only when the negative text is the No label.
							if (strNegative.equalsIgnoreCase(m_strResNo)) {
								dialog.dismiss();

							}
						}
					});
		} else {
			build.setNeutralButton(m_strResOk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}

		AlertDialog alert = build.create();
		alert.show();

	}

	/**
	 * Shows the custom offline_login layout with the message and two buttons. nCase 0 makes the
	 * positive button finish the screen; any other value runs the offline credential check and, on
	 * a match, opens Dashboard. The close icon and the negative button only dismiss.
	 */
	public void exitAlert(String msg, String positive, String negative,
						  final int nCase) {

		final Dialog dialog = new Dialog(Login.this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.offline_login, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transperant)));
		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setTypeface(m_TypeaFace_Bold);
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.error_msg);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeaFace_Light);

		RippleView tv_Yes = (RippleView) dialog.findViewById(R.id.btn_ok);
		tv_Yes.setTypeface(m_TypeaFace_Light);
		tv_Yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (nCase == 0) {
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {

					int nValidateOffline = validateOffline();
					if (nValidateOffline == 1) {
						// On a full match the persisted counter is raised by one, login_type is
						// set to offline, and Dashboard replaces this screen.
						n_oflineCount = n_oflineCount + 1;
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = app_preferences.edit();
						editor.putInt("n_oflineCount", n_oflineCount);
						editor.commit();
						m_appSettings.setAppSetting("login_type", "offline");
						TemplateManager template = new TemplateManager(getApplicationContext());
						template.putCustomerFormStructure();
						Intent intent = new Intent(getApplicationContext(), Dashboard.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else if (nValidateOffline == -1) {
						m_alert.showToast(getString(R.string.common_alert_eLoginMsg1));
					} else {
						m_alert.showToast(getString(R.string.toast_offlineerror));
					}
				}
			}
		});
		RippleView tv_No = (RippleView) dialog.findViewById(R.id.btn_cancel);
		tv_No.setTypeface(m_TypeaFace_Light);
		tv_No.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the language each time the screen returns, so a language changed in Settings
		// affects later string lookups.
		langSwitch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Toggles password visibility: checked shows plain text and unchecked masks it. The cursor is
	 * moved to the end each time, so typing continues after the last character.
	 */
	class OnCheckedChangeListener1 implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				m_et_Pass.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				m_et_Pass.setSelection(m_et_Pass.getText().length());
			} else {
				m_et_Pass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				m_et_Pass.setSelection(m_et_Pass.getText().length());
			}
		}
	}

	/**
	 * Sends the stored UserId to the lock-status endpoint under OnboardURL off the main thread,
	 * logging the request and the response text. The body is built by concatenation with single
	 * quotes, and the response is only logged.
	 */
	public class UnlockJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			String[] strArr = {"25",
					m_appSettings.getAppSetting("OnboardURL") + "/updateLockStatus.do?reqData=",
					"{'U_ID':'"+m_appSettings.getAppSetting("UserId")+"'}"};

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "UnlockJob", "URL : " + strArr[1] + strArr[2]);

			String strResp = new KYCWSClient("")
					.UnicapResponse(strArr[1], strArr[2]);

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "UnlockJob", "UnlockJob", "Response : "+strResp);

			return null;
		}

	}

	/**
	 * Saves the terms image off the main thread, then calls UpgradeCheck on the main thread in
	 * onPostExecute, so the version check and the move to Dashboard wait for the save. Save
	 * failures are printed and still reach UpgradeCheck.
	 */
	private class SaveAsync extends AsyncTask<String,Void,String> {

		@Override
		protected String doInBackground(String... strings) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "SaveAsync", "called");
			try {
				saveTermsConditions(strings[0]);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Login", "SaveAsync", "done");
			UpgradeCheck();
		}
	}
}
