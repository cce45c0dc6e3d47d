package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garvilia.FutronicScan;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.samples.licensing.LicensingManager;
import com.jalbenia.fp.FingerprintScanner;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {

	@SuppressLint("HandlerLeak")
	Handler handler;
	Intent intent;
	boolean m_bGemalto_PowerOn;
	ProgressDialog mGProgressDialog;
	Hashtable<String, String> m_htImages;
	Hashtable<String, String> m_htFormImages;
	String m_strTemplatePropertyName;
	LinearLayout m_ScrollView;
	LinkedHashMap<String, Object> m_hmForm;
	LinkedHashMap<String, Object> m_ValidationMap;
	ImageView m_objImageView;
	ImageView m_ivFingerPrint;
	int m_nFrom = 0;
	String m_strImageField = "";
	String m_strInstanceId;

	AppSettings m_appSettings;
	LinkedHashMap<String, List<String>> m_GroupNameList;
	LinkedHashMap<String, String> m_hshFieldswithGroupNames;
	HashMap<String, String> m_hshFieldReqired;

	LinearLayout ll_attachCustSignatures;
	LinearLayout ll_attachAgentSignatures;
	LinearLayout ll_attachFingureprints;

	List<Integer> m_lstErrorFields;
	List<String> m_lstMandatoryImages;
	private FingerprintScanner mScanner;
	private ProgressDialog mProgressDialog;

	public void createFingerPrintImageView(final String strName,
			final String strValue) {

		TextView lblLabel = new TextView(this);
		lblLabel.setGravity(Gravity.LEFT);
		lblLabel.setTextColor(Color.BLACK);

		TableLayout.LayoutParams rlLabel = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		lblLabel.setLayoutParams(rlLabel);
		lblLabel.setTag("label" + strName);

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		app_preferences.getInt(strName, 0);
		// fingerprint fields are always treated as mandatory
		int nOptional = 1;

		if (nOptional == 1) {

			lblLabel.setText(strName + " *");
		} else
			lblLabel.setText(strName);

		final ImageView iv;

		iv = new ImageView(this);
		m_ivFingerPrint = iv;
		iv.setAdjustViewBounds(true);
		iv.setMaxHeight(150);
		iv.setMaxWidth(300);
		iv.setImageResource(R.drawable.bio_icon_red);
		iv.setTag(strName);
		iv.setBackgroundResource(R.drawable.photo_image_custom);

		// The field stays in the mandatory list until a stored value is found below. So the list
		// holds mandatory images that still have no value.
		if (nOptional == 1)
			m_lstMandatoryImages.add(strName);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {

					// This is reassigned on every click. When several fingerprint fields exist,
					// the capture result then goes to the view that was tapped, not the one
					// created last.
					m_ivFingerPrint = iv;

					File Dir;

					// A capture needs an instance id, because files are stored under a folder
					// named after it. With an empty id, only a toast is shown.
					if (!m_strInstanceId.equals("")) {
						String extr = Environment.getExternalStorageState();

						// If external storage is not mounted, the click does nothing and writes no
						// audit entry.
						if (Environment.MEDIA_MOUNTED.equals(extr)) {
							m_ivFingerPrint = iv;
							m_strImageField = strName;
							String strDevice = m_appSettings
									.getAppSetting("BIOMETRIC_DEVICE");
							if (strDevice.equalsIgnoreCase("BCX")) {
                                if (!m_bGemalto_PowerOn) {
                                    if (m_appSettings.getAppSetting("BIOMETRIC_DEVICE").equalsIgnoreCase("BCX")) {

                                        mScanner = FingerprintScanner.getInstance();
                                        openDevice();
                                    }
                                }
                                else
									 showFingerprintImage();

							} else if (strDevice
									.equalsIgnoreCase("Bio-Rugged TCS2")) {
								if (!m_bGemalto_PowerOn) {
									mGProgressDialog = new ProgressDialog(
											CustomerForm.this);
									mGProgressDialog
											.setTitle("Power on Fingerprint Device...");
									mGProgressDialog.setCancelable(false);
									mGProgressDialog.show();
									// Powering on runs on a worker thread so the UI thread is not
									// blocked. The non-cancelable dialog stops a second tap during
									// this time.
									Runnable r = new Runnable() {
										@Override
										public void run() {
											OPEN_DEVICE();
										}
									};
									Thread s = new Thread(r);
									s.start();

								} else {
									mProgressDialog = new ProgressDialog(
											CustomerForm.this);
									mProgressDialog
											.setTitle("Place finger on scanner...");
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									try {
										// This Handler is created on the UI thread during onClick.
										// The capture starts 5000 ms after the prompt, which gives
										// the user time to place a finger.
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
							} else if (strDevice.equalsIgnoreCase("Biowolf MB05")) {
								LaunchAppNigeria();
							} else if (strDevice.equalsIgnoreCase("Evolute")) {
									startEvoluteFingerprint();
							} else if (strDevice.equalsIgnoreCase("Futronic")) {
								// The output path is <external
								// storage>/KYC_Onboard/images/<instance id>/<field>.jpeg. The
								// folder is created if it is missing.
								File Dirx = new File(
										Environment.getExternalStorageDirectory(),
										"KYC_Onboard/images/" + m_strInstanceId);
								if (!Dirx.exists()) {
									if (!Dirx.mkdirs()) {

									}
								}
								Intent intent = new Intent(
										CustomerForm.this, FutronicScan.class);
								intent.putExtra("FilePath", new File(Dirx,
										m_strImageField + ".jpeg")
										.getAbsolutePath());
								// Request code 50 is shared with the generic scanner branch below.
								startActivityForResult(intent, 50);
							} else {
								Dir = new File(
										Environment
												.getExternalStorageDirectory(),
										"KYC_Onboard/images/" + m_strInstanceId);

								if (!Dir.exists()) {
									if (!Dir.mkdirs()) {
									}
								}
								File bmpPath = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Android/.Technocrat/finger.bmp");
								File wsqPath = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Android/.Technocrat/finger.wsq");

								// Old finger.bmp and finger.wsq files are removed first. Then only
								// a file written by the coming capture can exist at these paths.
								try {
									// delete files if exists.
									if (bmpPath.exists())
										bmpPath.delete();
									if (wsqPath.exists())
										wsqPath.delete();
								} catch (Exception e) {
									CaughtException(e);
								}

								// Fingerprint capture from the scanner
								Intent intent = new Intent(CustomerForm.this,
										EnrollFingerFromScanner.class);
								intent.putExtra("FilePath", new File(Dir,
										m_strImageField + ".jpeg")
										.getAbsolutePath());
								startActivityForResult(intent, 50);
							}
							// The audit entry is written for every device branch, including ones
							// that have only started a background power-on.
							AuditLog.AuditLogWriter(m_appSettings
									.getAppSetting("userName"), m_strInstanceId,
									"Clicked Finger Print", m_strImageField);
						}
					} else
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.toast_simnumbr1)
										+ " "
										+ m_strTemplatePropertyName
										+ " field",
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
			}
		});

		// Returning true consumes the long press, so no further long-click handling runs.
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// When m_nFrom is 4, a stored value is ignored. The icon stays red and the field remains
		// in the mandatory list.
		if (!strValue.equals("") && m_nFrom != 4)
			try {
				Bitmap bitmap_Source;
				File file;

				file = new File(strValue);

				bitmap_Source = BitmapFactory.decodeFile(file.getAbsolutePath());

				if (bitmap_Source != null)
					iv.setImageBitmap(bitmap_Source);
			} catch (Error e) {
				Log.e("ERROR", e.toString());
				Toast.makeText(getApplicationContext(), "Out of Memory",Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}

		if (!strValue.equals("") && m_nFrom != 4) {
			m_htImages.put(strName, strValue);
			// Every "jpg" in the path is replaced, not only the extension. For example,
			// "/x/FP1.jpg" becomes "/x/FP1.wsq", and that path is stored under "FP1_wsq".
			String strWsqPath = strValue.replace("jpg", "wsq");
			m_htImages.put(strName + "_wsq", strWsqPath);

			if (nOptional == 1)
				m_lstMandatoryImages.remove(strName);
		}

		LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		myLayoutParams.leftMargin = 00;
		myLayoutParams.topMargin = 00;
		myLayoutParams.bottomMargin = 10;
		myLayoutParams.width = LayoutParams.MATCH_PARENT;
		myLayoutParams.height = LayoutParams.WRAP_CONTENT;

		LinearLayout ll_header1 = new LinearLayout(getApplicationContext());
		ll_header1.setPadding(15, 5, 0, 5);
		ll_header1.setLayoutParams(myLayoutParams);
		ll_header1.addView(lblLabel);
		ll_header1.addView(iv);

		ll_attachFingureprints.addView(ll_header1);

		LinearLayout.LayoutParams LineParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LineParams.leftMargin = 0;
		LineParams.topMargin = 10;
		LineParams.width = LayoutParams.MATCH_PARENT;
		LineParams.height = 1;
		View Vw = new LinearLayout(getApplicationContext());
		Vw.setPadding(7, 7, 7, 7);
		Vw.setLayoutParams(LineParams);
		Vw.setBackgroundColor(Color.LTGRAY);

		ll_attachFingureprints.addView(Vw);

		// The view is registered under the field name. m_htFormImages maps the name to itself.
		m_hmForm.put(strName, iv);
		m_htFormImages.put(strName, strName);
	}

	public void LaunchAppNigeria() {

		File bmpPath = new File(Environment.getExternalStorageDirectory()
				+ "/Android/.Technocrat/finger.bmp");
		File wsqPath = new File(Environment.getExternalStorageDirectory()
				+ "/Android/.Technocrat/finger.wsq");
		try {
			// delete files if exists.
			if (bmpPath.exists())
				bmpPath.delete();
			if (wsqPath.exists())
				wsqPath.delete();
		} catch (Exception e) {
			CaughtException(e);
		}
		Intent fingerintent = new Intent(Intent.ACTION_MAIN);
		fingerintent
				.setComponent(new ComponentName(
						"com.technocrat.java.api.fingerprint.basic",
						"com.technocrat.java.api.fingerprint.basic.SampleActivity"));

		// Request code 10 marks the result of this external fingerprint activity.
		startActivityForResult(fingerintent, 10);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		AuditLog.AuditLogWriter(
				m_appSettings.getAppSetting("userName"),
				m_strInstanceId,
				"Called Finger print Activity",
				m_strImageField);

	}

	/**
	 * Builds a signature field. It is mandatory only when the preference stored under the field
	 * name is 1.
	 */
	public void createSignatureCaptureImageView1(final String strName,
												 String strValue) {
		TextView lblLabel = new TextView(this);
		lblLabel.setGravity(Gravity.LEFT);

		lblLabel.setTextColor(Color.BLACK);

		TableLayout.LayoutParams rlLabel = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		lblLabel.setLayoutParams(rlLabel);
		lblLabel.setTextSize(16f);

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int nOptional = app_preferences.getInt(strName, 0);

		if (nOptional == 1) {
			lblLabel.setText(strName + " *");
		} else
			lblLabel.setText(strName);

		final ImageView iv = new ImageView(this);
		m_objImageView = iv;

		iv.setImageResource(R.drawable.sig_capture);
		iv.setTag(strName);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {

					m_objImageView = iv;
					String extr = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(extr)) {
						m_strImageField = strName;
						Intent intent = new Intent(getApplicationContext(),
								SignatureCapture.class);

						intent.putExtra("SIM NUMBER", m_strInstanceId);
						intent.putExtra("IMAGEFIELD", strName);

						// Request code 5 marks a signature capture result.
						startActivityForResult(intent, 5);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);

					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
			}
		});

		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// The name is compared ignoring case. Any name other than AGENT_SIGNATURE goes to the
		// customer signature container.
		if (strName.equalsIgnoreCase("AGENT_SIGNATURE")) {
			ll_attachAgentSignatures.addView(lblLabel);
			ll_attachAgentSignatures.addView(iv);
		} else {
			ll_attachCustSignatures.addView(lblLabel);
			ll_attachCustSignatures.addView(iv);
		}

		if (!strValue.equals("")) {
			Bitmap bMap = null;
			// A stored value of the text "null" is not decoded. It is still recorded in m_htImages
			// and still counts as present for the mandatory check.
			if (strValue != null && !strValue.equals("null"))
				bMap = BitmapFactory.decodeFile(strValue);
			m_htImages.put(strName, strValue);

			if (nOptional == 1)
				m_lstMandatoryImages.remove(strName);
			if (bMap != null)
				setThumbnailSignature(bMap);
		}
		m_hmForm.put(strName, iv);
		m_htFormImages.put(strName, strName);
	}



	/**
	 * Returns true as soon as any field label in the group is visible. The group name must be a
	 * key of m_GroupNameList, because the list is used without a null check.
	 */
	public boolean CheckGroupVisibility(String strGroupName) {
		View vw;
		List<String> lstGrouplist;

		boolean bVisible=false;
		lstGrouplist = m_GroupNameList.get(strGroupName);

		final int nCount = lstGrouplist.size();
		for (int i = 0; i < nCount; i++) {

			final String strFieldName;

			strFieldName = lstGrouplist.get(i);
			vw = m_ScrollView.findViewWithTag("label" + strFieldName);

			if (vw != null) {
				int j = vw.getVisibility();
				if (j == View.VISIBLE) {
					return true;
				}
			}
		}
		return bVisible;
	}

	/**
	 * The argument holds field names joined by "-", so field names cannot contain "-". For
	 * example, "NAME-DOB" checks the groups of NAME and DOB. Fields with no group are skipped.
	 */
	public void HidePreviousHeaders(String strlist) {

		String[] strListItems = strlist.split("-");

		final int nlength = strListItems.length;

		for (int i = 0; i < nlength; i++) {
			final String strGroupName;
			strGroupName = m_hshFieldswithGroupNames.get(strListItems[i]);

			if (strGroupName != null) {

				if (!CheckGroupVisibility(strGroupName))
					hideHeader(strGroupName);
			}
		}
	}
	/**
	 * Headers are found by a tag equal to the group name, and only LinearLayout headers are
	 * changed. Field labels use the tag "label" + name instead.
	 */
	public void hideHeader(String strName) {
		View vw;

		vw = m_ScrollView.findViewWithTag(strName);
		if (vw != null && vw.getVisibility() == View.VISIBLE) {
			if (vw instanceof LinearLayout)
				vw.setVisibility(View.GONE);
		}
	}

	public void showHeader(String strName) {
		View vw;
		vw = m_ScrollView.findViewWithTag(strName);
		if (vw != null && vw.getVisibility() != View.VISIBLE) {
			if (vw instanceof LinearLayout)
				vw.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every listed field must have a view tagged with its name and an entry in m_hshFieldReqired.
	 * Both are used without a null check once the label is found.
	 */
	public void showView(String strItems) {
		View vw;

		String strListItems[] = strItems.split("-");
		final int nlength = strListItems.length;

		for (int i = 0; i < nlength; i++) {

			vw = m_ScrollView.findViewWithTag("label" + strListItems[i]);
			if (vw != null) {

				if (vw.getVisibility() != View.VISIBLE) {

					if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						((EditText) vw).setText("");
					} else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);
					}
					// In this method the label view, not the input view, goes into
					// m_ValidationMap.
					if (!m_ValidationMap.containsKey(strListItems[i]))
						m_ValidationMap.put(strListItems[i], vw);
				}
				vw = m_ScrollView.findViewWithTag(strListItems[i]);

				if (vw.getVisibility() != View.VISIBLE) {
					if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						// Here a required field is added to the error list regardless of its
						// content. The error list holds each view id once.
						if (m_hshFieldReqired.get(strListItems[i])
								.equalsIgnoreCase("true")
								&& !m_lstErrorFields.contains(vw.getId()))
							m_lstErrorFields.add(vw.getId());

					}

					else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);
						if (m_hshFieldReqired.get(strListItems[i])
								.equalsIgnoreCase("true")
								&& !m_lstErrorFields.contains(vw.getId()))
							m_lstErrorFields.add(vw.getId());

					}
				}
			}
		}
	}

	/**
	 * Like showView, except that a required field counts as an error only when it is empty. The
	 * input view goes into m_ValidationMap, and each field's group header is also shown.
	 */
	public void showViewItemsonSelection(String strItems) {
		View vw;

		String strListItems[] = strItems.split("-");
		final int nlength = strListItems.length;
		for (int i = 0; i < nlength; i++) {

			vw = m_ScrollView.findViewWithTag("label" + strListItems[i]);

			if (vw != null) {
				if (vw.getVisibility() != View.VISIBLE)

				{

					// AutoCompleteTextView extends EditText, which extends TextView, so these
					// instanceof checks must stay in this order. If a broader type is tested
					// first, the narrower branch never runs.
					if (vw instanceof AutoCompleteTextView) {

						vw.setVisibility(View.VISIBLE);
						((AutoCompleteTextView) vw).setText("");
					} else if (vw instanceof EditText) {
						vw.setVisibility(View.VISIBLE);
						((EditText) vw).setText("");

					}

					else if (vw instanceof TextView) {

						vw.setVisibility(View.VISIBLE);
					}
				}
				vw = m_ScrollView.findViewWithTag(strListItems[i]);

				if (vw.getVisibility() != View.VISIBLE) {
					if (vw instanceof AutoCompleteTextView) {

						vw.setVisibility(View.VISIBLE);

						// if valid data entered then don't add to list
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true"))
						{
							String strdata = ((AutoCompleteTextView) vw).getText().toString();
							if (strdata != null && strdata.equalsIgnoreCase("")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					} else if (vw instanceof EditText) {

						vw.setVisibility(View.VISIBLE);
						// if valid data entered then don't add to list
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true")) {
							String strdata = ((EditText) vw).getText().toString();
							if (strdata != null && strdata.equalsIgnoreCase("")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					} else if (vw instanceof TextView) {
						vw.setVisibility(View.VISIBLE);

						/*   if valid data entered then don't add to list   */
						if (m_hshFieldReqired.get(strListItems[i]).equalsIgnoreCase("true")) {
							String strdata = ((TextView) vw).getText().toString();
							// For a date TextView, the placeholder "DD-MM-YYYY" counts as no value
							// entered.
							if (strdata != null && strdata.equalsIgnoreCase("DD-MM-YYYY")) {
								if (!m_lstErrorFields.contains(vw.getId()))
									m_lstErrorFields.add(vw.getId());
							}
							if (!m_ValidationMap.containsKey(strListItems[i]))
								m_ValidationMap.put(strListItems[i], vw);
						}
					}
				}
			}
			// Show the header too
			final String strGroupName;
			strGroupName = m_hshFieldswithGroupNames.get(strListItems[i]);

			vw = m_ScrollView.findViewWithTag(strGroupName);
			if (vw != null) {
				int j = vw.getVisibility();
				if (j != View.VISIBLE && vw instanceof LinearLayout) {
					vw.setVisibility(View.VISIBLE);

				}
			}

		}
	}

}
