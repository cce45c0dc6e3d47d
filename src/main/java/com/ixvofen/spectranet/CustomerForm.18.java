package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

	LinearLayout m_ScrollView;
	TableLayout m_TableLayout;
	int m_nFrom = 0;
	ImageView m_objImageView;
	File m_outFile;
	Uri imageUri;
	String m_strImageField = "";
	int m_nface = 0;

	String m_strProperty_Name = "";
	boolean m_unique_multiple_value=false;
	String m_strProperty_Name1="";

	String m_strActionItem = "";
	List<String> m_strLstNewImages, m_lstFPImages, m_lstMandatoryImages;
	Hashtable<String, String> m_htImages;
	AppSettings m_appSettings;
	String m_strInstanceId;
	AlertClass m_alert;
	View.OnFocusChangeListener focusListenerInstance;

	private void decodeFile(String filePath) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 1024;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves both sides until both are under 1024, giving a power-of-two sample size. For
			// example, 3000x2000 goes to 1500x1000 and then 750x500, so scale = 4. An exact 1024
			// side still halves. Undecodable bounds of -1 stop at once with scale 1.
			while (true) {
				if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, o2);
			if (bitmap1 != null) {
				// The orientation is read from m_outFile, not from filePath.
				int nOrientation = getExifOrientation(m_outFile.getAbsolutePath());
				changeOrientation(bitmap1, nOrientation);
			} else {
				m_alert.showToast("Bitmap Null");
			}
		} catch (Exception e) {
			CaughtException(e);
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options ourOption, int imageWidth, int imageHeight) {
		final int height = ourOption.outHeight;
		final int width = ourOption.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image is already within the requested size.
		if (height > imageHeight || width > imageWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / imageHeight);
			} else {
				inSampleSize = Math.round((float) width / imageWidth);
			}
		}
		return inSampleSize;
	}

	public byte[] Getxml(File filepath) {
		InputStream is;
		byte[] buffer = null;
		try {
			is = new FileInputStream(filepath.getPath());
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return buffer;
	}

	public void showErrorAlert(String Title, String strMsg, String strPositive) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(strMsg);
		build.setTitle(Title);
		build.setCancelable(true);
		build.setNeutralButton(strPositive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		build.create();
		build.show();
	}

	public void setValueEnabled(String strFieldName, String strValue) {
		try {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = m_ScrollView.findViewWithTag(strFieldName);
				// The order of these checks matters. AutoCompleteTextView extends EditText, and
				// EditText and CheckBox both extend TextView, so a broader type checked first
				// would catch the narrower views.
				if (vw instanceof AutoCompleteTextView) {
					AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
					tf.setText(strValue);
				} else if (vw instanceof EditText) {
					EditText tf = ((EditText) vw);
					tf.setText(strValue);
				} else if (vw instanceof CheckBox) {
					CheckBox ch = (CheckBox) vw;
					// A checkbox is only ever checked here, when the value is "true" in any case.
					// Any other value leaves its current state alone.
					if (!strValue.equals("") && !strValue.equalsIgnoreCase("true")) {

					} else {
						ch.setChecked(true);
					}
				} else if (vw instanceof TextView) {
					TextView thmv = ((TextView) vw);
					thmv.setText(strValue);
				}
				// Runs the field's focus-lost handling, as if the user had left the field after
				// typing the value.
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public void setValueEnabledAadhar(String strFieldName, String strValue) {
		try {
			if (strValue != null && !strValue.equalsIgnoreCase("")) {
				View vw = m_ScrollView.findViewWithTag(strFieldName);
				if (vw instanceof AutoCompleteTextView) {
					AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
					tf.setText(strValue);
					tf.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if (vw instanceof EditText) {
					EditText tf = ((EditText) vw);
					tf.setText(strValue);
					tf.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				} else if (vw instanceof CheckBox) {
					CheckBox ch = (CheckBox) vw;
					if (!strValue.equals("") && !strValue.equalsIgnoreCase("true")) {

					} else {
						ch.setChecked(true);
					}
				} else if (vw instanceof TextView) {
					TextView thmv = ((TextView) vw);
					thmv.setText(strValue);
					thmv.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				}
				focusListenerInstance.onFocusChange(vw, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public void setEnabledField(String strFieldName) {
		try {
			View vw = m_ScrollView.findViewWithTag(strFieldName);
			if (vw instanceof AutoCompleteTextView) {
				AutoCompleteTextView tf = ((AutoCompleteTextView) vw);
				tf.setEnabled(true);
			} else if (vw instanceof EditText) {
				EditText tf = ((EditText) vw);
				tf.setEnabled(true);
			} else if (vw instanceof TextView) {
				TextView thmv = ((TextView) vw);
				thmv.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception in getValue", e.getMessage());
			CaughtException(e);
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(projection[0]);
			// Returns the MediaStore DATA column of the first row, or null when the query gives no
			// cursor.
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Resize the bitmap
	 * 
	 * @param strpath
	 *            - Path of the file
	 * @param width
	 *            - new width
	 * @param height
	 *            - new height
	 * @return bitmap - new bitmap
	 */
	private Bitmap resizeImage(String strpath, int width, int height) {
		try {
			Bitmap bitmap_Source = BitmapFactory.decodeFile(strpath);
			if (bitmap_Source != null) {
				float factorH = height / (float) bitmap_Source.getHeight();
				float factorW = width / (float) bitmap_Source.getWidth();
				// Uses the smaller factor so the result fits inside width x height and keeps its
				// aspect ratio. For example, 4000x3000 into 1000x1000 gives factors 0.333 and
				// 0.25, so 0.25 is used and the result is 1000x750.
				float factorToUse = (factorH > factorW) ? factorW : factorH;
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap_Source, (int) (bitmap_Source.getWidth() * factorToUse), (int) (bitmap_Source.getHeight() * factorToUse), false);
				// The source is recycled, so only the scaled copy stays valid. The method returns
				// null when the file cannot be decoded or decoding fails.
				bitmap_Source.recycle();
				return bitmap;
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
		return null;
	}

	public void LaunchApp() {
		File bmp = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Android/temp/finger.bmp").toString());
		// Deletes any finger.bmp and finger.wsq left in Android/temp before starting the capture
		// activity. Its result comes back with request code 3.
		if (bmp.exists()) {
			bmp.delete();
		}
		File wsq = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Android/temp/finger.wsq").toString());
		if (wsq.exists()) {
			wsq.delete();
		}
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("m1000.fenger.demo", "m1000.fenger.demo.M1000"));
		startActivityForResult(intent, 3);
	}

	private byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than asked, so reading repeats until the buffer is
		// full or read returns -1 at end of stream.
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	private void delFromGallery() {
		String strpath = getRealPathFromURI(imageUri.toString());
		int nOrientation = getExifOrientation(strpath);
		File fileOrientation = new File(strpath);
		Bitmap bm = resizeImage(fileOrientation, 1000, 1000);
		// Photo fields are rotated and saved only when m_nface is 1. All other fields are always
		// saved. The gallery copy is deleted in both cases.
		if (m_strImageField.toLowerCase().contains("photo")) {
			if (m_nface == 1) {
				changeOrientation(bm, nOrientation);
			}
		} else {
			changeOrientation(bm, nOrientation);
		}
		deleteGalleryIMageIfExists();
	}

	/**
	 * Resize the bitmap
	 * 
	 * @param file
	 *            - the image file
	 * @param width
	 *            - new width
	 * @param height
	 *            - new height
	 * @return bitmap - new bitmap
	 */
	private Bitmap resizeImage(File file, int width, int height) {
		try {
			Bitmap bitmap_Source = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap_Source != null) {
				float factorH = height / (float) bitmap_Source.getHeight();
				float factorW = width / (float) bitmap_Source.getWidth();
				float factorToUse = (factorH > factorW) ? factorW : factorH;
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap_Source, (int) (bitmap_Source.getWidth() * factorToUse), (int) (bitmap_Source.getHeight() * factorToUse), false);
				bitmap_Source.recycle();
				return bitmap;
			}
		} catch (Error e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while resizing image", "Exception: " + e.toString());

			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		return null;
	}

	/**
	 * Find and return exif orientation
	 * 
	 * @param strPath
	 * @return the exif orientation value, 0 if it could not be read
	 */
	private int getExifOrientation(String strPath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(strPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
		Log.d("image Orientaion", "got orientation " + orientation);
		return orientation;
	}

	/**
	 * Rotates the bitmap by its exif orientation, saves it and shows it as thumbnail
	 * 
	 * @param bm
	 * @param nOrientation
	 */
	public void changeOrientation(Bitmap bm, int nOrientation) {
		try {
			int nw = bm.getWidth();
			int nh = bm.getHeight();
			Matrix mtx = new Matrix();
			// EXIF values 3, 6 and 8 rotate by 180, 90 and 270 degrees. Any other value, including
			// 0 from a failed read and the mirrored values, saves the bitmap unrotated.
			switch (nOrientation) {
			case 1:
				break;
			case 3:
				mtx.postRotate(180);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;

			case 6:
				mtx.postRotate(90);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;

			case 8:
				mtx.postRotate(270);
				bm = Bitmap.createBitmap(bm, 0, 0, nw, nh, mtx, true);
				break;
			}

			FileOutputStream foStream = new FileOutputStream(m_outFile.getAbsoluteFile());
			bm.compress(Bitmap.CompressFormat.JPEG, 75, foStream);
			foStream.flush();
			foStream.close();

			// The list keeps the base path without the "_temp.jpeg" suffix. The hashtable maps the
			// field to base + ".jpeg", the name the file gets once saveImages promotes the temp
			// file.
			String strImagePath = m_outFile.getAbsolutePath().replace("_temp.jpeg", "");

			if (m_strLstNewImages.contains(strImagePath)) {
			} else {
				m_strLstNewImages.add(strImagePath);
			}
			m_htImages.put(m_strImageField, strImagePath + ".jpeg");

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

			app_preferences.getString(m_strImageField, "0");

			if (("1").equalsIgnoreCase("1"))
				m_lstMandatoryImages.remove(m_strImageField);
			// setThumbnail recycles the bitmap it is given, so bm must not be used after this
			// call.
			setThumbnail(bm);
		} catch (Exception e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while Changing Orinentation of image", "Exception: " + e.toString());
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId, "Exception occurred while Changing Orinentation of image", "Exception: " + e.toString());
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	private void callEnhanceActivity() {
		
	}

	/**
	 * Get the temp file for saving images
	 * 
	 * @param context
	 * @return the image file, or null if the directory could not be created
	 */
	private File getTempFile(Context context) {
		File myFile = null;
		try {
			// The path is <external storage>/KYC_Onboard/images/<instance id>/<image field>.jpeg.
			// The method returns null if the folder cannot be created.
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "/" + m_strInstanceId);
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.e("MyCameraApp", "failed to create directory");
					return null;
				}
			}

			myFile = new File(mediaStorageDir, m_strImageField + ".jpeg");
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		return myFile;
	}

	public boolean createImagesFolder(String strNewSimNumber) {
		boolean bRet = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + m_strInstanceId);
				// Rename the existing image folder to the new number
				if (mediaStorageDir.exists()) {
					File fnewFile = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + strNewSimNumber);
					// bRet is true only when the folder existed and the rename succeeded.
					bRet = mediaStorageDir.renameTo(fnewFile);
				}

			}
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		}
		// This rewriting runs whatever the rename returned, and also when storage is not mounted.
		// Every stored path that contains the old instance id gets the new number in its place.
		Set keySet = m_htImages.keySet();
		Iterator iterator1 = keySet.iterator();
		while (iterator1.hasNext()) {
			String strKey = (String) iterator1.next();
			String strValue = (String) m_htImages.get(strKey);
			strValue = strValue.replace(m_strInstanceId, strNewSimNumber);
			m_htImages.put(strKey, strValue);
		}
		int nLength = m_strLstNewImages.size();
		String strValue = "";
		// Counting down keeps every unprocessed entry at an index below i, since removing an entry
		// only shifts later ones and the rewritten path is appended at the end. Each original
		// entry is rewritten once, provided the list holds no duplicates, which changeOrientation
		// avoids.
		for (int i = nLength - 1; i >= 0; i--) {
			strValue = m_strLstNewImages.get(i);
			m_strLstNewImages.remove(strValue);
			strValue = strValue.replace(m_strInstanceId, strNewSimNumber);
			m_strLstNewImages.add(strValue);
		}
		return bRet;
	}

	public void saveImages() {
		int nLength = m_strLstNewImages.size();
		int nFpCount = m_lstFPImages.size();

		for (int i = 0; i < nLength; i++) {
			try {
				boolean bFpImage = false;
				// A list entry counts as a fingerprint image when its path contains any name from
				// m_lstFPImages.
				for (int j = 0; j < nFpCount; j++)

						if (m_strLstNewImages.get(i).contains(m_lstFPImages.get(j))) {
							bFpImage = true;
						}

				if (bFpImage) {
					File fileOldFile = new File((m_strLstNewImages.get(i)).toString() + ".wsq");
					if (fileOldFile.exists()) {
						fileOldFile.delete();
					}

					File fileTempFile = new File((m_strLstNewImages.get(i)).toString() + ".wsq");
					fileTempFile.renameTo(fileOldFile);
				}
				// Promotes the saved "_temp.jpeg" to the final ".jpeg" name. Any earlier final
				// file is deleted first so the rename has a free target.
				File fileOldFile = new File((m_strLstNewImages.get(i)).toString() + ".jpeg");
				if (fileOldFile.exists()) {
					fileOldFile.delete();
				}

				File fileTempFile = new File((m_strLstNewImages.get(i)).toString() + "_temp.jpeg");
				fileTempFile.renameTo(fileOldFile);

			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				e.printStackTrace();
				CaughtException(e);
			}
		}
		// The list is cleared even if some entries failed, so each temp file is promoted at most
		// once.
		m_strLstNewImages.clear();
	}

	public void deleteImages() {
		try {
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/KYC_Onboard/images", "" + m_strInstanceId);
			// Deletes the files directly inside the instance folder, then the folder itself. The
			// instance zip and the in-memory image map are cleared as well.
			if (mediaStorageDir.isDirectory()) {
				String[] imagesLst = mediaStorageDir.list();
				int nLength = imagesLst.length;
				for (int i = 0; i < nLength; i++) {
					new File(mediaStorageDir, imagesLst[i]).delete();
				}
				mediaStorageDir.delete();
			}
			File mediaStorageDir1 = new File(Environment.getExternalStorageDirectory() + "/KYC_Onboard/images");
			File filezip = new File(mediaStorageDir1, m_strInstanceId + ".zip");
			if (filezip.exists()) {
				filezip.delete();
			}
			m_htImages.clear();
		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	public boolean CheckChildConnections() {
		boolean bReturn = true;
		// Only the Corporate and Parent Child action items are checked. All others pass.
		if (m_strActionItem.equalsIgnoreCase("Corporate") || m_strActionItem.equalsIgnoreCase("Parent Child")) {
			String strSimNumber ="";
			 if(!m_unique_multiple_value)
			{
				 strSimNumber = getValue(m_strProperty_Name);
			}else{
				// With m_unique_multiple_value set, the number is the two property values joined
				// with no separator.
				strSimNumber =getValue(m_strProperty_Name)+ getValue(m_strProperty_Name1);
			}
			int nCount = getChildConnCount(strSimNumber);
			// The check fails when there are no child connections, or when child connections exist
			// but mandatory images are still missing.
			if (nCount > 0) {
				if (m_lstMandatoryImages.size() > 0) {
					bReturn = false;
					m_alert.showToast(getString(R.string.toast_image));
				}
			} else {
				bReturn = false;
				m_alert.showToast(getString(R.string.toast_entermoreconnections));
			}
		}

		return bReturn;
	}

	public void discardImages() {
		// The image folder is removed only when m_nFrom is 1, 5 or 7. The instance zip is removed
		// in every case.
		if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
			deleteImages();
		}
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/KYC_Onboard/images");
		File filezip = new File(mediaStorageDir, m_strInstanceId + ".zip");
		if (filezip.exists()) {
			filezip.delete();
		}
	}

	public void setThumbnail(Bitmap sourceBM) {
		try {
			float factorH = 150 / (float) sourceBM.getHeight();
			float factorW = 300 / (float) sourceBM.getWidth();
			// Fits the bitmap inside 300x150 and keeps its aspect ratio. For example, 1000x750
			// gives factors 0.2 and 0.3, so 0.2 is used and the thumbnail is 200x150.
			float factorToUse = (factorH > factorW) ? factorW : factorH;
			Bitmap bm = Bitmap.createScaledBitmap(sourceBM, (int) (sourceBM.getWidth() * factorToUse), (int) (sourceBM.getHeight() * factorToUse), false);
			sourceBM.recycle();

			m_objImageView.setAdjustViewBounds(true);
			m_objImageView.setBackgroundDrawable(null);
			m_objImageView.setImageBitmap(bm);
			m_objImageView.setMaxHeight(150);
			m_objImageView.setMaxWidth(300);
			m_TableLayout.refreshDrawableState();
			m_ScrollView.refreshDrawableState();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	public void setThumbnailSignature(Bitmap sourceBM) {
		try {
			float factorH = 150 / (float) sourceBM.getHeight();
			float factorW = 300 / (float) sourceBM.getWidth();
			float factorToUse = (factorH > factorW) ? factorW : factorH;
			// Height is always 150 here, so the aspect ratio can change. For example, 600x100
			// gives a factor of 0.5, so the thumbnail is 300x150.
			Bitmap bm = Bitmap.createScaledBitmap(sourceBM, (int) (sourceBM.getWidth() * factorToUse), 150, false);
			sourceBM.recycle();
			m_objImageView.setAdjustViewBounds(true);
			m_objImageView.setBackgroundDrawable(null);
			m_objImageView.setImageBitmap(bm);
			m_objImageView.setMaxHeight(150);
			m_objImageView.setMaxWidth(300);
			m_TableLayout.refreshDrawableState();
			m_ScrollView.refreshDrawableState();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			CaughtException(e);
		} catch (Error e) {
			Log.e("ERROR", e.toString());
			m_alert.showToast("Out of Memory");
			e.printStackTrace();
		}
	}

	public boolean SetProperDate(String strDate , String strDob){
		boolean bRet = true;
		try {
			// A placeholder date of birth only shows a toast, and the method still returns true.
			if(strDob.equalsIgnoreCase("DD-MM-YYYY") || strDob.equalsIgnoreCase("YYYY-MM-DD")){
				m_alert.showToast("Please select date of birth");
			}
		else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date Dob = formatter.parse(strDob);

			Calendar c = Calendar.getInstance();

			Date givenDate = formatter.parse(strDate);
			// The current date is formatted and parsed back to drop the time of day, so equals
			// compares calendar dates.
			String strCurrentDate = formatter.format(c.getTime());
			Date CurrentDate = formatter.parse(strCurrentDate);

			// The given date must fall on or after the date of birth and strictly before today.
			// Today or any later date fails.
			if(givenDate.before(Dob) || givenDate.equals(CurrentDate) || givenDate.after(CurrentDate)) {
				bRet = false;
			}
		}

		} catch (ParseException e) {
			e.printStackTrace();
			CaughtException(e);
		}
		return bRet;
	}

}
