package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.LicenseHandler;
import com.pelnenor.samples.licensing.LicensingManager;
import com.pelnenor.samples.licensing.LicensingStateResult;
import com.jalbenia.fp.Bione;
import com.jalbenia.fp.FingerprintImage;
import com.jalbenia.fp.FingerprintScanner;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler,
		LicensingManager.LicensingStateCallback {

	String m_strInstanceId;

	
	static ProgressDialog dlgpd;

	/**
	 * setProgressNumberFormat and setProgressPercentFormat need API 11.
	 */
	@SuppressLint("NewApi")
	private void Horigontalprogress(Context context, String msg) {

		dlgpd = new ProgressDialog(context);
		dlgpd.setMessage(msg);
		// Not cancelable, so only code can dismiss the dialog, through the static dlgpd.
		dlgpd.setCancelable(false);
		dlgpd.setIndeterminate(true);
		// Null formats hide the number and percent text, leaving only the bar and the message.
		dlgpd.setProgressNumberFormat(null);
		dlgpd.setProgressPercentFormat(null);

		dlgpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgpd.show();
	}

	
	
	boolean m_bGemalto_PowerOn;
	private ProgressDialog mProgressDialog;
	private final Handler mHandler;
	int m_nAge = 0;
	private FingerprintScanner mScanner;
	AlertClass m_alert;
	List<String> m_monthsList;
	int m_nMonth = 1;

	public void printReceipt() {


	}

	
	int m_nCase;
	AppSettings m_appSettings;

	/**
	 * Strings containing "/" are parsed as dd/MM/yyyy, all others as yyyy-MM-dd. One year is taken
	 * off until the birthday has been reached this year: born 2000-08-15 and checked on 2024-08-14
	 * gives 24 - 1 = 23. A parse failure is logged and returns 0.
	 */
	public int CalculateAge(String strActualDate)
	{

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); 
		if (strActualDate.contains("/"))
			sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

		int diffYear = 0;

		try {
			Calendar now = Calendar.getInstance();
			Date actualDate = sdf.parse(strActualDate);
			java.util.Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(actualDate);
			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(now.getTime());

			int CurretMonth = endCalendar.get(Calendar.MONTH) + 1;
			int ActualMonth = startCalendar.get(Calendar.MONTH) + 1;
			int CurrentDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			int ActualDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			diffYear = endCalendar.get(Calendar.YEAR)
					- startCalendar.get(Calendar.YEAR);

			if (CurretMonth < ActualMonth) {
				diffYear = diffYear - 1;
			} else {
				if (CurretMonth == ActualMonth) {
					if (ActualDay > CurrentDay) {
						diffYear = diffYear - 1;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return diffYear;
	}

	
	/**
	 * Copies every local address field into the matching permanent field, then hides the permanent
	 * fields and their headers.
	 */
	public void differentAddress() {
		setValue("perm_addr_hno", getValue("loc_addr_hno"));
		setValue("perm_addr_street", getValue("loc_addr_street"));
		setValue("perm_addr_locality", getValue("loc_addr_locality"));
		setValue("perm_addr_city", getValue("loc_addr_city"));
		setValue("perm_addr_state", getValue("loc_addr_state"));
		setValue("perm_addr_pin", getValue("loc_addr_pin"));

		hideView("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");

		HidePreviousHeaders("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");
	}

	public void SameAddress() {
		showAddress_ViewItemsonSelection("perm_addr_hno-perm_addr_street-perm_addr_locality-perm_addr_city-perm_addr_state-perm_addr_pin");
	}

	// shows the date picker dialog for the tagged date field
	int m_nDay, m_nYear;
	private int calYear;
	private int calMonth;
	private int calDay;
	LinkedHashMap<String, DatePicker> m_hshDatePickerViews;
	TextView m_Datebox;
	LinearLayout m_ScrollView;
	HashMap<String, String> m_hshFieldReqired;
	List<Integer> m_lstErrorFields;
	
	
	/**
	 * Opens a spinner date picker for m_Datebox, starting from its current text. On OK the date is
	 * checked by tag and written back in that tag's format.
	 */
	void showDatePicker(String strTag) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		String strValue = m_Datebox.getText().toString().trim();
		// Placeholder text is replaced by the stored default date so the picker can open on a real
		// date.
		if (strValue.equalsIgnoreCase("YYYY-MM-DD")
				|| strValue.equalsIgnoreCase("DD-MM-YYYY")
				|| strValue.equalsIgnoreCase("01-01-1900")) {
			strValue = Integer.toString(m_nYear) + "-"
					+ Integer.toString(m_nMonth) + "-"
					+ Integer.toString(m_nDay);
		}

		String[] strArr;

		int nDay = 0;
		int nMonth = 0;
		int nYear = 0;

		// Dashed values are read as year-month-day and slashed ones as day/month/year; a value
		// with neither separator leaves day, month and year at 0.
		if (strValue.contains("-")) {
			strArr = strValue.split("-");
			nDay = Integer.parseInt(strArr[2]);
			nMonth = Integer.parseInt(strArr[1]);
			nYear = Integer.parseInt(strArr[0]);
		} else if (strValue.contains("/")) {
			strArr = strValue.split("/");
			nDay = Integer.parseInt(strArr[0]);

			int nMonthSize = strArr[1].length();
			// A month longer than two characters is looked up by name in m_monthsList; a name not
			// in the list gives indexOf -1, so month 0.
			if (nMonthSize > 2) // case of letter month to digit
			{
				nMonth = m_monthsList.indexOf(strArr[1]) + 1;
			} else {
				nMonth = Integer.parseInt(strArr[1]);
			}
			nYear = Integer.parseInt(strArr[2]);
		}

		calMonth = nMonth - 1;
		calDay = nDay;
		calYear = nYear;

		final DatePicker datePicker = new DatePicker(this);

		// Birth and incorporation dates cannot be in the future.
		if (strTag.equalsIgnoreCase("date_of_birth")
				|| strTag.equalsIgnoreCase("year_of_incorporation")) {
			datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		} else if (strTag.equalsIgnoreCase("passport_expiry_date")) {
			datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
		}

		datePicker.init(nYear, nMonth - 1, nDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int yyear,
							int monthOfYear, int dayOfMonth) {
						calMonth = monthOfYear;
						calDay = dayOfMonth;
						calYear = yyear;
					}
				});
		// setCalendarViewShown exists only from API 11.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			datePicker.setCalendarViewShown(false);
		}
		datePicker.setSpinnersShown(true);
		builder = new AlertDialog.Builder(this)
				.setTitle("Date")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {

									Calendar cal = Calendar.getInstance();
									// Picker months are zero-based, so calMonth is 0 for January;
									// every displayed date adds 1, but the strings passed to the
									// SetProperDate checks below use calMonth as is, e.g. 5-0-2030
									// for 5 January 2030.
									String s = calDay + "/" + calMonth + "/"
											+ calYear;
									String s1 = cal.get(Calendar.DATE) + "/"
											+ cal.get(Calendar.MONTH) + "/"
											+ cal.get(Calendar.YEAR);

									GregorianCalendar setDt = new GregorianCalendar(
											calYear, calMonth, calDay);

									Calendar currentDt = Calendar
											.getInstance();
									String strTag = (String) m_Datebox
											.getTag();

									if (!m_hshDatePickerViews.containsKey(strTag))
										m_hshDatePickerViews.put(strTag,
												datePicker);

									String strDT;
									if (calDay < 10) {
										strDT = "0" + calDay;
									} else {

										strDT = "" + calDay;
									}
									String strMN;
									if (calMonth + 1 < 10) {
										strMN = "0" + (calMonth + 1);

									} else {
										strMN = "" + (calMonth + 1);
									}

									// Tags are compared ignoring case, so dob, DateOfBirth and
									// date_of_birth all take this branch.
									if (strTag.equalsIgnoreCase("dob")
											|| strTag.equalsIgnoreCase("DateOfBirth")
											|| strTag.equalsIgnoreCase("date_of_birth")) {

										// The date of birth is accepted only on or before today
										// minus m_nAge years; with m_nAge 18, a birth date less
										// than 18 years ago clears age and resets the box.
										currentDt.add(Calendar.YEAR, -(m_nAge));

										if (!(setDt.before(currentDt) || setDt
												.equals(currentDt))) {

											removeDialog(1);

											setValue("age", "");

											View vw = m_ScrollView
													.findViewWithTag("age");
											if (vw != null) {
												if (vw instanceof TextView) {
													((TextView) vw).setText("");
													((TextView) vw)
															.setEnabled(false);
												}

											}
											
											m_Datebox.setText("YYYY-MM-DD");
											
											m_alert.showToast(getString(R.string.toast_dateofbirth)
													+ " "
													+ m_nAge
													+ " "
													+ getString(R.string.toast_dobyears));

										} else {

											m_Datebox
													.setText(calYear + "-" + strMN
															+ "-" + strDT);
											int nage = CalculateAge(m_Datebox
													.getText().toString());
											setValue("age", String.valueOf(nage));
										
										}
									} else if (strTag
											.equalsIgnoreCase("passport_expiry_date")) {
										if (!SetProperDateforExpiry(calDay
												+ "-" + calMonth + "-"
												+ calYear)) {

											String strRequired = m_hshFieldReqired
													.get(strTag);
											// A required expiry field that still shows the
											// placeholder is added to m_lstErrorFields once.
											if (strRequired != null
													&& strRequired
															.equalsIgnoreCase("true")) {
												if (m_Datebox.getText()
														.toString()
														.equalsIgnoreCase(
																"YYYY-MM-DD")) {

													if (!m_lstErrorFields
															.contains(m_Datebox
																	.getId())) {
														m_lstErrorFields
																.add(m_Datebox
																		.getId());
													}

												}
											}
											m_alert.showToast(getString(R.string.toast_properdate));
										} else {
											m_Datebox.setError(null);
											m_Datebox
													.setText(calYear
															+ "-"
															+ strMN
															+ "-"
															+ strDT);
											if (m_lstErrorFields
													.contains(m_Datebox
															.getId())) {
												m_lstErrorFields
														.remove((Integer) m_Datebox
																.getId());
											}
										}
									}

									else if (strTag
											.equalsIgnoreCase("poi_issue_date")
											|| strTag
													.equalsIgnoreCase("poa_issue_date")) {
										if (!SetProperDate(
												calDay + "-" + calMonth + "-"
														+ calYear,
												getValue("dob"))) {
											if (m_Datebox.getText().toString()
													.equalsIgnoreCase(
															"DD-MM-YYYY")) {

												// Only a placeholder box is marked as an error; a
												// rejected date does not change a date already
												// shown.
												if (!m_lstErrorFields
														.contains(m_Datebox
																.getId())) {
													m_lstErrorFields
															.add(m_Datebox
																	.getId());
												}

											}
											m_alert.showToast(getString(R.string.toast_properdate));

										} else {
											m_Datebox.setError(null);
											if (m_lstErrorFields
													.contains(m_Datebox
															.getId())) {
												m_lstErrorFields
														.remove((Integer) m_Datebox
																.getId());
											}

											// Issue dates are shown as DD-MM-YYYY, unlike the
											// YYYY-MM-DD used for the other dates, which matches
											// the placeholder checked above.
											m_Datebox
													.setText(strDT + "-"
															+ strMN + "-"
															+ calYear);
										
											
											//code for issuance date and expiry date
											
											if(m_nCase==0 && strTag
													.equalsIgnoreCase("poi_issue_date"))
											{
												
												String strdata=getValue("poi_issue_date");
												
												if(!strdata.equalsIgnoreCase(""))
												{
													
													setValueEnabled("poa_issue_date", strdata);
													
												}
												
											}
											
											
										}
									}

									else {
										m_Datebox.setText(calYear + "-" + strMN
												+ "-" + calDay);
										m_Datebox.setError(null);
										if (m_lstErrorFields
												.contains(m_Datebox.getId())) {
											m_lstErrorFields
													.remove((Integer) m_Datebox
															.getId());
										}

									}

								} catch (Exception e) {

									String msg = e.getMessage();
									CaughtException(e);
								}
							}
						});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

		builder.setView((View) datePicker);
		alertDialog = builder.show();

	}
	
	
	/**
	 * Every kept item gets a leading comma, so "a,b,c" without "b" gives ",a,c". Matching ignores
	 * case, and input without a comma always gives "".
	 */
	public String RemoveItem(String strInput, String strItem) {
		String strReturn = "";
		if (strInput.contains(",")) {
			String[] values = strInput.split(",");
			for (String str : values) {
				if (!str.equalsIgnoreCase(strItem)) {
					strReturn += "," + str;
				}
			}

		} else {
			strReturn = "";
		}
		return strReturn;
	}
	
	/**
	 * Writes the full stack trace to the audit log under the current user name.
	 */
	public void CaughtException(Exception e) {

		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				":CustomerForm - ", ":Exception", "Reason : " + stackTrace);

	}

	/**
	 * Only logs; the throwable is not passed on.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		StringWriter stackTrace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stackTrace));
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				":CustomerForm - ", ":Exception", "Reason : " + stackTrace);

	}
	
	
	
	@Override
	public void onLicensingStateChanged(final LicensingStateResult state) {
		final CustomerForm form = this;
		// The callback can arrive off the UI thread, and dialogs may be touched only on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (state.getState()) {
				case OBTAINING:

					mProgressDialog = ProgressDialog
							.show(form,
									"",
									getString(R.string.msg_obtaining_licenses));
					break;

				case OBTAINED:
					// Assumes OBTAINING came first and created mProgressDialog; otherwise it is
					// null here.
					mProgressDialog.dismiss();
					showGenericAlert(getString(R.string.msg_licenses_obtained));
					try {
						LicenseHandler.getInstance(CustomerForm.this).backUpLicenses(true);
					} catch (Exception e) {
								
						CaughtException(e);

					}

					break;

				case NOT_OBTAINED:
					mProgressDialog.dismiss();
					showGenericAlert(getString(R.string.msg_licenses_not_obtained));
					try {
						LicenseHandler.getInstance(CustomerForm.this).backUpLicenses(false);
					} catch (Exception e) {
								
						CaughtException(e);

					}

					break;

				default:
					// Any other state throws on the UI thread.
					throw new AssertionError("Unknown state: " + state.getState());
				}
			}
		});

	}
	
	

	public void showGenericAlert(String strMsg) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(R.string.txt_Msg);
		// Not cancelable; only the OK button closes it.
		build.setCancelable(false);

		build.setNeutralButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		build.create();
		build.show();
	}
	
	
	private void openDevice() {

		// Runs off the UI thread, so every UI change goes through mHandler messages: 7 shows
		// progress, 8 dismisses it, 0 shows an error, 1 a toast, 2 an image.
		new Thread() {
			@Override
			public void run() {
				showProgressDialog(getString(R.string.loading),
						getString(R.string.preparing_device));
				int error = mScanner.powerOn();
				// A power-on failure does not stop the open attempt below.
				if (error != 0) {

					showErrorDialog(
							getString(R.string.fingerprint_device_power_on_failed),
							getFingerprintErrorString(error));
					m_bGemalto_PowerOn = false;
				}

				error = mScanner.open();
				if (error != 0) {
					m_bGemalto_PowerOn = false;

				} else {
					// A later algorithm initialisation failure sets the flag back to false, so it
					// is true only when open and initialisation both succeed.
					m_bGemalto_PowerOn = true;
					dismissProgressDialog();
					mHandler.sendMessage(mHandler.obtainMessage(10, ""));

				}

				error = Bione.initialize(CustomerForm.this, "/sdcard/fp.db");
				if (error != 0) {
					showErrorDialog(
							getString(R.string.algorithm_initialization_failed),
							getFingerprintErrorString(error));
					m_bGemalto_PowerOn = false;
				}
				Log.i("FingerprintDemo",
						"Fingerprint algorithm version: " + Bione.getVersion());
				// Sent again because the dismiss after open is skipped when open fails.
				dismissProgressDialog();
			}
		}.start();
	}

	private void closeDevice() {
		new Thread() {

			@Override
			public void run() {
				// Shuts down in the reverse order of openDevice: close, power off, then exit the
				// algorithm.
				if (mScanner != null) {
					mScanner.close();
					mScanner.powerOff();
					Bione.exit();
				}
			}
		}.start();
	}

	private void showProgressDialog(String title, String message) {
		mHandler.sendMessage(mHandler.obtainMessage(7,
				new String[] { title, message }));
	}

	private void dismissProgressDialog() {
		mHandler.sendMessage(mHandler.obtainMessage(8));
	}

	private void showErrorDialog(String operation, String errString) {
		Bundle bundle = new Bundle();
		bundle.putString("operation", operation);
		bundle.putString("errString", errString);
		mHandler.sendMessage(mHandler.obtainMessage(0,
				bundle));
	}

	private void showInfoToast(String info) {
		mHandler.sendMessage(mHandler.obtainMessage(1, info));
	}
	
	/**
	 * Maps scanner and algorithm error codes to messages; any code not listed, such as -2009,
	 * gives error_other.
	 */
	private String getFingerprintErrorString(int error) {
		int strid;
		switch (error) {
		case 0:
			strid = R.string.operation_successful;
			break;
		case -1000:
			strid = R.string.error_operation_failed;
			break;
		case -1001:
			strid = R.string.error_wrong_connection;
			break;
		case -1002:
			strid = R.string.error_device_busy;
			break;
		case -1003:
			strid = R.string.error_device_not_open;
			break;
		case -1004:
			strid = R.string.error_timeout;
			break;
		case -1005:
			strid = R.string.error_no_permission;
			break;
		case -1006:
			strid = R.string.error_wrong_parameter;
			break;
		case -1007:
			strid = R.string.error_decode;
			break;
		case -1008:
			strid = R.string.error_initialization_failed;
			break;
		case -1009:
			strid = R.string.error_unknown;
			break;
		case -1010:
			strid = R.string.error_not_support;
			break;
		case -1011:
			strid = R.string.error_not_enough_memory;
			break;
		case -1012:
			strid = R.string.error_device_not_found;
			break;
		case -1013:
			strid = R.string.error_device_reopen;
			break;
		case -2000:
			strid = R.string.error_algorithm_initialization_failed;
			break;
		case -2001:
			strid = R.string.error_invalid_feature_data;
			break;
		case -2002:
			strid = R.string.error_bad_image;
			break;
		case -2003:
			strid = R.string.error_not_match;
			break;
		case -2004:
			strid = R.string.error_low_point;
			break;
		case -2005:
			strid = R.string.error_no_finger;
			break;
		case -2006:
			strid = R.string.error_no_result;
			break;
		case -2007:
			strid = R.string.error_out_of_bound;
			break;
		case -2008:
			strid = R.string.error_database_full;
			break;
		case -2010:
			strid = R.string.error_library_missing;
			break;
		case -2011:
			strid = R.string.error_algorithm_uninitialize;
			break;
		case -2012:
			strid = R.string.error_algorithm_reinitialize;
			break;
		case -2013:
			strid = R.string.error_repeated_enroll;
			break;
		case -2014:
			strid = R.string.error_not_enrolled;
			break;
		default:
			strid = R.string.error_other;
		}
		return getString(strid);
	}
	
	/**
	 * Returns raw pixels, not an encoded image: getByteCount bytes, e.g. 256 x 360 at ARGB_8888 is
	 * 256 * 360 * 4 = 368640. Any failure, including a null m_fingerbitmap, is logged and returns
	 * null.
	 */
	public byte[] GetByteArray_From_Bitmap() {

		byte[] bData = null;

		try {

			int bytes = m_fingerbitmap.getByteCount();
			ByteBuffer buffer = ByteBuffer.allocate(bytes);
			m_fingerbitmap.copyPixelsToBuffer(buffer);
			bData = buffer.array();

		} catch (Exception e) {

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					m_strInstanceId,
					"Exception occurred in converting Bitmap to bytearray",
					e.toString());
			e.printStackTrace();
		}

		return bData;

	}

	
	Bitmap m_fingerbitmap;

	private void updateFingerprintImage(FingerprintImage image) {
		Bitmap bitmap = null;

		if (image != null) {
			byte[] bmp = image.convert2Bmp();
			if (bmp != null) {
				bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
			}
		}
		// A missing or undecodable image falls back to the red icon.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bio_icon_red);
		}
		
		// calculating fp quality

		int nquality=Bione.getFingerprintQuality(image);
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
				"WSQ Quality", "" + nquality, "");
		
		// Below quality 60 the image is not sent on; only a toast with the score is shown.
		if (nquality < 60) {
			showInfoToast("Quality failed : " + String.valueOf(nquality));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(2, bitmap));
		}

	}
	
}
