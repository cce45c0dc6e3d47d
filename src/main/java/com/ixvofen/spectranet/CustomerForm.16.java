package com.ixvofen.spectranet;
import android.app.Activity;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ChecksumMD5;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Customer entry screen: validates the form, saves it as Data.xml under the instance's image
 * folder, records the job in the local database and requests drop-down values from the server.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {
	LinkedHashMap<String, Object> m_ValidationMap;
	AlertClass m_alert;
	AppSettings m_appSettings;
	DBHandler m_dbHandler;
	LinkedHashMap<String, Object> m_hmForm;
	HashMap<String, String> m_hshImageSize;
	HashMap<String, String> m_hshValues;
	Hashtable<String, String> m_htImages;
	List<String> m_lstFPImages;
	List<String> m_strlstImageFields;
	int m_nFrom = 0;
	String m_strStage = "";
	Boolean m_bfromSave = false;
	String m_strCreated_Date;
	String m_strInstanceId;
	String m_strAccountId;
	String m_strUserId;
	String m_strGSMNumber;
	String m_strIMSINumber;
	String m_strIMEINumber;
	String m_strOccupationName;
	String m_strMessageId;
	String m_strStartDate;
	String m_strSegmentName;
	String m_strSubscriberType;
	String m_strInterafaceVersion;
	String m_strSelectedRASId;
	String m_strSelectedCASId;
	String m_strSelectedAutoField;
	private String strLatitude;
	private String strLongitude;
	private String strOTPMobileNo;
	private String strBypassReason;
	View.OnFocusChangeListener focusListenerInstance;

	/**
	 * Runs only when ValidateForm passes, and returns false on every path; the outcome is reported
	 * through an alert or toast instead.
	 */
	public boolean saveAsDraft1(boolean bFromKeyDown) {
		try {
			if (ValidateForm()) {
				m_bfromSave = true;
				// An empty instance id writes nothing and shows the mobile number error; a null id
				// throws and lands in the outer catch.
				if (!m_strInstanceId.equals("")) {
					String strName = "";
					String strValue = null;
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
					Document document = documentBuilder.newDocument();
					Element root = document.createElement("IndexTemplate");
					document.appendChild(root);
					String strImages = "";
					Boolean bRet = false;

					ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
					File filePath = new File(Environment.getExternalStorageDirectory(),
					                         "KYC_Onboard/images/" + m_strInstanceId);

					// These extra values are written before the form fields, so a key present in
					// both maps gives two Properties elements.
					if (m_hshValues != null && m_hshValues.size() > 0) {
						try {
							Iterator<String> itr = m_hshValues.keySet().iterator();
							while (itr.hasNext()) {

								String strHashKey = itr.next();
								String strHashValue = m_hshValues.get(strHashKey);
								Element EProperty = document.createElement("Properties");
								root.appendChild(EProperty);
								Element EPropertyName = document.createElement("PropertyName");
								EPropertyName.appendChild(document.createTextNode(strHashKey));
								EProperty.appendChild(EPropertyName);

								Element EPropertyValue = document.createElement("PropertyValue");
								EPropertyValue.appendChild(document.createTextNode(strHashValue));
								EProperty.appendChild(EPropertyValue);

							}
						} catch (Exception e) {
							CaughtException(e);
						}
					}
					// Each entry gives one Properties element in the map's insertion order, except
					// image fields, which go into strImages.
					Iterator<String> hashIterator = m_hmForm.keySet().iterator();
					while (hashIterator.hasNext()) {
						try {
							strName = hashIterator.next();
							Object obj = m_hmForm.get(strName);

							if (obj instanceof View) {
								View item = (View) obj;
								// Order matters: AutoCompleteTextView and CheckBox are both
								// TextView subclasses and AutoCompleteTextView is an EditText, so
								// the specific types must be tested before TextView or they would
								// be read as dates.
								if (item instanceof AutoCompleteTextView) {
									AutoCompleteTextView field = (AutoCompleteTextView) item;
									strValue = field.getText().toString();
									// Any gender value other than "male", including an empty one,
									// is saved as "Female".
									if (strName.toLowerCase().equalsIgnoreCase("gender"))
									{
										if (strValue.toLowerCase().equalsIgnoreCase(
												"male"))
											strValue = "Male";
										else
											strValue = "Female";

									}
								} else if (item instanceof EditText) {
									EditText field = (EditText) item;
									strValue = field.getText().toString();

								} else if (item instanceof CheckBox) {
									CheckBox field = (CheckBox) item;
									if (field.isChecked())
										strValue = "true";
									else
										strValue = "false";

								} else if (item instanceof TextView) {
									TextView field = (TextView) item;
									strValue = field.getText().toString();

									// A plain TextView holds a date; the placeholder "YYYY-MM-DD"
									// means no date was picked and is saved as empty.
									if (strValue.equalsIgnoreCase("YYYY-MM-DD"))
										strValue = "";
									else
										strValue = GetDate(strValue);

								} else if (item instanceof ImageView) {

									// Names listed in m_lstFPImages are tagged type "2", all other
									// images "1".
									String strType = "1";
									if (!m_lstFPImages.contains(strName)) {
										strType = "1";
									} else {
										strType = "2";
									}
									strValue = m_htImages.get(strName);
									String strChecksum = "";
									// The literal text "null" is treated like a missing path, so
									// no checksum is computed.
									if (strValue != null && !strValue.equals("null")) {
										File file = new File(strValue);
										strChecksum = ObjCalculateChecksum.Filechecksum(file);
									}
									String strImageSize = null;
									// Fields in m_strlstImageFields get no size, and null parts
									// show up as the text "null", e.g. "photo~/a/b.jpg~null~~1|"
									// for a size-less, checksum-less image.
									if (!m_strlstImageFields.contains(strName)) {
										strImageSize = m_hshImageSize.get(strName);
									}
									strImages = strImages + strName + "~" + strValue + "~" + strImageSize + "~"
											+ strChecksum + "~" + strType + "|";
									// Image fields skip the Properties element and the value
									// capture below.
									continue;
								}
							} else if (obj instanceof String) {
								strValue = (String) obj;
							}

							// These values are kept for the job record built after Data.xml is
							// written.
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
							} else if (strName.equalsIgnoreCase("segment_name")) {
								m_strSegmentName = strValue;
							}
						} catch (Exception e) {
							Log.e("ERROR", e.toString());
							e.printStackTrace();
							CaughtException(e);
						}
						// Written even when the block above threw, with whatever strValue held at
						// that point, or null.
						Element EProperty = document.createElement("Properties");
						root.appendChild(EProperty);

						Element EPropertyName = document.createElement("PropertyName");
						EPropertyName.appendChild(document.createTextNode(strName));
						EProperty.appendChild(EPropertyName);

						Element EPropertyValue = document.createElement("PropertyValue");
						EPropertyValue.appendChild(document.createTextNode(strValue));
						EProperty.appendChild(EPropertyValue);
						// Reset so an entry that is neither a View nor a String does not inherit
						// the previous field's value.
						strValue = null;
					}

					// Locale.ENGLISH keeps ASCII digits whatever the device locale; the same
					// string goes into the XML and both job records.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
					m_strCreated_Date = dateFormat.format(Calendar.getInstance().getTime());
					// Created_Date
					Element EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					Element EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("Created_Date"));
					EProperty.appendChild(EPropertyName);

					Element EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strCreated_Date));
					EProperty.appendChild(EPropertyValue);
					// Application download version
					float fAppVersion = Float.valueOf(getPackageManager().getPackageInfo(getPackageName(),
					                                                                     1).versionName);

					// The version name goes through float, so "1.10" is stored as "1.1", and a
					// name such as "1.2.3" throws, aborting the save before anything is written.
					String strAppVersion = String.valueOf(fAppVersion);
					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strAppVersion));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
					EProperty.appendChild(EPropertyValue);


					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("latitude"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strLatitude));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("longitude"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strLongitude));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("bypass_reason"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(strBypassReason));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("UserName"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
					EProperty.appendChild(EPropertyValue);

					EProperty = document.createElement("Properties");
					root.appendChild(EProperty);

					EPropertyName = document.createElement("PropertyName");
					EPropertyName.appendChild(document.createTextNode("OTPByPass"));
					EProperty.appendChild(EPropertyName);

					EPropertyValue = document.createElement("PropertyValue");
					EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
					EProperty.appendChild(EPropertyValue);

					// A failed mkdirs is only logged; the write below then fails inside
					// Write_To_Disc, which swallows the error, so the job is still recorded.
					if (!filePath.exists()) {
						if (!filePath.mkdirs()) {
							Log.e("App", "failed to create directory");
						}
					}
					File fileNewFile = new File(filePath, "Data.xml");
					Write_To_Disc(document, fileNewFile);

					// Only these m_nFrom values store a job; for any other value, including the
					// default 0, bRet stays false and the save-failed toast is shown even though
					// Data.xml was written.
					if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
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
						bRet = m_dbHandler.SaveJob(hshMap, "0", m_appSettings.getAppSetting("userName"),
						                           m_strInterafaceVersion, m_strCreated_Date, "0",
						                           "Processing", m_strStage, "" + System.currentTimeMillis());
					}

					// On success the init job is flagged 1 and a "Saved" upload entry is added
					// before the yes/no alert.
					if (bRet) {
						m_dbHandler.UpdateInitJob(m_strInstanceId, 1);
						m_dbHandler.SaveUploadedJobs(m_strInstanceId, m_strUserId, "0", "Saved", m_strCreated_Date,
						                             "Saved successfully");

						showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg34),
						          getString(R.string.common_yes), getString(R.string.common_no));

					} else {
						m_alert.showToast(getString(R.string.toast_savefail));

					}
				} else {
					m_alert.AppAlert("Error", getString(R.string.error_mobileno), "1");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return false;
	}

	/**
	 * Writes the string with the platform default charset and replaces any existing file.
	 */
	public void Write_To_Disc(String strdata, File filepath) {
		try {

			FileOutputStream out = new FileOutputStream(filepath.getAbsoluteFile());
			byte[] nbyte = strdata.getBytes();
			out.write(nbyte, 0, nbyte.length);
			out.close();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}

	}

	/**
	 * Serialises the DOM with the default transformer settings; errors are logged and reported,
	 * not rethrown, so the caller cannot tell a failed write.
	 */
	public void Write_To_Disc(Document document, File filepath) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);

			FileOutputStream out = new FileOutputStream(filepath.getAbsolutePath());
			try {
				StreamResult streamResult = new StreamResult(out);
				transformer.transform(domSource, streamResult);
			} finally {
				// Closed in finally so a failed transform does not leave the file handle open.
				out.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
	}

	// Runs the focus validation on every view and moves the cursor to the field in error
	public void MandatoryFieldsChecking() {
		Iterator<String> hashIterator = m_ValidationMap.keySet().iterator();
		while (hashIterator.hasNext()) {
			try {
				String strName = hashIterator.next();
				Object obj = m_ValidationMap.get(strName);
				if (obj instanceof View) {
					View item = (View) obj;
					// Passing hasFocus false makes each field's focus listener run as if the user
					// had just left it, which triggers its validation.
					focusListenerInstance.onFocusChange(item, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}
		// Done after every field is checked so the cursor lands on an error found in any of them.
		setCursor_ToErrorField();

	}

	/**
	 * The request is chosen from m_strSelectedAutoField, which must already be set; an unlisted
	 * field sends an empty request.
	 */
	public void CallAutoValues(String strName) {
		if (NetWorkStatus.getNetWorkStatus()) {
			try {
				String[] strArr;
				String strRequest = "";
				if (m_strSelectedAutoField.equalsIgnoreCase("nationality")) {
					strRequest = "{'QueryId':'WF_SELECT_NATIONALITIES', 'DD_CODE':'','TARGET_OBJ':'nationality', 'TARGET_VAL':'SAUDI ARABIA'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country")) {
					strRequest = "{'QueryId':'WF_SELECT_COUNTRIES', 'DD_CODE':'','TARGET_OBJ':'passport_issuing_country', 'TARGET_VAL':'EBONYI'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'residential_address_state', 'TARGET_VAL':'EBONYI', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga")) {
					// The LGA lookup sends the selected residential state id as DD_CODE, so a
					// state has to be chosen first.
					strRequest = "{'QueryId':'WF_SELECT_LGAS', 'DD_CODE':\'" + m_strSelectedRASId + "\',\'TARGET_OBJ':'residential_address_lga', 'TARGET_VAL':'ABAKALIKI'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("state_of_origin")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'state_of_origin', 'TARGET_VAL':'', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'company_address_state', 'TARGET_VAL':'', TYPE:'COMPANY'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_lga")) {
					// Same rule for the company address, using the selected company state id.
					strRequest = "{'QueryId':'WF_SELECT_LGAS', 'DD_CODE':\'" + m_strSelectedCASId + "\',\'TARGET_OBJ':'company_address_lga', 'TARGET_VAL':''}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_city")) {
					strRequest = "{'QueryId':'WF_SELECT_CITIES', 'DD_CODE':'','TARGET_OBJ':'residential_address_city', 'TARGET_VAL':''}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_city")) {
					strRequest = "{'QueryId':'WF_SELECT_CITIES', 'DD_CODE':'','TARGET_OBJ':'company_address_city', 'TARGET_VAL':''}";
				}
				strArr = new String[] {"22", m_appSettings.getAppSetting("OnboardURL")
						+ "/fetchDropDownData.do?reqData=", strRequest};
				// The audit log gets the full URL including the request text.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"CustomerForm","CallAutoValues","URL : "+strArr[1]+strArr[2]);
				setupTask(strArr);

			} catch (Exception e) {
				CaughtException(e);
			}
		} else {
			// Nothing is requested while offline.
			m_alert.showToast("Network Failure, Check Internet Connection");
		}

	}

	/**
	 * Unlike CallAutoValues, this sets m_strSelectedAutoField from strName itself and knows only
	 * three fields; any other name sends an empty request.
	 */
	public void CallAutoValuesForReject(String strName) {
		if (NetWorkStatus.getNetWorkStatus()) {
			try {
				m_strSelectedAutoField = strName;
				String[] strArr;
				String strRequest = "";
				if (m_strSelectedAutoField.equalsIgnoreCase("nationality")) {
					strRequest = "{'QueryId':'WF_SELECT_NATIONALITIES', 'DD_CODE':'','TARGET_OBJ':'nationality', 'TARGET_VAL':'SAUDI ARABIA'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("residential_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'residential_address_state', 'TARGET_VAL':'EBONYI', TYPE:'RESIDENTIAL'}";
				} else if (m_strSelectedAutoField.equalsIgnoreCase("company_address_state")) {
					strRequest = "{'QueryId':'WF_SELECT_STATES', 'DD_CODE':'','TARGET_OBJ':'company_address_state', 'TARGET_VAL':'', TYPE:'COMPANY'}";
				}
				strArr = new String[] {"24", m_appSettings.getAppSetting("OnboardURL")
						+ "/fetchDropDownData.do?reqData=", strRequest};
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),"CustomerForm","CallAutoValues","URL : "+strArr[1]+strArr[2]);
				setupTask(strArr);

			} catch (Exception e) {
				CaughtException(e);
			}
		} else {
			m_alert.showToast("Network Failure, Check Internet Connection");
		}

	}
	/**
	 * Parses yyyy-MM-dd and compares it with the device's current day; an unparseable string
	 * returns false.
	 */
	public boolean istoday(String strdate)
	{
	    boolean btoday = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format.parse(strdate);
			btoday = DateUtils.isToday(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}

		return btoday;
	}

}
