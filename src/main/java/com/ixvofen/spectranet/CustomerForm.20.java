package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.RippleView;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {
	public static ProgressDialog prgDialog;
	/**
	 * License names released in onDestroy.
	 */
	private static final String[] LICENSES = { "Biometrics.FingerExtraction",
			"Devices.FingerScanners",
			"Biometrics.FingerQualityAssessmentBase", "Images.WSQ" };
	private AsyncTaskManager mAsyncTaskManager;
	String m_NewAddImgNames;
	private BroadcastReceiver m_ReceverDeliver;
	private BroadcastReceiver m_ReceverSent;
	LinearLayout m_ScrollView;
	Typeface m_TypeaFace_Light;
	LinkedHashMap<String, Object> m_ValidationMap;
	AppSettings m_appSettings;
	Context m_applicationContext;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	LinkedHashMap<String, Object> m_hmForm;
	HashMap<String, String> m_hshImageSize;
	LinkedHashMap<String, File> m_hshPdfPaths;
	HashMap<String, String> m_hshValues;
	Hashtable<String, String> m_htFormImages;
	Hashtable<String, String> m_htImages;
	List<Integer> m_lstErrorFields;
	List<String> m_lstLovstest;
	List<String> m_lstMandatoryImages;
	ImageView m_objImageView;
	File m_outFile;
	List<String> m_strLstNewImages;
	KYCTask m_task;
	View m_viewLov;
	int m_nFrom = 0;
	String m_strImageField = "";
	int m_nface = 0;
	final Context context;
	String m_strInstanceId;
	private int m_hDevice;
	private BiometricsTutorialsApp mGP;
	View.OnFocusChangeListener focusListenerInstance;

	/*
	 * Removes the saved incomplete job data and the images captured for the
	 * current instance
	 */
	private void deleteIncompleteJob() {
		try {
			File incompleteFile = new File(new File(
					Environment.getExternalStorageDirectory(),
					"KYC_Onboard/incomplete/"), "Data.xml");
			if (incompleteFile.exists()) {
				incompleteFile.delete();
			}
			File incompleteDir = new File(
					Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images/" + m_strInstanceId);
			if (incompleteDir.exists() && incompleteDir.isDirectory()) {
				for (File child : incompleteDir.listFiles()) {
					child.delete();
				}
			}
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"CustomerForm", "deleteIncompleteJob",
					"Incomplete job files deleted");
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete fails on a non-empty
	 * directory.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Always returns 0 whatever number is passed.
	 */
	public int getChildConnCount(String strSimnumber) {
		return 0;
	}

	/**
	 * Releases the licenses, saves the added image names, and unregisters the receivers. It then
	 * closes the biometric device for the configured type and empties the form state.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			LicensingManager.getInstance().release(Arrays.asList(LICENSES));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("ImagesNames", m_NewAddImgNames);
		editor.commit();
		unbindDrawables(m_ScrollView);
		if (m_ReceverSent != null) {
			unregisterReceiver(m_ReceverSent);
			// Nulled so that a second pass does not unregister the same receiver again.
			m_ReceverSent = null;
		}
		if (m_ReceverDeliver != null) {
			unregisterReceiver(m_ReceverDeliver);
			m_ReceverDeliver = null;
		}

		String strdevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");
		try {
			if (strdevice.equalsIgnoreCase("BCX")) {
				closeDevice();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strdevice.equalsIgnoreCase("Bio-Rugged TCS2")) {
			// A non-zero handle means the device is open.
			if (m_hDevice != 0) {
				CLOSE_DEVICE();
			}
		}
		m_hmForm.clear();
		m_htImages.clear();
		m_strLstNewImages.clear();
		m_hshValues.clear();
		m_lstLovstest.clear();
		m_lstErrorFields.clear();
		m_hshImageSize.clear();
		m_ValidationMap.clear();
		m_task = null;
		mAsyncTaskManager = null;

		if (mGP != null) {
			mGP.closeConn();
		}

		System.gc();
		return;
	}

	/**
	 * Recursively detaches background drawables and then empties each ViewGroup, so drawables keep
	 * no reference to their views.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			try {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					// Children are visited before removeAllViews, which would otherwise leave
					// nothing to walk.
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			} catch (Exception ex) {
				Log.i("ERROR", ex.toString());
				ex.printStackTrace();
				CaughtException(ex);
			}

		}
		return;
	}

	/**
	 * Always writes the same file name, so each call replaces the previous image. PNG is lossless,
	 * so the quality argument has no effect.
	 */
	private static void saveBitmap(Bitmap bitmap) throws IOException {
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/QRImagesFolder";
		File dir = new File(file_path);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, "QrImage.png");
		FileOutputStream fOut = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
		fOut.flush();
		fOut.close();
	}

	private void OpenPDf(String strPdf) {
		File file = (File) m_hshPdfPaths.get(strPdf);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		startActivity(intent);
	}

	/**
	 * nMonth is 1-based: month 3 gives "Mar", so day 5 becomes "5/Mar/<year>". The day is not
	 * zero-padded. A month outside 1..12 leaves the name null, and "null" appears in the string.
	 */
	public String GetDate(int nDay, int nMonth, int nYear) {
		String strVale;
		String strmonthName = null;
		switch (nMonth - 1) {
		case 0:
			strmonthName = "Jan";
			break;
		case 1:
			strmonthName = "Feb";
			break;
		case 2:
			strmonthName = "Mar";
			break;
		case 3:
			strmonthName = "Apr";
			break;
		case 4:
			strmonthName = "May";
			break;
		case 5:
			strmonthName = "Jun";
			break;
		case 6:
			strmonthName = "Jul";
			break;
		case 7:
			strmonthName = "Aug";
			break;
		case 8:
			strmonthName = "Sep";
			break;
		case 9:
			strmonthName = "Oct";
			break;
		case 10:
			strmonthName = "Nov";
			break;
		case 11:
			strmonthName = "Dec";
			break;
		}
		strVale = nDay + "/" + strmonthName + "/" + nYear;
		System.out.println(strVale);
		return strVale;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// The language is applied before the superclass resumes the activity.
		langSwitch();
		super.onResume();
	}

	/**
	 * Moves focus and the soft keyboard to the error field with the smallest ID. With no errors
	 * the ID used is 0. AutoCompleteTextView and EditText are both TextView subclasses, so the
	 * narrower checks come first; every branch does the same thing.
	 */
	public void setCursor_ToErrorField() {
		try {
			int nLeastNumber = 0;
			int nsize = m_lstErrorFields.size();
			if (nsize > 0) {
				nLeastNumber = ((Integer) m_lstErrorFields.get(0)).intValue();
			}
			for (int i = 0; i < nsize; i++) {
				if (nLeastNumber > ((Integer) m_lstErrorFields.get(i))
						.intValue()) {
					nLeastNumber = ((Integer) m_lstErrorFields.get(i))
							.intValue();
				}
			}
			Object obj = m_hmFomIDs.get(Integer.valueOf(nLeastNumber));
			View item = null;
			item = (View) obj;

			if ((item instanceof AutoCompleteTextView)) {
				AutoCompleteTextView field = (AutoCompleteTextView) item;
				field.requestFocus();
				// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.showSoftInput(field, 0);
			} else if ((item instanceof EditText)) {
				EditText field = (EditText) item;
				field.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

				imm.showSoftInput(field, 0);
			} else if ((item instanceof TextView)) {
				TextView field = (TextView) item;
				field.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.showSoftInput(field, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	/**
	 * Builds a digit string from a random 0..9999 (1 to 4 digits) followed by a timestamp of
	 * unpadded seconds then minutes, hour, day, month and four-digit year, which is 13 or 14
	 * characters, so the joined value is 14 to 18 characters long. If it is shorter than
	 * nMinLength, random digits make up the gap (16 characters with a minimum of 20 gets 4 more).
	 * If it is longer than nMaxLength, it is cut to nMaxLength.
	 */
	public String GenerateRandomNumber(int nMinLength, int nMaxLength) {
		String str_TimeStamp;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("smmhhddMMyyyy", Locale.ENGLISH);
		str_TimeStamp = s.format(c.getTime());
		Random random = new Random(); // to generate random number
		int pickedNumber = random.nextInt(10000);
		String strDummySimNumber = String.valueOf(pickedNumber)
				+ str_TimeStamp;
		int nlength = strDummySimNumber.length();
		if (nlength < nMinLength) {
			int nActualLength = nMinLength - nlength;
			int nTemp = getRandomNumber(nActualLength);
			strDummySimNumber = strDummySimNumber + String.valueOf(nTemp);
		} else if (nlength > nMaxLength) {
			strDummySimNumber = strDummySimNumber.substring(0, nMaxLength);
		}
		return strDummySimNumber;
	}

	/**
	 * Same as GenerateRandomNumber except that an over-long value is cut to nMinLength characters,
	 * so it comes back at the minimum length.
	 */
	public String GenerateRandomNumber_CAfno(int nMinLength, int nMaxLength) {
		String str_TimeStamp;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("smmhhddMMyyyy", Locale.ENGLISH);
		str_TimeStamp = s.format(c.getTime());
		Random random = new Random(); // to generate random number
		int pickedNumber = random.nextInt(10000);
		String strDummySimNumber = String.valueOf(pickedNumber)
				+ str_TimeStamp;
		int nlength = strDummySimNumber.length();
		if (nlength < nMinLength) {
			int nActualLength = nMinLength - nlength;
			int nTemp = getRandomNumber(nActualLength);
			strDummySimNumber = strDummySimNumber + String.valueOf(nTemp);
		} else if (nlength > nMaxLength) {
			strDummySimNumber = strDummySimNumber.substring(0, nMinLength);
		}
		return strDummySimNumber;
	}

	/**
	 * Returns a number with exactly the given count of decimal digits. The bound is 10^digits, and
	 * draws repeat until one has no leading zero, so 3 digits accepts 100..999 out of 0..999. With
	 * 1 digit every draw from 0..9 is accepted at once.
	 */
	private static int getRandomNumber(int digits) {
		boolean loop = true;
		Random random = new Random();

		int randomNumber = 0;
		int randomlength = 10;
		for (int i = 1; i < digits; i++) {
			randomlength = 10 * randomlength;
		}
		while (loop) {
			randomNumber = random.nextInt(randomlength);
			if ((Integer.toString(randomNumber).length() == digits)
					&& (!Integer.toString(randomNumber).startsWith("-"))) {
				loop = false;
			}
		}
		return randomNumber;
	}

	/**
	 * Returns false, and shows the mandatory-fields message, when errors remain after validation.
	 * Fields are rechecked only if errors were already recorded.
	 */
	private boolean EnterNextTab() {
		boolean breturn = true;
		if (m_ValidationMap.containsValue(m_viewLov)) {
			// Fires the focus-lost handler by hand, so the pending list-of-values field is
			// validated before moving on.
			focusListenerInstance.onFocusChange(m_viewLov, false);
		}
		// Clearing focus triggers the focus-lost handling of the field being edited.
		View View1 = getCurrentFocus();
		if (View1 != null) {
			View1.clearFocus();
		}

		if (m_lstErrorFields.size() > 0) {
			MandatoryFieldsChecking();
			if (m_lstErrorFields.size() > 0) {
				ReferencNODialog(getString(R.string.txt_Msg), getString(R.string.toast_manditory));
				breturn = false;
			}

		}
		return breturn;
	}

	/*
	 * This function takes the title and message as an argument for the alert
	 * and shows the alert for error conditions
	 */
	public void errorAlert(String Title, String msg) {
		Log.i("Tag", "Inside edit Alert");
		android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(
				CustomerForm.this);
		build.setTitle(Title);
		build.setIcon(R.drawable.alert_error);
		build.setInverseBackgroundForced(true);
		build.setMessage(msg);
		// OK closes the activity with RESULT_OK, so every error shown here ends the form.
		build.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(Activity.RESULT_OK);
						CustomerForm.this.finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});
		build.create();
		build.show();
	}

	/**
	 * The dialog cannot be dismissed without a button. Each button acts only when its label equals
	 * the common yes or no string.
	 */
	public void showFaceDetectionAlert(String strMsg,
			final String strPositive, final String strNegative) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(R.string.txt_Msg);
		build.setCancelable(false);
		build.setPositiveButton(strPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (strPositive
								.equalsIgnoreCase(getString(R.string.common_yes))) {
							// Records that the face photo was accepted.
							m_nface = 1;
							delFromGallery();
							dialog.cancel();
						}
					}
				});

		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (strNegative.equalsIgnoreCase(getString(R.string.common_no))) {
							dialog.cancel();
							// Discards the captured photo, restores the placeholder image, and
							// marks this image field as mandatory again.
							File imagefile = new File(
									m_outFile.getAbsolutePath());
							if (imagefile.exists()) {
								imagefile.delete();
							}
							m_objImageView.setImageResource(R.drawable.new_photo);
							if (!m_lstMandatoryImages.contains(m_strImageField)) {
								m_lstMandatoryImages.add(m_strImageField);
							}
						}
					}
				});
		build.create();
		build.show();
	}

	/*
	 * This function takes the title and message as an argument for the alert
	 * and has a positive (save draft) and a negative (discard) button
	 */
	public void showOfflineSaveAlert(String Title, String strMsg,
			final String strPositive, final String strNegative) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(Title);
		build.setCancelable(true);
		build.setPositiveButton(strPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saves the form as a draft and leaves the activity open.
						saveDraft(false);
						dialog.cancel();
					}
				});

		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Discards the captured images and closes the form without saving.
						discardImages();
						dialog.cancel();
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});
		build.create();
		build.show();
	}

	public void showMsgAlert(String strMsg) {

		Dialog dialog = new Dialog(m_applicationContext,
				R.style.LightThemeSelector);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater lf = (LayoutInflater) m_applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lf.inflate(R.layout.error_alert, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transperant));
		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText("");
		text.setTypeface(m_TypeaFace_Light);
		ImageView error_icon = (ImageView) dialog.findViewById(R.id.icon);
		error_icon.setBackgroundResource(R.drawable.success);
		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(strMsg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(m_applicationContext.getResources().getColor(
				R.color.green));

		RippleView dialogButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);

		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callers that started the form with m_nFrom 2 or 3 receive result code 1. Other
				// callers get no result set here.
				if (m_nFrom == 2 || m_nFrom == 3) {
					setResult(1);
				}
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		dialog.show();
	}

	/*
	 * Asks for confirmation and then removes the image view, its label row,
	 * its image files and its form entries
	 */
	public void showDeleteAlert(String strpositive, String strNegative,
			final View v, final String strViewTag) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string.alert_delete));
		build.setCancelable(true);
		build.setTitle(getString(R.string.menu_delete));
		build.setIcon(R.drawable.alert_info);
		build.setPositiveButton(strpositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The layout is expected to place the image's container directly after a
						// TableRow whose first child is the label. That row is removed only when
						// the label, with its "*" mandatory mark and whitespace removed, equals
						// the tag.
						ViewGroup parent = (ViewGroup) v.getParent();
						ViewGroup parent1 = (ViewGroup) parent.getParent();
						// When the container is the first child this index is -1, getChildAt
						// returns null, and no label row is removed.
						int nIndexparent = parent1.indexOfChild(parent) - 1;
						View v2 = parent1.getChildAt(nIndexparent);
						if (v2 instanceof TableRow) {
							TableRow row = (TableRow) v2;
							View v1 = row.getChildAt(0);

							if (v1 instanceof TextView) {
								TextView textv1 = (TextView) v1;
								String strviewName = textv1.getText()
										.toString().replace("*", "").trim();
								if (strViewTag.equals(strviewName)) {
									parent1.removeView(row);
								}
							}

						}
						parent1.removeView(parent);

						if (m_htImages.containsKey(strViewTag)) {
							String strFilePath = m_htImages.get(strViewTag);
							File fileOldFile = new File(strFilePath);
							// Both the image and its working copy are deleted. For example,
							// "dir/photo.jpeg" also removes "dir/photo_temp.jpeg".
							strFilePath = strFilePath.replace(".jpeg",
									"_temp.jpeg");
							File fileNewFile = new File(strFilePath);

							try {
								if (fileNewFile.exists()) {
									fileNewFile.delete();
								}
								if (fileOldFile.exists()) {
									fileOldFile.delete();
								}
							} catch (Exception e) {
								Log.e("ERROR", e.toString());
								e.printStackTrace();
								CaughtException(e);
							}
							// Stripping "_temp.jpeg" from the temp path leaves the path with no
							// extension, "dir/photo" in the example above, which is the form
							// matched against m_strLstNewImages.
							String strImagePath = fileNewFile.getAbsolutePath()
									.replace("_temp.jpeg", "");
							if (m_strLstNewImages.contains(strImagePath)) {
								m_strLstNewImages.remove(strImagePath);
							}
							m_htImages.remove(strViewTag);
						}
						m_lstMandatoryImages.remove(strViewTag);

						if (m_hmForm.containsKey(strViewTag)) {
							m_hmForm.remove(strViewTag);
						}

						if (m_htFormImages.containsKey(strViewTag)) {
							m_htFormImages.remove(strViewTag);
						}
					}
				});
		build.setNegativeButton(strNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		build.create();
		build.show();
	}

	/*
	 * Removes the image view, its label row, its image files and its form
	 * entries without asking
	 */
	public void DeleteImage(final View v, final String strViewTag) {
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			ViewGroup parent1 = (ViewGroup) parent.getParent();
			// An index of -1 (container is first child) yields null, so no label row is removed.
			int nIndexparent = parent1.indexOfChild(parent) - 1;
			View v2 = parent1.getChildAt(nIndexparent);
			if (v2 instanceof TableRow) {
				TableRow row = (TableRow) v2;
				View v1 = row.getChildAt(0);

				if (v1 instanceof TextView) {
					TextView textv1 = (TextView) v1;
					String strviewName = textv1.getText().toString()
							.replace("*", "").trim();
					if (strViewTag.equals(strviewName)) {
						parent1.removeView(row);
					}
				}

			}
			parent1.removeView(parent);

			if (m_htImages.containsKey(strViewTag)) {
				String strFilePath = m_htImages.get(strViewTag);
				File fileOldFile = new File(strFilePath);
				strFilePath = strFilePath.replace(".jpeg", "_temp.jpeg");
				File fileNewFile = new File(strFilePath);

				try {
					if (fileNewFile.exists()) {
						fileNewFile.delete();
					}
					if (fileOldFile.exists()) {
						fileOldFile.delete();
					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
					CaughtException(e);
				}
				String strImagePath = fileNewFile.getAbsolutePath().replace(
						"_temp.jpeg", "");
				if (m_strLstNewImages.contains(strImagePath)) {
					m_strLstNewImages.remove(strImagePath);
				}
				m_htImages.remove(strViewTag);
			}
			m_lstMandatoryImages.remove(strViewTag);

			if (m_hmForm.containsKey(strViewTag)) {
				m_hmForm.remove(strViewTag);
			}

			if (m_htFormImages.containsKey(strViewTag)) {
				m_htFormImages.remove(strViewTag);
			}
		}
	}

	/**
	 * The new dialog replaces the shared static prgDialog, so only the latest one can be dismissed
	 * through it. The user cannot cancel it.
	 */
	public static void ProgressDialog(Context context, String msg) {
		prgDialog = new ProgressDialog(context);
		// Set Progress Dialog Text
		prgDialog.setMessage(msg);
		prgDialog.setIndeterminate(true);
		prgDialog.setCancelable(false);
		// Display Progress Dialog
		prgDialog.show();
	}

	/* Alert dialog to exit from application */

	public void dlgExit() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Impressive Demo Application");
		alertDialogBuilder.setMessage("Do you want to exit from Impressive Demo application");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								System.gc();
								finish();
							}
						});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
