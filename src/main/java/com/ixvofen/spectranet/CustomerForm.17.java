package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.CRSAuthenticate;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFormat;
import com.pelnenor.images.WSQInfo;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerForm extends Activity implements
		ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {
	
	public void CheckCafID(String strSimNumber) {
		JSONArray ParentArray = new JSONArray();
		JSONObject Parentobject = new JSONObject();
		JSONObject reqinput = new JSONObject();

		String strRequest = null;

		try {

			Parentobject.put("name", "");
			Parentobject.put("url", "89011");
			Parentobject.put("UIID", "1234");
			Parentobject.put("orgID", "");
			Parentobject.put("input", "");

			reqinput.put(m_hshFormFields.get(m_strProperty_Name),
					m_strInstanceId);
			reqinput.put("UNAME", m_appSettings.getAppSetting("userName"));

			Parentobject.put("reqInput", reqinput);
			Parentobject.put("response", "");
			Parentobject.put("eletype", "");

			ParentArray.put(Parentobject);

			strRequest = ParentArray.toString();

			strRequest = new CRSAuthenticate().Encrypt(strRequest);
			strRequest = URLEncoder.encode("data", "UTF-8") + "="
					+ URLEncoder.encode(strRequest, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}

		String[] strArr = { "8", m_strURL, strRequest };
		setupTask(strArr);

	}

	AlertClass m_alert;
	String m_strURL;
	int m_nAge = 0;
	String m_strImageField = "";
	int m_nface = 0;
	String m_strProperty_Name = "";
	String m_strInstanceId;
	View m_viewLov;
	int m_ncurrentYr, m_nYear;
	Bitmap m_fingerbitmap;
	LinearLayout m_ScrollView;
	TableLayout m_TableLayout;
	ImageView m_ivFingerPrint;
	private String strLatitude;
	private String strLongitude;
	private static final String[] LICENSES = { "Biometrics.FingerExtraction",
			"Devices.FingerScanners", "Biometrics.FingerQualityAssessmentBase",
			"Images.WSQ" };
	private boolean ValidateInput() {
		focusListenerInstance.onFocusChange(m_viewLov, false);
		boolean b = ValidateForm();
		return b;
	}

	public boolean ValidateImages() {
		boolean blnReturn = true;
		if (m_lstMandatoryImages.size() > 0) {
			blnReturn = false;
			m_alert.showToast(getString(R.string.toast_image));
		}
		return blnReturn;
	}

	public boolean ValidateFormFields() {
		boolean blnReturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				m_alert.showToast(getString(R.string.toast_manditory));
				blnReturn = false;
			}
		}
		return blnReturn;
	}

	public boolean ValidateForm() {
		boolean blnReturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				m_alert.showToast(getString(R.string.toast_manditory));
				blnReturn = false;
			}
		}
		if (m_lstMandatoryImages.size() > 0) {
			blnReturn = false;
			m_alert.showToast(getString(R.string.toast_image));
		}
		return blnReturn;
	}

	public boolean validateAge(String strAge) {
		boolean bRet = false;
		int Age = m_ncurrentYr - m_nYear;
		if (strAge.length() != 0) {
			if (Age == Integer.parseInt(strAge))
				bRet = true;
		}
		return bRet;
	}

	public boolean validateDate(String strDate) {
		boolean bRet = false;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			Calendar c = Calendar.getInstance();
			Date givenDate = formatter.parse(strDate);
			c.add(Calendar.YEAR, -m_nAge);
			String strValDate = formatter.format(c.getTime());
			Date validDate = formatter.parse(strValDate);
			if (givenDate.before(validDate) || validDate.equals(givenDate)) {
				bRet = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return bRet;
	}

	LinkedHashMap<String, Object> m_ValidationMap;
	LinkedHashMap<String, String> m_hshFormFields;
	List<Integer> m_lstErrorFields; // Stores the id of the views which is empty
	Hashtable<String, String> m_htImages;
	AppSettings m_appSettings;
	List<String> m_strLstNewImages;
	View.OnFocusChangeListener focusListenerInstance;
	List<String> m_lstMandatoryImages;
	ImageView m_objImageView;
	File m_outFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		langSwitch();
		int nlength;
		double distance;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1010:
				if (data != null) {
					try {
						strLatitude = data.getStringExtra("LATITUDE");
						strLongitude = data.getStringExtra("LONGITUDE");
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								"CustomerForm", "OnActivityResult",
								strLatitude + "," + strLongitude);
					} catch (Exception e) {
						CaughtException(e);
					}
				}
				try {

					LicensingManager
							.getInstance()
							.obtain(CustomerForm.this, CustomerForm.this,
									Arrays.asList(LICENSES));
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
			case 1:
				try {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "Image Captured", "captured Image "
									+ m_strImageField);
					m_nface = 1;
					delFromGallery();

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
			case 12:
				try {
					String filemanagerstring;
					String filePath = null;
					Uri selectedImageUri = data.getData();

					if (selectedImageUri != null) {
						try {
							filemanagerstring = selectedImageUri.getPath();
							String selectedImagePath = getPath(selectedImageUri);

							if (selectedImagePath != null) {
								filePath = selectedImagePath;
							} else if (filemanagerstring != null) {
								filePath = filemanagerstring;
							} else {
								Toast.makeText(getApplicationContext(),
										"Unknown path", Toast.LENGTH_LONG)
										.show();
								Log.e("Bitmap", "Unknown path");
							}

							if (filePath != null) {
								m_outFile = new File(filePath);
								decodeFile(filePath);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Internal error", Toast.LENGTH_LONG).show();
							Log.e(e.getClass().getName(), e.getMessage(), e);
						}
					}
				}catch(Exception e){ Log.e("ERROR",e.toString());  e.printStackTrace(); CaughtException(e); }
				break;
			case 4:
				try {
					Bitmap bmp = BitmapFactory.decodeFile(m_outFile
							.getAbsolutePath());
					if (bmp != null) {
						setThumbnail(bmp);
					}
					String strImagePath = m_outFile.getAbsolutePath().replace(
							".jpeg", "");
					if (!m_strLstNewImages.contains(strImagePath)) {
						m_strLstNewImages.add(strImagePath);

					}
					m_htImages.put(m_strImageField, strImagePath + ".jpeg");
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					int nOptional = app_preferences.getInt(m_strImageField, 0);
					if (nOptional == 1) {
						m_lstMandatoryImages.remove(m_strImageField);
					}

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				break;
				
			default:
				break;
			}
		}
		if (resultCode == 7) {
			File Dir;
			Bitmap bitmap = null;
			File file;
			try {
				Dir = new File(Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				file = new File(Dir, m_strImageField + ".jpeg");
				if (file.exists()) {
					bitmap = decodeBitmapPath(file.getAbsolutePath(), 1000,
							1000);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} catch (Error err) {
				Log.e("ERROR", err.toString());
				err.printStackTrace();
			}
			try {
				if (bitmap != null) {
					distance = data.getExtras().getDouble("Distance");
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "OnActivityResult:Distance",
							distance + "");
					String strImagePath = Environment
							.getExternalStorageDirectory()
							+ "/KYC_Onboard/images/" + m_strInstanceId + "/"
							+ m_strImageField;
					m_htImages.put(m_strImageField, strImagePath + ".jpeg");
					if (!m_strLstNewImages.contains(strImagePath)) {
						m_strLstNewImages.add(strImagePath);

					}
					try {
						strImagePath = strImagePath + ".jpeg";
						if (bitmap != null) {
							setThumbnail(bitmap);
							if (m_lstMandatoryImages.contains(m_strImageField)) {
								m_lstMandatoryImages.remove(m_strImageField);
							}
						}
					} catch (Error err) {
						Log.e("ERROR", err.toString());
						Toast.makeText(getApplicationContext(),
								"Out of Memory", Toast.LENGTH_LONG).show();
						err.printStackTrace();
					} catch (Exception e) {
						Log.e("ERROR", e.toString());
						e.printStackTrace();
					}
				}
			} catch (Error err) {
				Log.e("ERROR", err.toString());
				err.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
			}
		}
		if (requestCode == 3) { // ESYS Scanner
			Bitmap bitmap;
			try {
				bitmap = null;
				FileOutputStream outStream;
				File bmpPath = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/temp/finger.bmp");
				if (bmpPath.exists()) {
					File wsqPath = new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/temp/finger.wsq");
					byte[] bmpByte = getBytesFromFile(bmpPath);
					byte[] wsqByte = getBytesFromFile(wsqPath);
					nlength = wsqByte.length;
					if (nlength > 0) {
						File Dir = new File(
								Environment.getExternalStorageDirectory(),
								"KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}
						File file = new File(Dir, m_strImageField + ".jpeg");
						if (file.exists()){ file.delete(); }

						outStream = new FileOutputStream(
								file.getAbsolutePath());
						outStream.write(bmpByte);
						outStream.flush();
						outStream.close();

						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }

						outStream = new FileOutputStream(fileWsqImage);
						outStream.write(wsqByte);
						outStream.close();
						bitmap = BitmapFactory.decodeByteArray(bmpByte, 0,
								bmpByte.length);
						if (bitmap != null) {

							SharedPreferences app1_preferences = PreferenceManager
									.getDefaultSharedPreferences(this);
							int nOptional1 = app1_preferences.getInt(
									m_strImageField, 0);
							if (nOptional1 == 1) {
								m_lstMandatoryImages.remove(m_strImageField);
							}

							String strImagePath1 = Environment
									.getExternalStorageDirectory()
									+ "/KYC_Onboard/images/"
									+ m_strInstanceId + "/" + m_strImageField;
							m_htImages.put(m_strImageField + "_wsq",
									strImagePath1 + ".wsq");
							m_htImages.put(m_strImageField, strImagePath1
									+ ".jpeg");
							if (!m_strLstNewImages.contains(strImagePath1)) {
								m_strLstNewImages.add(strImagePath1);
							}

							if (bitmap != null) {
								try {
									m_ivFingerPrint.setImageBitmap(bitmap);
									m_TableLayout.refreshDrawableState();
									m_ScrollView.refreshDrawableState();
								} catch (Error e) {
									Log.e("ERROR", e.toString());
									AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
											"Exception occurred in captureImpress_ESYS Method","Exception: "+e.toString());
									Toast.makeText(getApplicationContext(), "Out of Memory", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (Exception e) {
									Log.e("ERROR", e.toString());
									e.printStackTrace();
									CaughtException(e);
								}
							}
							
						}
					} else {
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}
				} else {
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Error e) {
				Log.e("ERROR", e.toString());
				m_alert.showToast("Out of Memory");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}
		if(requestCode == 10)
		{
			File bmpPath = new File(Environment.getExternalStorageDirectory()
					+ "/Android/.Technocrat/finger.bmp");
			File wsqPath = new File(Environment.getExternalStorageDirectory()
					+ "/Android/.Technocrat/finger.wsq");
			try
			{
				if(bmpPath.exists())
				{
					Getxml(bmpPath);
					byte[] wsqByte = getBytesFromFile(wsqPath);
					nlength = wsqByte.length;
					if (nlength > 0) {
						
						AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "OnActivityResult:Captured Finger print",m_strImageField);
						File Dir = new File(Environment.getExternalStorageDirectory(),
								"KYC_Onboard/images/" + m_strInstanceId);
						if (!Dir.exists()) {
							if (!Dir.mkdirs()) {
							}
						}

						File file = new File(Dir, m_strImageField + ".jpeg");
						if (file.exists()){ file.delete(); }

						FileOutputStream outStream = new FileOutputStream(
								file.getAbsolutePath());
						m_fingerbitmap = BitmapFactory.decodeFile(bmpPath
								.getAbsolutePath());
						m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
						outStream.flush();
						outStream.close();

						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }

						outStream = new FileOutputStream(fileWsqImage);
						outStream.write(wsqByte);
						outStream.close();
						new BiometricTask()
								.execute(fileWsqImage.getAbsolutePath());

					} else {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId,
								"Failed to Capure Finger print",
								m_strImageField);
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}

				} else {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"),
							m_strInstanceId, "Finger Image not Created",
							m_strImageField);
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Exception e) {
				CaughtException(e);
			}

		}
		
		if (resultCode == 50) {
			try {

				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"), m_strInstanceId,
						"OnActivityResult:Under Futronic and Secugen Finger print",
						m_strImageField);
				
				File Dir = new File(Environment.getExternalStorageDirectory(),
						"KYC_Onboard/images/" + m_strInstanceId);
				if (!Dir.exists()) {
					if (!Dir.mkdirs()) {
					}
				}
				File file1 = new File(Dir, m_strImageField + ".jpeg");
				if (file1.exists()) {
					m_fingerbitmap = BitmapFactory.decodeFile(file1
							.getAbsolutePath());
					if (m_fingerbitmap != null) {
						
						// Convert the captured image to WSQ before starting the biometric task
						NImage image = NImage.fromBitmap(m_fingerbitmap);
						WSQInfo wsqInfo = (WSQInfo) NImageFormat.getWSQ().createInfo(image);
						float bitRate = Float.parseFloat("8");
						wsqInfo.setBitRate(bitRate);
						File fileWsqImage = new File(Dir, m_strImageField
								+ ".wsq");
						if (fileWsqImage.exists()){ fileWsqImage.delete(); }
						image.save(fileWsqImage.getAbsolutePath(), wsqInfo);
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "BiometricTask starts for",
								m_strImageField);
						new BiometricTask()
								.execute(fileWsqImage.getAbsolutePath());
						
					} else {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"), m_strInstanceId,
								"Finger Image not Created",m_strImageField);
						m_alert.showToast(getString(R.string.toast_errorfingerprint));
					}
				} else {
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"), m_strInstanceId,
							"Finger Image not Created",m_strImageField);
					m_alert.showToast(getString(R.string.toast_errorfingerprint));
				}

			} catch (Exception e) {
				CaughtException(e);
				e.printStackTrace();
			}
		}
		if (resultCode == 5) {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			int nOptional = app_preferences.getInt(m_strImageField, 0);
			if (nOptional == 1) {
				m_lstMandatoryImages.remove(m_strImageField);
			}
			String strImagePath = Environment.getExternalStorageDirectory()
					+ "/KYC_Onboard/images/" + m_strInstanceId + "/"
					+ m_strImageField;
			m_htImages.put(m_strImageField, strImagePath + ".jpeg");
			if (!m_strLstNewImages.contains(strImagePath)) {
				m_strLstNewImages.add(strImagePath);

			}
			try {
				strImagePath = strImagePath + ".jpeg";
				Bitmap bitmap_Source = BitmapFactory.decodeFile(new File(
						strImagePath).getAbsolutePath());
				if (bitmap_Source != null) {
					setThumbnailSignature(bitmap_Source);
				}

			} catch (Error e) {
				Log.e("ERROR", e.toString());
				Toast.makeText(getApplicationContext(), "Out of Memory",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}

		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 4) {
				m_objImageView.setImageResource(R.drawable.new_photo);
				File file = new File(m_outFile.getAbsolutePath());
				file.delete();
			} else if (requestCode == 1000) {
				locationRequest();
			}
		}

	}

	public static Bitmap decodeBitmapPath(String pathName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options ourOption = new BitmapFactory.Options();

		ourOption.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(pathName, ourOption);

		ourOption.inSampleSize = calculateInSampleSize(ourOption, reqWidth,
				reqHeight);
		ourOption.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(pathName, ourOption);
		return bmp;
	}

}
