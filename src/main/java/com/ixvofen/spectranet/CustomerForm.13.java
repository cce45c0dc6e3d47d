package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Form screen that gathers the customer's images, then takes them through terms acceptance and
 * thumb capture before the OTP step. It also serves as task-complete listener, uncaught-exception
 * handler and licensing-state callback.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {
	boolean isCaptureThumb = false;

	LinkedHashMap<String, Object> m_hmForm;

	Hashtable<String, String> m_htFormImages;
	Hashtable<String, String> m_htImages;

	List<String> m_lstMandatoryImages;
	List<String> m_lstChildImages;

	Typeface m_TypeaFace_Bold;

	final Context context;

	ImageView m_objImageView, m_objAgentphoto;
	LinearLayout ll_attachPOI, ll_attahPOA, ll_attachSubPhoto,
			ll_attachAgentSignatures, ll_attachCustSignatures,
			ll_Attach_Receipt_Gen;

	Intent intent;
	Uri imageUri;
	String m_strInstanceId;
	int m_nlastId;
	boolean isTermsConditions = false;

	File m_outFile;

	RippleView text_ThumbCapture = null;
	ImageView iv_ThumbCapture = null;

	int m_nFrom = 0;

	String m_strImageField = "";
	String m_strLiveFaceMode = "2";

	AppSettings m_appSettings;
	Boolean m_bfromSave=false;
	AlertClass m_alert;

	public void createImageView(String strName, String strValue) {

		TextView label = new TextView(this);
		label.setGravity(Gravity.LEFT);
		setTextAppearance(label);
		TableLayout.LayoutParams para = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT, 1);
		label.setLayoutParams(para);
		label.setTag("label" + strName);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferences.getString(strName, "0");
		// every image field is treated as mandatory
		final String nOptional = "1";
		if (nOptional.equalsIgnoreCase("1")) {
			label.setText(strName + " *");
		} else {
			label.setText(strName);
		}
		m_objImageView = new ImageView(this);
		m_objImageView.setImageResource(R.drawable.new_photo);
		m_objImageView.setTag(strName);
		m_objImageView.setBackgroundResource(R.drawable.photo_image_custom);
		// Each call to createImageView overwrites m_objImageView. The click handler restores it to
		// the view that was actually tapped, so the result lands on the right field.
		final ImageView iv = m_objImageView;
		m_objImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					m_objImageView = iv;
					String state = Environment.getExternalStorageState();
					// Reset on every tap, so photo fields here always take the
					// EnrollFaceFromCamera branch.
					m_strLiveFaceMode = "2";

					// When external storage is not mounted, the tap does nothing.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						m_strImageField = strName;
						// The match ignores case, so "SUBSCRIBER_PHOTO" becomes "subscriber_photo"
						// and takes the face-capture path. Fields listed in m_lstChildImages go
						// there too; every other field uses the system camera.
						if (m_strImageField.toLowerCase().contains("photo")
								|| m_lstChildImages
										.contains(m_strImageField)) {
							if (m_strLiveFaceMode
									.equalsIgnoreCase("2")) {

								Intent intent = new Intent(
										CustomerForm.this,
										EnrollFaceFromCamera.class);

								// The target is <external storage>/KYC_Onboard/images/<instance
								// id>/<field>.jpeg. For example, SUBSCRIBER_PHOTO is saved as
								// .../SUBSCRIBER_PHOTO.jpeg inside the instance folder.
								File Dir = new File(
										Environment
												.getExternalStorageDirectory(),
										 "KYC_Onboard/images/"
												+ m_strInstanceId);
								if (!Dir.exists()) {
									Dir.mkdirs();
								}
								intent.putExtra(
										"FilePath",
										new File(
												Dir,
												m_strImageField + ".jpeg")
												.getAbsolutePath());
								// Request code 7 marks a face-capture result. Code 1 marks a
								// camera result and code 12 a gallery pick.
								startActivityForResult(intent, 7);

								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							} else if (m_strLiveFaceMode
									.equalsIgnoreCase("3")) {
								final CharSequence[] items = {
										"Face Detection",
										"Live Face Detection" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										CustomerForm.this);
								builder.setTitle("Select Camera");
								builder.setSingleChoiceItems(items, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if ("Face Detection"
														.equals(items[which])) {
													// Face detection from camera
													m_strImageField = strName;
													// The newest MediaStore id is taken before the
													// camera opens, so deleteGalleryIMageIfExists can
													// find the copy the camera adds after it.
													m_nlastId = getLastImageId();
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													m_outFile = getTempFile(getApplicationContext());
													Uri outuri = Uri
															.fromFile(m_outFile
																	.getAbsoluteFile());
													intent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															outuri);
													startActivityForResult(
															intent, 1);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
												}
												dialog.dismiss();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}
						} else {
							m_strImageField = strName;
							// Same snapshot as in the face path. It must be taken before the
							// insert below, which itself adds a MediaStore row.
							m_nlastId = getLastImageId();
							m_outFile = getTempFile(getApplicationContext());
							ContentValues values = new ContentValues();
							values.put("title", "New Picture");
							values.put("description", "From your Camera");
							// The new MediaStore row gives the camera a content Uri to write into.
							// It is kept in imageUri for when the result comes back.
							imageUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, 1);
						}
					}

				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
				}
			}
		});

		if (strName.equalsIgnoreCase("POI")) {
			ll_attachPOI.addView(label);
			ll_attachPOI.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("POA")) {
			ll_attahPOA.addView(label);
			ll_attahPOA.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("SUBSCRIBER_PHOTO")) {
			ll_attachSubPhoto.addView(label);
			ll_attachSubPhoto.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("Agent Signature")) {
			ll_attachAgentSignatures.addView(label);
			ll_attachAgentSignatures.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("Customer Signature")) {
			ll_attachCustSignatures.addView(label);
			ll_attachCustSignatures.addView(m_objImageView);

		} else if (strName.equalsIgnoreCase("AGENT PHOTO")) {
			// The agent photo is disabled and never added to a layout. It is only kept in
			// m_objAgentphoto and still registered in the form maps below.
			m_objImageView.setEnabled(false);
			m_objAgentphoto = m_objImageView;
		} else if (strName.equalsIgnoreCase("Receipt Generation")) {
			ll_Attach_Receipt_Gen.addView(label);
			ll_Attach_Receipt_Gen.addView(m_objImageView);

		}

		// Every field is first marked as missing. It is cleared below only when a stored file
		// actually decodes.
		if (nOptional.equalsIgnoreCase("1")) {
			m_lstMandatoryImages.add(strName);
		}

		// When m_nFrom is 4, stored values are ignored and the field stays missing. A path is
		// recorded in m_htImages even if it fails to decode.
		if (!strValue.equals("") && m_nFrom != 4) {
			Bitmap bitmapOrg = null;
			if ((strValue != null) && (!strValue.equals("null")))
				bitmapOrg = BitmapFactory.decodeFile(strValue);
			m_htImages.put(strName, strValue);
			if (nOptional.equalsIgnoreCase("1") && (bitmapOrg != null)) {
				m_lstMandatoryImages.remove(strName);
			}
			if (bitmapOrg != null)
				setThumbnail(bitmapOrg);
		}
		// The view is registered under its field name, and a later call with the same name
		// replaces the earlier entry.
		m_hmForm.put(strName, m_objImageView);
		m_htFormImages.put(strName, strName);
	}

	public void showPhotoCaptureDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.attach_poi);
		dialog.show();

		LinearLayout ll_takePicture = (LinearLayout) dialog
				.findViewById(R.id.ll_takePicture);

		LinearLayout ll_useGallary = (LinearLayout) dialog
				.findViewById(R.id.ll_useGallary);
		ImageView iv_close = (ImageView) dialog.findViewById(R.id.img_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll_takePicture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				m_nlastId = getLastImageId();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// m_outFile is kept so the result handler can find where the camera wrote the
				// picture.
				m_outFile = getTempFile(getApplicationContext());

				Uri outuri = Uri.fromFile(m_outFile.getAbsoluteFile());

				intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				dialog.dismiss();
			}
		});

		ll_useGallary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// Code 12 separates a gallery pick from a camera result (code 1).
				startActivityForResult(galleryIntent, 12);

				dialog.dismiss();
			}
		});

	}

	public void showFaceDetecitonDialog() {

		final CharSequence[] items = { "Face Detection", "Live Face Detection" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Camera");

		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("Face Detection".equals(items[which])) {

							// Snapshot taken before capture so the gallery copy can be found
							// afterwards.
							m_nlastId = getLastImageId();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							m_outFile = getTempFile(getApplicationContext());
							Uri outuri = Uri
									.fromFile(m_outFile.getAbsoluteFile());

							intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
							startActivityForResult(intent, 1);
						}
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	protected boolean BluetoothConn() {
		return false;
	}

	public void showdialog(String str) {
		// Built on the context field rather than on this.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder.setMessage(str)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	
	

	public void showPrinterdialog(String str) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder.setMessage(str)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						
						// m_bfromSave picks which follow-up question comes after OK.
						if(m_bfromSave)
							showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg34),getString(R.string.common_yes), getString(R.string.common_no));
						else
							showAlert(getString(R.string.common_alert_etitle2), getString(R.string.alert_emsg33),getString(R.string.common_yes), getString(R.string.common_no));

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Returns the highest image _ID in external MediaStore, or 0 when the store is empty.
	 */
	private int getLastImageId() {
		final String[] imageColumns = { MediaStore.Images.Media._ID };
		final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String where = null;
		String[] args = null;

		Cursor imageCursor = managedQuery(uri, imageColumns, where, args,
				imageOrderBy);

		if (imageCursor.moveToFirst()) {
			int id = imageCursor.getInt(imageCursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			return id;
		} else {
			return 0;
		}
	}

	// Utility function

	private String getRealPathFromURI(String contentURI) {
		Uri contentUri = android.net.Uri.parse(contentURI);
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// When the provider returns no cursor, this falls back to the Uri's own path.
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(index);
		}
	}

	public void deleteGalleryIMageIfExists() {
		final String[] imageColumns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID };
		// Only images with _ID above the snapshot count, newest first. With a snapshot of 120, ids
		// 121 and 122 match and only 122 is deleted.
		final String[] imageArguments = { Integer.toString(m_nlastId) };
		Cursor imageCursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
				BaseColumns._ID + ">?", imageArguments, BaseColumns._ID
						+ " DESC");
		if (imageCursor.getCount() >= 1) {
			// moveToNext from the start position reaches the first row. The break means at most
			// one image is removed per call.
			while (imageCursor.moveToNext()) {
				int id = imageCursor.getInt(imageCursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				ContentResolver cr = getContentResolver();
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						BaseColumns._ID + "=?",
						new String[] { Long.toString(id) });
				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),m_strInstanceId,
						"Gallery image deleted",
						"Deleted Image " + m_strImageField + " from gallery");
				break;
			}
		}
	}

	public void editAlert(final View v, final String strViewTag) {
		final CharSequence[] item = { getString(R.string.menu_delete) };
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getString(R.string.title_deletephoto));
		build.setIcon(R.drawable.edit);

		build.setInverseBackgroundForced(true);
		build.setItems(item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDeleteAlert(getString(R.string.common_yes),
						getString(R.string.common_no), v, strViewTag);
			}
		});
		build.create();
		build.show();

	}

	/**
	 * Returns false on every path. Progress continues through the terms dialog, thumb capture and
	 * getUserOTPByPass, not through the return value.
	 */
	private boolean saveDraft(boolean bFromKeyDown) {
		try {
			if (ValidateForm() == true) {

				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"), m_strInstanceId,
						"saveDraft", "isTermsConditions : " + isTermsConditions
								+ ", isCaptureThumb :" + isCaptureThumb);
				// The OTP request goes out only once terms are accepted and the thumb is captured.
				// Otherwise the terms dialog restarts that chain.
				if (isTermsConditions == true && isCaptureThumb == true) {

					if (NetWorkStatus.getNetWorkStatus())
						getUserOTPByPass();
					else {
						m_alert.showToast("Network Failure");
						return false;
					}

				} else {
					showTermsConditions();
				}
			}
		} catch (Exception e) {
			CaughtException(e);
			return false;
		}

		return false;

	}

	private void showTermsConditions() {
		try {
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), m_strInstanceId, "showTermsConditions",
					"called");
			final Dialog termsDialog = new Dialog(this);
			// The dialog is not cancelable, so the user must choose Agree or Disagree.
			termsDialog.setCancelable(false);
			// requestFeature has to come before setContentView, or Android throws.
			termsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			View contentView = getLayoutInflater().inflate(
					R.layout.terms_popup, null);
			termsDialog.setContentView(contentView);

			if (contentView != null) {
				ImageView imageView = (ImageView) contentView
						.findViewById(R.id.imageView);

				final CheckBox checkBox = (CheckBox) contentView
						.findViewById(R.id.checkbox);
				checkBox.setTypeface(m_TypeaFace_Bold);

				File fileDir = new File(Environment
						.getExternalStorageDirectory(), 
						"KYC_Onboard/images/");
				File file = new File(fileDir, "terms_conditions.png");
				// When the terms image is absent from the shared images folder, the dialog shows
				// no picture.
				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					imageView
							.setImageBitmap(
									bmp);
				}

				RippleView agree = (RippleView) contentView
						.findViewById(R.id.btn_agree);
				agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (checkBox.isChecked()) {
							termsDialog.dismiss();
							// This is set only once the box is checked, and thumb capture follows
							// straight after.
							isTermsConditions = true;
							captureThumb();
						} else {
							m_alert.showToast("Please agree Terms & Conditions");
						}
					}
				});

				RippleView disagree = (RippleView) contentView
						.findViewById(R.id.btn_disagree);
				disagree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						termsDialog.dismiss();

						// Disagreeing leads to the exit prompt rather than back to the form.
						exitAlert(getString(R.string.alert_exit), getString(R.string.common_ok), getString(R.string.btn_cancel));
					}
				});
			}
			termsDialog.show();
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	private void captureThumb() {
		try {
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"), m_strInstanceId, "captureThumb",
					"called");
			final Dialog captureDialog = new Dialog(this);
			// Not cancelable, so the flow can only continue through the capture button.
			captureDialog.setCancelable(false);
			captureDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			View contentView = getLayoutInflater().inflate(R.layout.thumb_popup,
					null);
			captureDialog.setContentView(contentView);

			if (contentView != null) {
				iv_ThumbCapture = (ImageView) contentView
						.findViewById(R.id.imageView);

				text_ThumbCapture = (RippleView) contentView
						.findViewById(R.id.btn_capture);
				text_ThumbCapture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						AuditLog.AuditLogWriter(
								m_appSettings.getAppSetting("userName"),
								m_strInstanceId, "captureThumb", "text "
										+ text_ThumbCapture.getText()
												.toString());
						// The button label acts as state. While it reads the capture text, a tap
						// starts fingerprint capture; any other label closes the dialog and
						// requests the OTP.
						if (text_ThumbCapture.getText().toString()
								.equalsIgnoreCase(getString(R.string.btn_capture)))
							customerFingerPrint(iv_ThumbCapture);
						else {
							captureDialog.dismiss();
							// Without a network only a toast appears, and the dialog is already
							// gone.
							if (NetWorkStatus.getNetWorkStatus())
								getUserOTPByPass();
							else {
								m_alert.showToast("Network Failure");

							}
						}
					}
				});
			}
			captureDialog.show();
		} catch (Exception e) {
			CaughtException(e);
		}
	}



}
