package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WELTEREL.HAPI;
import com.WELTEREL.LAPI;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFormat;
import com.pelnenor.images.WSQInfo;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Customer form activity that checks fields when they lose focus, keeps m_lstErrorFields in step
 * with the errors shown, and saves captured finger images as JPEG and WSQ files.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback
{
	int nSeconds = 180;
	Dialog otpDialog=null;
	private int nTimerCount = 0;

	private KYCWSClient mKYCClient = null;

	Bitmap m_fingerbitmap;

	private BiometricsTutorialsApp mGP = null;
	ProgressDialog mGProgressDialog;

	private final int MESSAGE_BOX = 1;
	private final int PRINTER_MESSAGE_BOX = 2;

	/**
	 * Starts as an empty array rather than null, so length checks work before any data arrives.
	 */
	private byte[] bufValue = new byte[0];

	private BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			strLatitude = intent.getStringExtra("latitude");
			strLongitude = intent.getStringExtra("longitude");

			// The receiver removes itself on the first broadcast, so only the first location fix
			// is kept and licenses are requested once per registration.
			LocalBroadcastManager.getInstance(CustomerForm.this).unregisterReceiver(messageReceiver);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"onReceive","Location details","Latitude : " + strLatitude + " Longitude : " + strLongitude);
			// Licenses are requested only after a location has arrived; onReceive is where
			// obtain() is triggered.
			LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));

		}
	};

	/**
	 * Passed to the licensing manager as one list; all of these are requested together.
	 */
	private static final String[] LICENSES = new String[]{
			"Biometrics.FingerExtraction",
			"Devices.FingerScanners",
			"Biometrics.FingerQualityAssessmentBase",
			"Images.WSQ",

	};

	private byte[] image = new byte[0];

	Intent intent;
	LinearLayout m_ScrollView;
	HashMap<String, Integer> m_hshFieldMinLength;
	HashMap<String, String> m_hshMinLengthMsg;
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshFieldRequiredMsg;
	List<Integer> m_lstErrorFields;
	List<String> mLst_ProofingFields;

	final Context context = this;

	Bitmap bitmapimage = null;

	BluetoothAdapter m_BTAdapter = null;
	boolean m_bBTFinger = false;

	Messenger mService = null;


	boolean bQRScanDone = false;
	int m_nCase = 0;
	boolean m_bAgent_Auth = true;
	boolean m_bSub_Dec = false;
	boolean m_bAuthentication = false;
	boolean m_bagentAuthentication = false;

	boolean m_bPrint_Receipt = false;
	int nfiqvalue = 0;


	private final byte[] m_image = new byte[92160];
	private final byte[] m_ansi_template = new byte[1024];
	private final byte[] m_iso_template = new byte[1024];

	private final byte[] bfwsq = new byte[262144];

	/**
	 * RGBbits has the same length as m_image, so each image byte has one int slot.
	 */
	private final int[] RGBbits = new int[92160];
	/**
	 * volatile so a change made on one thread is seen by a thread looping on this flag.
	 */
	private volatile boolean bContinue = false;

	List<byte[]> capturedFingers = new ArrayList<>();
	byte[] data = null;

	int counter = 0;
	String getSerialNumber = null;

	int m_nSimAmount = 0;
	int m_nPlanAmount = 0;
	String m_strType = "";
	String m_strTypeShowFields = "";
	String m_strSimPrepared = "";
	String m_strpoitype = "";
	String m_strpoatype = "";
	String m_strBillingAddress = "";
	String m_strEKYC = "";
	String m_strAgentAuth="",m_strSubscriberAuth="";
	String m_strAgent_ResponseCode="",m_strSubscriber_ResponseCode = "";
	String m_strAgent_DateTime = "",m_strSubscriber_DateTime = "";
	String m_strSub_Dec_ResponseCode = "",m_strSub_Dec_DateTime = "";
	int nCalCase = -1;
	String m_strMultiSelect = "",m_discount = "0",m_tax = "0",m_amount = "0",m_total_amount = "0";
	String m_strServerTime = "",m_strCreated_Date = "";
	String m_strInstanceId="";
	String m_strAccountId = "", m_strUserId = "",m_strGSMNumber="",m_strIMSINumber="",m_strIMEINumber="";
	String m_strOccupationName = "",m_strMessageId = "",m_strStartDate="",m_strSegmentName = "";
	String m_strSubscriberType = "";
	String m_strInterafaceVersion = "1.0";
	String m_strIsParentAccount = "";
	String m_strSelectedRASId = "",m_strSelectedCASId= "",m_strSelectedAutoField = "";


	List<String> m_LstNationalIds = new ArrayList<String>();
	List<String> m_LstNationalities = new ArrayList<String>();
	List<String> m_LstRASIds = new ArrayList<String>();
	List<String> m_LstRAS = new ArrayList<String>();
	List<String> m_LstRALIds = new ArrayList<String>();
	List<String> m_LstRAL = new ArrayList<String>();
	List<String> m_LstSOIds = new ArrayList<String>();
	List<String> m_LstSO = new ArrayList<String>();
	List<String> m_LstCASIds = new ArrayList<String>();
	List<String> m_LstCAS = new ArrayList<String>();
	List<String> m_LstCALIds = new ArrayList<String>();
	List<String> m_LstCAL = new ArrayList<String>();
	List<String> m_LstRACIds = new ArrayList<String>();
	List<String> m_LstRAC = new ArrayList<String>();
	List<String> m_LstCACIds = new ArrayList<String>();
	List<String> m_LstCAC = new ArrayList<String>();
	List<String> m_LstPICIds = new ArrayList<String>();
	List<String> m_LstPIC = new ArrayList<String>();

	private LAPI m_cLAPI = null;

	private int m_hDevice = 0;

	private HAPI m_cHAPI = null;

	private String strLatitude = "";
	private String strLongitude = "";
	private String strOTPMobileNo = "";
	private String strBypassReason = "";

	int m_nFrom = 0;
	int m_nAge = 0;
	String m_strImageField = "";

	View m_viewLov = null;
	String m_strTempSimNo = "";
	String m_strTempMobNo = "";
	String  m_strProperty_Name = "";
	String  m_strProperty_Name1 = "";
	boolean  m_bPropertyField = false;
	boolean  m_bPropertyField1 = false;
	boolean m_unique_multiple_value = false;

	AppSettings m_appSettings = null;

	AlertClass m_alert = null;

	// Validates a field when it loses focus and keeps m_lstErrorFields in step with the shown errors
	View.OnFocusChangeListener focusListenerInstance = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// The validator reads m_viewLov to find which list field it is checking, so it must be
			// set before performValidation runs.
			m_viewLov = v;
			if (!hasFocus)
			{
				m_viewLov = v;
				if (v instanceof AutoCompleteTextView)
				{
					String strName = (String) ((AutoCompleteTextView) v).getTag();
					// Free-text validation is skipped when m_nFrom is 5 and for the services and
					// nationality fields.
					if (m_nFrom != 5 && !strName.equalsIgnoreCase("services")
							&& !strName.equalsIgnoreCase("nationality"))
					{
						((AutoCompleteTextView) v).performValidation();
					}
					// Only required list fields are flagged when empty; optional ones never get an
					// error here.
					String strRequired = m_hshFieldReqired.get(strName);
					if (strRequired != null && strRequired.equalsIgnoreCase("true"))
					{
						int nFieldlength = ((AutoCompleteTextView) v).getText().toString().trim().length();
						if (nFieldlength == 0)
						{
							((AutoCompleteTextView) v).setError(Html.fromHtml("<font  color='white'><big>"
									+ m_hshFieldRequiredMsg.get(strName) + "</big></font>"));
							if (!m_lstErrorFields.contains(v.getId())) {
								m_lstErrorFields.add(Integer.valueOf(v.getId()));
							}
						}
						else
						{
							((AutoCompleteTextView) v).setError(null);
							if (m_lstErrorFields.contains(v.getId())) {
								// Integer.valueOf makes this remove(Object), dropping the id
								// itself; a plain int would call remove(int) and delete whatever
								// entry sits at that index.
								m_lstErrorFields.remove(Integer.valueOf(v.getId()));
							}
							ShowOrHideParentChildFields(strName, ((AutoCompleteTextView) v).getText().toString());
						}
					}
				}
				else if (!(v instanceof CheckBox))
				{
					if (v instanceof EditText)
					{
						try
						{
							String strName = (String) ((EditText) v).getTag();
							String strRequired = m_hshFieldReqired.get(strName);
							int nFieldlength = ((EditText) v).getText().toString().trim().length();
							// Every EditText tag needs an entry in m_hshFieldMinLength; a missing
							// one makes intValue() throw, and the catch below then skips all
							// remaining checks for that field.
							int nMinLength = m_hshFieldMinLength.get(strName).intValue();
							if (strRequired != null && strRequired.equalsIgnoreCase("true"))
							{
								if (nFieldlength == 0)
								{
									String strRequError = m_hshFieldRequiredMsg.get(strName);
									// A configured empty message falls back to the default text.
									if (strRequError != null && strRequError.equalsIgnoreCase("")) {
										strRequError = " Field Should not be empty";
									}
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>" + strRequError
											+ "</big></font>"));
									// With a single property field only m_bPropertyField is
									// cleared; with two, the flag matching the field name is
									// cleared.
									if (!m_unique_multiple_value) {
										if (strName.equalsIgnoreCase(m_strProperty_Name)) {
											m_bPropertyField = false;
										}
									} else if (strName.equalsIgnoreCase(m_strProperty_Name)) {
										m_bPropertyField = false;
									} else if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
										m_bPropertyField1 = false;
									}
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
								else if (nFieldlength < nMinLength)
								{
									if (!m_unique_multiple_value) {
										if (strName.equalsIgnoreCase(m_strProperty_Name)) {
											m_bPropertyField = false;
										}
									} else if (strName.equalsIgnoreCase(m_strProperty_Name)) {
										m_bPropertyField = false;
									} else if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
										m_bPropertyField1 = false;
									}
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ m_hshMinLengthMsg.get(strName) + "</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
								else
								{
									((EditText) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
									if (!m_unique_multiple_value)
									{
										if (strName.equalsIgnoreCase(m_strProperty_Name))
										{
											String strSimNumber = ((EditText) v).getText().toString();
											// The images folder is created only when the value
											// changes, so refocusing an unchanged field keeps the
											// existing folder.
											if (!m_strInstanceId.equalsIgnoreCase(strSimNumber)) {
												createImagesFolder(strSimNumber);
												m_bPropertyField = true;
												m_strInstanceId = strSimNumber;
												((EditText) v).setError(null);
											} else {
												m_bPropertyField = true;
												m_strInstanceId = strSimNumber;
												((EditText) v).setError(null);
											}
										}
									}
									else if (strName.equalsIgnoreCase(m_strProperty_Name)
											|| strName.equalsIgnoreCase(m_strProperty_Name1))
									{
										// The instance id is built from both property fields
										String strValue = ((EditText) v).getText().toString();
										if (strName.equalsIgnoreCase(m_strProperty_Name1)) {
											if (!m_strTempMobNo.equalsIgnoreCase(strValue)) {
												m_strTempMobNo = strValue;
											}
										} else if (strName.equalsIgnoreCase(m_strProperty_Name)
												&& !m_strTempSimNo.equalsIgnoreCase(strValue)) {
											m_strTempSimNo = strValue;
										}
										// The instance id is the two property values joined, e.g.
										// "8923" and "0801" give "89230801"; the folder is created
										// and the id stored only when both parts are non-empty.
										strValue = m_strTempSimNo + m_strTempMobNo;
										if (!m_strInstanceId.equalsIgnoreCase(strValue)) {
											if (!m_strTempSimNo.equalsIgnoreCase("")) {
												m_bPropertyField = true;
											}
											if (!m_strTempMobNo.equalsIgnoreCase("")) {
												m_bPropertyField1 = true;
											}
											if (!m_strTempMobNo.equalsIgnoreCase("")
													&& !m_strTempSimNo.equalsIgnoreCase("")) {
												createImagesFolder(strValue);
												m_strInstanceId = strValue;
											}
										} else {
											m_bPropertyField = true;
											m_bPropertyField1 = true;
										}
									}
									// In case 0 the proof-of-identity number and issue place are
									// copied into the matching proof-of-address fields.
									if (m_nCase == 0)
									{
										if (strName.equalsIgnoreCase("poi_number")) {
											String strdata = getValue("poi_number");
											if (!strdata.equalsIgnoreCase("")) {
												setValueEnabled("poa_number", strdata);
											}
										} else if (strName.equalsIgnoreCase("poi_issue_place")) {
											String strdata = getValue("poi_issue_place");
											if (!strdata.equalsIgnoreCase("")) {
												setValueEnabled("poa_issue_place", strdata);
											}
										}
									}
								}
								// The email check runs after the required and length checks and
								// can replace their error or clear the field from
								// m_lstErrorFields.
								if (!strName.equalsIgnoreCase("") && strName.contains("email"))
								{
									String strTemp = ((EditText) v).getText().toString();
									// A blank email is only checked when the field has a non-zero
									// minimum length.
									if (strTemp.trim().length() != 0 || nMinLength != 0) {
										if (!eMailValidation(strTemp)) {
											((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
													+ getString(R.string.alert_emsg2) + "</big></font>"));
											if (!m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.add(Integer.valueOf(v.getId()));
											}
										} else {
											((EditText) v).setError(null);
											if (m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.remove(Integer.valueOf(v.getId()));
											}
										}
									}
								}
							}
							else if (nFieldlength > 0)
							{
								if (nFieldlength < nMinLength) {
									((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ m_hshMinLengthMsg.get(strName) + "</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								} else {
									((EditText) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								}
								if (!strName.equalsIgnoreCase("") && strName.contains("email"))
								{
									String strTemp = ((EditText) v).getText().toString();
									if (strTemp.trim().length() != 0 || nMinLength != 0) {
										if (!eMailValidation(strTemp)) {
											((EditText) v).setError(Html.fromHtml("<font  color='white'><big>"
													+ getString(R.string.alert_emsg2) + "</big></font>"));
											if (!m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.add(Integer.valueOf(v.getId()));
											}
										} else {
											((EditText) v).setError(null);
											if (m_lstErrorFields.contains(v.getId())) {
												m_lstErrorFields.remove(Integer.valueOf(v.getId()));
											}
										}
									}
								}
							}
							else
							{
								((EditText) v).setError(null);
								if (m_lstErrorFields.contains(v.getId())) {
									m_lstErrorFields.remove(Integer.valueOf(v.getId()));
								}
							}
							// A proofing field is emptied whenever checkProofing returns true for
							// its text.
							if (mLst_ProofingFields.contains(strName)
									&& checkProofing(((EditText) v).getText().toString())) {
								((EditText) v).setText("");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							CaughtException(e);
						}
					}
					else if (v instanceof TextView)
					{
						String strName = (String) ((TextView) v).getTag();
						String strRequired = m_hshFieldReqired.get(strName);
						if (strRequired != null && strRequired.equalsIgnoreCase("true"))
						{
							if (!strName.equalsIgnoreCase("date_of_birth") && !strName.equalsIgnoreCase("dob")
									&& !strName.equalsIgnoreCase("DateofBirth"))
							{
								String strValue = ((TextView) v).getText().toString().trim();
								// The format placeholders count as an empty value for required
								// date fields.
								if (!strValue.equalsIgnoreCase("YYYY-MM-DD")
										&& !strValue.equalsIgnoreCase("DD-MM-YYYY")
										&& !strValue.equalsIgnoreCase("01-01-1900")) {
									((TextView) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								} else if (strValue.equalsIgnoreCase("01-01-1900")) {
									if (strName.equalsIgnoreCase("poi_issue_date")
											|| strName.equalsIgnoreCase("poa_issue_date")) {
										((TextView) v).setError(null);
										if (m_lstErrorFields.contains(v.getId())) {
											m_lstErrorFields.remove(Integer.valueOf(v.getId()));
										}
									}
								} else {
									((TextView) v).setError(Html.fromHtml("<font  color='white'><big> Field Should not be empty !</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
							}
							else
							{
								// For birth-date fields only the placeholders fail; the message
								// appends m_nAge to the age alert text.
								String strValue = ((TextView) v).getText().toString();
								if (!strValue.equalsIgnoreCase("DD-MM-YYYY")
										&& !strValue.equalsIgnoreCase("YYYY-MM-DD")) {
									((TextView) v).setError(null);
									if (m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.remove(Integer.valueOf(v.getId()));
									}
								} else {
									((TextView) v).setError(Html.fromHtml("<font  color='white'><big>"
											+ getString(R.string.alert_emsg31) + " " + m_nAge + " !</big></font>"));
									if (!m_lstErrorFields.contains(v.getId())) {
										m_lstErrorFields.add(Integer.valueOf(v.getId()));
									}
								}
							}
						}
						if (strName.equalsIgnoreCase("nin"))
						{
							String strValue = ((TextView) v).getText().toString().trim();
							// The trimmed value must be exactly 11 characters; this runs whether
							// or not the field is required.
							if (strValue != null && strValue.length() != 11) {
								if (!m_lstErrorFields.contains(v.getId())) {
									m_lstErrorFields.add(Integer.valueOf(v.getId()));
								}
								((TextView) v).setError("Please enter 11 digits");
							} else {
								((TextView) v).setError(null);
							}
						}
					}
				}
			}
		}
	};

	// Accepts only values that are present in the adapter of the focused list field
	AutoCompleteTextView.Validator validator = new AutoCompleteTextView.Validator()
	{
		@Override
		public boolean isValid(CharSequence text)
		{
			String strName = "";
			if (m_viewLov instanceof AutoCompleteTextView) {
				strName = (String) ((AutoCompleteTextView) m_viewLov).getTag();
			}
			AutoCompleteTextView av = (AutoCompleteTextView) m_ScrollView.findViewWithTag(strName);
			ArrayAdapter<String> aa = (ArrayAdapter<String>) av.getAdapter();
			// ArrayAdapter.getPosition compares with equals, so a list value must match an item
			// exactly, case included, after trimming.
			return aa.getPosition(text.toString().trim()) != -1;
		}

		@Override
		public CharSequence fixText(CharSequence invalidText)
		{
			m_alert.showToast(getString(R.string.alert_emsg32));
			// Any text that fails isValid is replaced by an empty string, so a typed value not in
			// the list is cleared rather than kept.
			return "";
		}
	};

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// msg.obj must be a Bundle, which is passed to dialog id 0.
					showDialog(0, (Bundle) msg.obj);
					break;
				case 1:
					Toast.makeText(CustomerForm.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					try {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// Finger images go under KYC_Onboard/images/<m_strInstanceId>, so the
						// instance id must be set before a capture is saved.
						File Dir = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}
						File file1 = new File(Dir, m_strImageField+ ".jpeg");
						if (file1.exists()) {
							// Existing files for this field are deleted first, so each capture
							// replaces the previous one.
							file1.delete();
						}
						FileOutputStream outStream = new FileOutputStream(file1.getAbsolutePath());
						// msg.obj must be a Bitmap; it is saved as JPEG at quality 100 before the
						// WSQ copy is made from it.
						m_fingerbitmap = (Bitmap) msg.obj;
						m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();

						if (m_fingerbitmap != null)
						{
							NImage image = NImage.fromBitmap(m_fingerbitmap);
							WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image);
							float bitrate = (float) Float.parseFloat("8");
							info.setBitRate(bitrate);
							File fileWsqImage = new File(Dir, m_strImageField + ".wsq");
							if (fileWsqImage.exists()) {
								fileWsqImage.delete();
							}
							image.save(fileWsqImage.getAbsolutePath(), info);

							// The biometric task starts only after the WSQ file has been written,
							// and receives its absolute path.
							new BiometricTask().execute(fileWsqImage.getAbsolutePath());

						}

					} catch (Exception ex) {
						ex.printStackTrace();
						CaughtException(ex);

					}
					break;

				case 3:
					String obj[] = (String[]) msg.obj;
				    break;

				case 7:
					String[] info = (String[]) msg.obj;
					// msg.obj must be a String array holding the title at index 0 and the message
					// at index 1; mProgressDialog must already exist.
					mProgressDialog.setTitle(info[0]);
					mProgressDialog.setMessage(info[1]);
					mProgressDialog.show();
					break;

				case 8:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				case 10:
					showFingerprintImage();
					break;

				default:
					break;
			}
		}
	};

	// event handlers

	private final Handler m_fEvent = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200:
				{
					// The capture dialog is closed only after the bitmap has been handed to
					// ShowFingerBitmap.
					ShowFingerBitmap((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
					break;
				}
				case 101: {
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}

				case 201: {
					if (mGProgressDialog != null && mGProgressDialog.isShowing()) {
						mGProgressDialog.cancel();
					}
					// A new non-cancelable dialog is created for every capture, replacing the
					// reference to any earlier one.
					mProgressDialog = new ProgressDialog(CustomerForm.this);
					mProgressDialog.setTitle("Place finger on scanner...");
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					try {
						final Handler handler = new Handler();
						// The Handler is created on the thread running handleMessage, so GET_IMAGE
						// runs on that thread's looper 5000 ms after the prompt is shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								GET_IMAGE();
							}
						}, 5000);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}



			}
		}
	};

	private ProgressDialog mProgressDialog = null;

	private final Handler m_fpsdkHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler hander = new Handler(){
		public void handleMessage(Message msg){

			switch (msg.what)
			{
				// MESSAGE_BOX and PRINTER_MESSAGE_BOX both expect a String in msg.obj.
				case MESSAGE_BOX:
					String str = (String)msg.obj;
					showdialog(str);
					break;
				case PRINTER_MESSAGE_BOX:
					String str2 = (String)msg.obj;
					showPrinterdialog(str2);
					break;
				default : break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){

			switch (msg.what)
			{
				case 1:
					Toast.makeText(CustomerForm.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default : break;
			}
		}
	};

	boolean m_bGemalto_PowerOn = false;

}
