package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.garvilia.FutronicScan;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ChecksumMD5;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.samples.licensing.LicensingManager;
import com.jalbenia.fp.FingerprintScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Activity that collects a customer form, captures a fingerprint from the configured reader and
 * saves the entries as Data.xml under KYC_Onboard/images/<instance id>, plus a job row in the
 * local database.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {
	ProgressDialog mGProgressDialog;
	private ProgressDialog mProgressDialog;
	List<String> m_lstFPImages;
	int m_nFrom = 0;
	Boolean m_bfromSave = false;
	DBHandler m_dbHandler;
	/**
	 * Values are either a form View or a plain String. Insertion order is kept, so properties are
	 * written to Data.xml in the order the fields were added.
	 */
	LinkedHashMap<String, Object> m_hmForm;
	HashMap<String, String> m_hshValues;
	AlertClass m_alert;
	HashMap<String, String> m_hshImageSize;
	AppSettings m_appSettings;
	/**
	 * Maps an image field name to its file path. The value may be null or the literal text "null"
	 * when nothing was captured.
	 */
	Hashtable<String, String> m_htImages;
	private FingerprintScanner mScanner;
	ImageView m_ivFingerPrint;
	List<String> m_strlstImageFields;
	/**
	 * When false, a capture request first opens the BCX or Bio-Rugged TCS2 reader. When true, it
	 * goes straight to taking the image.
	 */
	boolean m_bGemalto_PowerOn;
	String m_strInstanceId;
	String m_strCreated_Date;
	String m_strStartDate;
	String m_strUserId;
	String m_strMessageId;
	String m_strSubscriberType;
	String m_strSegmentName;
	String m_strIMSINumber;
	String m_strIMEINumber;
	String m_strGSMNumber;
	String m_strOccupationName;
	String m_strAccountId;
	String m_strTemplatePropertyName;
	String m_strImageField = "";
	String m_strStage = "";
	String m_strInterafaceVersion;
	private String strLatitude;
	private String strLongitude;
	private String strOTPMobileNo;
	private String strBypassReason;
	
	/**
	 * Starts a fingerprint capture for "customer_thumb" using the reader named in the
	 * BIOMETRIC_DEVICE setting. Nothing happens without an instance id or mounted external
	 * storage; only the missing id is reported to the user.
	 */
	private void customerFingerPrint(ImageView imageView) {
		try {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					m_strInstanceId, "customerFingerPrint", "called");
			m_ivFingerPrint = imageView;
			if (!(m_strInstanceId.equals(""))) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// Set before branching because the Futronic and default branches build the
					// output file name from it, and the audit entry below records it.
					m_strImageField = "customer_thumb";
						// Getting Device Type from Preference
						String strDevice = m_appSettings
								.getAppSetting("BIOMETRIC_DEVICE");
						if (strDevice.equalsIgnoreCase("BCX")) {
							if (!m_bGemalto_PowerOn) {
								if (m_appSettings.getAppSetting(
										"BIOMETRIC_DEVICE").equalsIgnoreCase(
										"BCX")) {
									mScanner = FingerprintScanner.getInstance();
									openDevice();
								}
							} else {
								showFingerprintImage();
							}
						} else if (strDevice
								.equalsIgnoreCase("Bio-Rugged TCS2")) {
							if (!m_bGemalto_PowerOn) {
								// The device is opened on a worker thread while a dialog that
								// cannot be cancelled blocks the screen.
								mGProgressDialog = new ProgressDialog(this);
								mGProgressDialog
										.setTitle("Power on Fingerprint Device...");
								mGProgressDialog.setCancelable(false);
								mGProgressDialog.show();
								Runnable r = new Runnable() {
									@Override
									public void run() {
										OPEN_DEVICE();
									}
								};
								Thread s = new Thread(r);
								s.start();
							} else {
								mProgressDialog = new ProgressDialog(this);
								mProgressDialog
										.setTitle("Place finger on scanner...");
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								try {
									// The Handler is bound to the calling thread's looper, so
									// GET_IMAGE runs there after a 5000 ms (5 s) delay, giving the
									// user time to place a finger.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											GET_IMAGE();
										}
									}, 5000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (strDevice
								.equalsIgnoreCase("Biowolf MB05")) {
							LaunchAppNigeria();
						} else if (strDevice.equalsIgnoreCase("Evolute")) {
							startEvoluteFingerprint();
						} else if (strDevice.equalsIgnoreCase("Futronic")) {
							File Dir = new File(
									Environment.getExternalStorageDirectory(),
									"KYC_Onboard/images/" + m_strInstanceId);
							if (!Dir.exists() && !Dir.mkdirs()) {
							}
							Intent intent = new Intent(this, FutronicScan.class);
							intent.putExtra("FilePath",
									new File(Dir, m_strImageField + ".jpeg")
											.getAbsolutePath());
							// Futronic and the default scanner both use request code 50, so the
							// result handler receives the same code from either.
							startActivityForResult(intent, 50);
						} else {
							File Dir = new File(
									Environment.getExternalStorageDirectory(),
									"KYC_Onboard/images/" + m_strInstanceId);
							if (!Dir.exists() && !Dir.mkdirs()) {
							}
							File bmpPath = new File(
									Environment.getExternalStorageDirectory()
											+ "/Android/.Technocrat/finger.bmp");
							File wsqPath = new File(
									Environment.getExternalStorageDirectory()
											+ "/Android/.Technocrat/finger.wsq");
							try {
								// Earlier finger.bmp and finger.wsq files are removed before a new
								// scan is launched.
								if (bmpPath.exists()) {
									bmpPath.delete();
								}
								if (wsqPath.exists()) {
									wsqPath.delete();
								}
							} catch (Exception e) {
								CaughtException(e);
							}
							Intent intent = new Intent(this,
									EnrollFingerFromScanner.class);
							intent.putExtra("FilePath",
									new File(Dir, m_strImageField + ".jpeg")
											.getAbsolutePath());
							startActivityForResult(intent, 50);
						}
					
					// Logged for every device branch, including those whose capture finishes later
					// on another thread or in another activity.
					AuditLog.AuditLogWriter(m_appSettings
							.getAppSetting("userName"), m_strInstanceId,
							"Clicked Finger Print", m_strImageField);
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.toast_simnumbr1) + " "
								+ m_strTemplatePropertyName + " field",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			CaughtException(e);
		}
	}


	@SuppressLint("HandlerLeak")
	Handler handler;


	/**
	 * Function for Updating DB at local with details and file details.
	 */
	private boolean saveDataToDB(boolean bFromKeyDown) {
		// Writes every form value, then the session fields, as
		// IndexTemplate/Properties/(PropertyName, PropertyValue) entries in Data.xml. A job row is
		// created only when m_nFrom is 1, 5 or 7. The return value is always false; the outcome
		// reaches the user as an alert or a toast.
		try {
			// Set on entry, so it stays true even when the save later fails.
			m_bfromSave = true;
			if (!m_strInstanceId.equals("")) {
				String strName = "";
				String strValue = null;
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder documentBuilder = documentFactory
						.newDocumentBuilder();
				Document document = documentBuilder.newDocument();
				Element root = document.createElement("IndexTemplate");
				document.appendChild(root);
				String strImages = "";
				Boolean bRet = false;
				ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
				File filePath = new File(
						Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				// These entries come first, in HashMap iteration order, which is unspecified.
				if (m_hshValues != null && m_hshValues.size() > 0) {
					try {
						Iterator<String> itr = m_hshValues.keySet().iterator();
						while (itr.hasNext()) {
							String strHashKey = itr.next();
							String strHashValue = m_hshValues.get(strHashKey);
							Element EProperty = document
									.createElement("Properties");
							root.appendChild(EProperty);
							Element EPropertyName = document
									.createElement("PropertyName");
							EPropertyName.appendChild(document
									.createTextNode(strHashKey));
							EProperty.appendChild(EPropertyName);
							Element EPropertyValue = document
									.createElement("PropertyValue");
							EPropertyValue.appendChild(document
									.createTextNode(strHashValue));
							EProperty.appendChild(EPropertyValue);
						}
					} catch (Exception e) {
						CaughtException(e);
					}
				}
				Iterator<String> hashIterator = m_hmForm.keySet().iterator();
				while (hashIterator.hasNext()) {
					try {
						strName = hashIterator.next();
						Object obj = m_hmForm.get(strName);
						if (obj instanceof View) {
							View item = (View) obj;
							// The order of these checks matters. AutoCompleteTextView extends
							// EditText, and EditText and CheckBox both extend TextView. A TextView
							// check placed earlier would send them all down the date branch.
							if (item instanceof AutoCompleteTextView) {
								AutoCompleteTextView field = (AutoCompleteTextView) item;
								strValue = field.getText().toString();
								if (strName.toLowerCase().equalsIgnoreCase(
										"gender")) {
									// Any text other than "male", including an empty field, is
									// saved as "Female".
									if (strValue.toLowerCase()
											.equalsIgnoreCase("male")) {
										strValue = "Male";
									} else {
										strValue = "Female";
									}
								}
							} else if (item instanceof EditText) {
								EditText field = (EditText) item;
								strValue = field.getText().toString();
							} else if (item instanceof CheckBox) {
								CheckBox field = (CheckBox) item;
								if (field.isChecked()) {
									strValue = "true";
								} else {
									strValue = "false";
								}
							} else if (item instanceof TextView) {
								TextView field = (TextView) item;
								strValue = field.getText().toString();
								// "YYYY-MM-DD" is the unset placeholder and is saved as an empty
								// value.
								if (strValue.equalsIgnoreCase("YYYY-MM-DD")) {
									strValue = "";
								} else {
									strValue = GetDate(strValue);
								}
							} else if (item instanceof ImageView) {
								String strType;
								// Type is "2" for names listed in m_lstFPImages and "1" for all
								// other images.
								if (!m_lstFPImages.contains(strName)) {
									strType = "1";
								} else {
									strType = "2";
								}
								strValue = m_htImages.get(strName);
								String strChecksum = "";
								// A checksum is computed only for a real path, not for null or the
								// literal "null".
								if (strValue != null
										&& !strValue.equals("null")) {
									File file = new File(strValue);
									strChecksum = ObjCalculateChecksum
											.Filechecksum(file);
								}
								String strImageSize = null;
								if (!m_strlstImageFields.contains(strName)) {
									strImageSize = m_hshImageSize.get(strName);
								}
								// Images get no Properties entry. Instead they are appended as
								// name~path~size~checksum~type|. For example, a fingerprint field
								// with no stored size becomes "name~/path/x.jpeg~null~<md5>~2|".
								strImages += strName + "~" + strValue + "~"
										+ strImageSize + "~" + strChecksum + "~"
										+ strType + "|";
								// Skips the Properties entry written below for this field.
								continue;
							}
						} else if (obj instanceof String) {
							strValue = (String) obj;
						}
						// These values are captured for the job row and the SUBSCRIBER_TYPE
						// property, so those must be built after this loop.
						if (strName.equalsIgnoreCase("subscriber_type")) {
							m_strSubscriberType = strValue;
						} else if (strName.equalsIgnoreCase("imsi_number")) {
							m_strIMSINumber = strValue;
						} else if (strName.equalsIgnoreCase("imei_number")) {
							m_strIMEINumber = strValue;
						} else if (strName.equalsIgnoreCase("gsm_number")) {
							m_strGSMNumber = strValue;
						} else if (strName.equalsIgnoreCase("occupation_name")) {
							m_strOccupationName = strValue;
						}else if (strName.equalsIgnoreCase("segment_name")) {
							m_strSegmentName = strValue;
						}
					} catch (Exception e) {
						// A failure while reading one field is only logged. Its property is still
						// written with the value read so far, or null if none was read.
						Log.e("ERROR", e.toString());
						e.printStackTrace();
						CaughtException(e);
					}
					Element EProperty = document.createElement("Properties");
					root.appendChild(EProperty);
					Element EPropertyName = document
							.createElement("PropertyName");
					EPropertyName.appendChild(document
							.createTextNode(strName));
					EProperty.appendChild(EPropertyName);
					Element EPropertyValue = document
							.createElement("PropertyValue");
					EPropertyValue.appendChild(document
							.createTextNode(strValue));
					EProperty.appendChild(EPropertyValue);
					// Reset so that a field whose object is neither a View nor a String does not
					// inherit the previous field's value.
					strValue = null;
				}
				// Storing Created Date and Time
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
				m_strCreated_Date = dateFormat1.format(Calendar.getInstance()
						.getTime());
				Element EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				Element EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document
						.createTextNode("Created_Date"));
				EProperty.appendChild(EPropertyName);
				Element EPropertyValue = document
						.createElement("PropertyValue");
				EPropertyValue.appendChild(document
						.createTextNode(m_strCreated_Date));
				EProperty.appendChild(EPropertyValue);
				
				//Saving App Version in XML
				String strAppVersion = 	String.valueOf(Float.valueOf(getPackageManager().getPackageInfo(getPackageName(), 1).versionName));
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strAppVersion));
				EProperty.appendChild(EPropertyValue);
			//saving MESSAGE ID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
				EProperty.appendChild(EPropertyValue);
				//saving start time
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
				EProperty.appendChild(EPropertyValue);
				//saving latitude
				
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("latitude"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strLatitude));
				EProperty.appendChild(EPropertyValue);
				
				//saving longitude
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("longitude"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strLongitude));
				EProperty.appendChild(EPropertyValue);
				//saving MSISDN OTP
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
				EProperty.appendChild(EPropertyValue);
				//saving Bypass reason
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("bypass_reason"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(strBypassReason));
				EProperty.appendChild(EPropertyValue);
				
				//saving OTP User
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("UserName"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
				EProperty.appendChild(EPropertyValue);
				
				//saving Bypass OTP
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("OTPByPass"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
				EProperty.appendChild(EPropertyValue);
				//Save STAGE
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("STAGE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStage));
				EProperty.appendChild(EPropertyValue);
				//save UserID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("USER_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strUserId));
				EProperty.appendChild(EPropertyValue);
				//saving MESSAGE ID
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
				EProperty.appendChild(EPropertyValue);
				//saving Start_DATE
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("START_DATE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
				EProperty.appendChild(EPropertyValue);
				//saving Subscriber type
				EProperty = document.createElement("Properties");
				root.appendChild(EProperty);
				EPropertyName = document.createElement("PropertyName");
				EPropertyName.appendChild(document.createTextNode("SUBSCRIBER_TYPE"));
				EProperty.appendChild(EPropertyName);
				EPropertyValue = document.createElement("PropertyValue");
				EPropertyValue.appendChild(document.createTextNode(m_strSubscriberType));
				EProperty.appendChild(EPropertyValue);
				// A failed mkdirs is only logged; the write below is still attempted.
				if (!filePath.exists()) {
					if (!filePath.mkdirs()) {
						Log.e("App", "failed to create directory");
					}
				}
				// Writing Index xml to location
				File fileNewFile = new File(filePath, "Data.xml");
				Write_To_Disc(document, fileNewFile);
				// For any other m_nFrom value, Data.xml is written but bRet stays false, so the
				// save-failure toast is shown.
				if ((m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7)) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("INSTANCE_ID", m_strInstanceId);
					hshMap.put("MESSAGE_ID", m_strMessageId);
					hshMap.put("ACCOUNT_ID", m_strAccountId);
					hshMap.put("SUBSCRIBER_TYPE", m_strSubscriberType);
					hshMap.put("START_DATE", m_strStartDate);
					hshMap.put("SEGMENT_NAME", m_strSegmentName);
					hshMap.put("IMSI_NUMBER", m_strIMSINumber);
					hshMap.put("IMEI_NUMBER", m_strIMEINumber);
					hshMap.put("GSM_NUMBER", m_strGSMNumber);
					// Inserting Details to job table
					bRet = m_dbHandler.SaveJob(hshMap, "0",
							m_appSettings.getAppSetting("userName"),
							m_strInterafaceVersion, m_strCreated_Date, "0", "Processing",
							m_strStage, (System.currentTimeMillis()) + "");
				}
				if (bRet) {
					// The uploaded-jobs entry and the yes/no alert follow only after the job row
					// was inserted successfully.
					m_dbHandler.UpdateInitJob(m_strInstanceId, 1);
					// Inserting Details to Uploaded_jobs table
					m_dbHandler.SaveUploadedJobs(m_strInstanceId, m_strUserId,
							"0", "Saved", m_strCreated_Date,
							"Saved successfully");
					showAlert(getString(R.string.common_alert_etitle2),
							getString(R.string.alert_emsg34),
							getString(R.string.common_yes),
							getString(R.string.common_no));
				} else {
					m_alert.showToast(getString(R.string.toast_savefail));
				}
			} else {
				// Reached when there is no instance id. Nothing is written in that case.
				m_alert.AppAlert("Error", getString(R.string.error_mobileno),
						"1");
			}
		} catch (Exception e) {
			CaughtException(e);
		}
		return false;
	}
}
