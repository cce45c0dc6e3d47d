/*
 * Lists saved job IDs from the database in a multiple-choice list and uploads the first checked
 * one. upload() gathers the checked IDs into m_lstSimNumbers and takes the first. uploadImages()
 * then builds a JSON metadata object from the job's Data.xml and the app settings, zips the job's
 * image folder and adds an MD5 of the zip. It hands the result to a KYCTask run through
 * AsyncTaskManager. onTaskComplete reads the server's JSON reply. The current job is shared
 * through the m_strJobId field, which upload, uploadImages, uploadRecord, deleteImages and
 * onActivityResult all read or overwrite. The running task survives configuration changes through
 * onRetainNonConfigurationInstance and handleRetainedTask.
 */
package com.ixvofen.spectranet;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ChecksumMD5;
import com.ixvofen.spectranet.shared.Compress;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.ixvofen.spectranet.shared.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SavedCafs extends ListActivity implements ITaskCompleteListener {

	/**
	 * Owns the KYCTask in progress and reports its end to onTaskComplete, since this activity is
	 * passed as the listener.
	 */
	private AsyncTaskManager mAsyncTaskManager;
	AlertClass alert;
	Typeface m_TypeaFace_Light;
	KYCTask m_task;
	ArrayAdapter<String> m_arrayAdapter;
	public static final int MESSAGE_STATE_CHANGE = 0;
	DBHandler m_dbHandler;
	String m_strFirst_Name, m_Last_Name, m_strGender, m_date_fof_birth,
			m_strCaf_id;
	AppSettings m_appSettings;
	/**
	 * m_lstRecords is the adapter's own backing list, so removing from it and calling
	 * notifyDataSetChanged updates the screen; m_lstSimNumbers holds the IDs of the checked rows.
	 */
	List<String> m_lstRecords, m_lstSimNumbers;
	/**
	 * Current job ID, overwritten by clicks, by collecting checked rows and by the upload
	 * recursion.
	 */
	String m_strJobId = null;
	String m_strImages = "";
	boolean m_bOffline = false;
	String m_strURL;
	AlertClass m_alert;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.saved_cafs);
		alert = new AlertClass(this);

		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		RippleView iv_back = (RippleView) findViewById(R.id.back);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		RippleView tv_upload = (RippleView) findViewById(R.id.text_save);

		tv_upload.setTypeface(m_TypeaFace_Light);
		tv_upload.setText(R.string.common_upload);
		tv_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upload();

			}
		});

		// handleRetainedTask reattaches a task that onRetainNonConfigurationInstance handed over
		// before the activity was recreated.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		RippleView text_save = (RippleView) findViewById(R.id.text_cancel);
		text_save.setVisibility(View.GONE);
		View view = (View) findViewById(R.id.view1);
		view.setVisibility(View.GONE);

		RippleView tv_titlename = (RippleView) findViewById(R.id.title);
		tv_titlename.setTypeface(m_TypeaFace_Light);
		tv_titlename.setText(getString(R.string.title_saved_cafs));
		tv_titlename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		m_dbHandler = new DBHandler(this);
		m_appSettings = new AppSettings(this);

		m_lstSimNumbers = new ArrayList<String>();
		m_lstRecords = new ArrayList<String>();

		// Only column 0 is read, one job ID string per row.
		Cursor cursor = m_dbHandler.getJobsforUpload(0, 0);

		if (cursor != null) {
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop adds
			// nothing.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				m_lstRecords.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The adapter wraps m_lstRecords itself rather than a copy, and getView forces white row
		// text.
		m_arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, m_lstRecords) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.WHITE);
				return view;
			}
		};
		setListAdapter(m_arrayAdapter);

		// Only the value "offline", in any case, sets offline mode; any other value clears it.
		if (m_appSettings.getAppSetting("connectmode").equalsIgnoreCase(
				"offline"))
			m_bOffline = true;
		else
			m_bOffline = false;

		// Base URL that uploadImages extends with the save endpoint path.
		m_strURL = m_appSettings.getAppSetting("OnboardURL");
		m_alert = new AlertClass(this);

		ListView lv = getListView();

		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		lv.setItemsCanFocus(false);
		lv.setTextFilterEnabled(true);

	}

	/**
	 * Drops any earlier task before creating the new one; the string array comes from
	 * uploadImages.
	 */
	public void setupTask(String[] strVals) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strVals);
		mAsyncTaskManager.setupTask(m_task);
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Records the long-pressed row's text as the current job, so a later onActivityResult can
	 * remove that row.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {

		Log.i("TAG", "onLongListItemClick id=" + ((TextView) v).getText());
		m_strJobId = ((TextView) v).getText() + "";
		Log.i("TAG", "Title" + m_strJobId);

		return true;
	}

	protected void onListItemClick(View v, int pos, long id) {

		Log.i("", "onListItemClick id=" + ((TextView) v).getText());
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent data) {
		// Result code 1 removes the current job's row; any other code leaves the list unchanged.
		if (nResultCode == 1) {

			if (m_lstRecords.contains(m_strJobId)) {
				if (m_lstRecords.remove(m_strJobId)) {
					m_arrayAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * nMonth is 1-based: 3 becomes case 2, "Mar", giving day + "/Mar/" + year. A month outside
	 * 1–12 leaves the name null, which string concatenation renders as "null".
	 */
	public String GetDate(String strday, int nMonth, String stryear) {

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

		String strValue = strday + "/" + strmonthName + "/" + stryear;

		return strValue;
	}

	/**
	 * Rebuilds m_lstSimNumbers from the checked positions in list order, leaving m_strJobId at the
	 * last checked ID.
	 */
	public void getCheckedItems() {
		int nCount;
		m_lstSimNumbers.clear();
		ListView lv = getListView();

		nCount = lv.getAdapter().getCount();

		for (int i = 0; i < nCount; i++) {

			if (lv.isItemChecked(i)) {

				m_strJobId = (String) lv.getItemAtPosition(i);
				m_lstSimNumbers.add(m_strJobId);
			}
		}
	}

	/**
	 * Removes each collected ID from the displayed list only; the database and the files are not
	 * touched here.
	 */
	public void deleteRecord() {
		int nCount = m_lstSimNumbers.size();
		for (int i = 0; i < nCount; i++) {
			m_strJobId = m_lstSimNumbers.get(i);
			if (m_lstRecords.contains(m_strJobId)) {
				if (m_lstRecords.remove(m_strJobId)) {
					m_arrayAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Walks the collected IDs by recursion. Each level drops the current ID from both lists, then
	 * recurses on the next remaining one, so the depth equals the number of IDs collected.
	 */
	public void uploadRecord() {
		try {

			// An empty job ID makes the whole call a no-op.
			if (!m_strJobId.equals("")) {
				if (NetWorkStatus.getNetWorkStatus()) {

					if (m_lstRecords.contains(m_strJobId)) {
						if (m_lstRecords.remove(m_strJobId)) {
							m_arrayAdapter.notifyDataSetChanged();
						}
					}
					
					AuditLog.AuditLogWriter(m_appSettings
                            .getAppSetting("userName"), m_strJobId,
                            "Clicked upload from Saved Forms","");

					if (m_lstSimNumbers.contains(m_strJobId)) {
						if (m_lstSimNumbers.remove(m_strJobId)) {

							// Recursion stops once m_lstSimNumbers is empty; for example, 3 IDs
							// give 3 nested calls.
							if (m_lstSimNumbers.size() > 0) {
								m_strJobId = m_lstSimNumbers.get(0);
								uploadRecord();
							}
						}
					}

					// Runs once per recursion level after the inner call returns, unchecking every
					// row.
					clearAll();

				} else {
					m_alert.showToast("Network Failure, Check Internet Connection");
				}

			}
		} catch (Exception ex) {
			Log.e("ERROR", ex.toString());
			ex.printStackTrace();
		}
	}

	public void selectAll() {
		int count;
		try {

			ListView lv = getListView();

			count = lv.getAdapter().getCount();

			for (int i = 0; i < count; i++) {

				lv.setItemChecked(i, true);
			}
		} catch (Exception e) {

			Log.e("ERROR", e.toString());
		}
	}

	public void clearAll() {
		int count;
		try {

			ListView lv = getListView();

			count = lv.getAdapter().getCount();

			for (int i = 0; i < count; i++) {
				lv.setItemChecked(i, false);
			}

		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		}
	}

	/**
	 * nCount always equals the size of m_lstSimNumbers after the loop; only the first collected ID
	 * goes to uploadImages, and the rest stay in the list.
	 */
	public void upload() {
		int nCount = 0;
		try {

			m_lstSimNumbers.clear();

			ListView lv = getListView();

			int nCount1 = lv.getAdapter().getCount();

			for (int i = 0; i < nCount1; i++) {

				if (lv.isItemChecked(i)) {

					nCount++;
					m_strJobId = (String) lv.getItemAtPosition(i);
					m_lstSimNumbers.add(m_strJobId);
				}
			}

			// With nothing checked, the message says whether records exist but are unchecked or
			// the list is empty.
			if (nCount == 0) {
				if (m_lstRecords.size() > 0)

				{
					m_alert.AppAlert("Error",
							getString(R.string.toast_fieldemptysim), "1");
				} else {
					m_alert.AppAlert("Error",
							getString(R.string.txt_EmptyRecords), "1");
				}
			} else {
				if (m_lstSimNumbers.size() > 0) {
					m_strJobId = m_lstSimNumbers.get(0);
					// The non-"0" codes from uploadImages are "-1" (zip failed) and "-2" (zip
					// empty).
					if (!uploadImages(m_strJobId).equals("0")) {
						m_alert.AppAlert("Error", "Unable to create upload file", "1");
					}
				}

			}

		} catch (Exception e) {

			Log.e("ERROR", e.toString());
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled())

			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
					.show();
		else {
			try {
				Object result = task.get();

				String strResult = null;

				// A result that is not a String leaves strResult null, which the case-6 check
				// treats as a server error.
				if (result instanceof String)
					strResult = (String) result;

				// Only the upload task, case 6, is handled; other task results are ignored.
				if (((KYCTask) task).m_nCase == 6) {
					// A null reply, "Server Problem" in any case, or an empty reply all count as
					// failure.
					if ((strResult != null)
							&& !(strResult
									.equalsIgnoreCase("Server Problem"))
							&& !(strResult.equalsIgnoreCase(""))) {

						try {
							JSONObject Jparent;

							// getString throws if STATUS or MESSAGE is missing; the inner catch
							// only prints it.
							Jparent = new JSONObject(strResult);
							String strRsult = Jparent.getString("STATUS");
							String strMessage = Jparent.getString("MESSAGE");
						

						} catch (Exception e) {
							System.out.println("Exception ::" + e.toString());
							e.printStackTrace();
						}

					} else
						m_alert.AppAlert("Error",
								getString(R.string.txt_error_server), "1");

				}
			} catch (Exception e) {
				// Reached when task.get() throws or when the task is not a KYCTask.
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}

	// compress the images and XML
	public String uploadImages(String strJobId) {
		String strReturn = "0";
		try {
			JSONObject Metadata = new JSONObject();

			// Each job keeps its files in KYC_Onboard/images/<jobId> on external storage, with its
			// form data in Data.xml.
			File filePath = new File(Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images/" + strJobId);
			File filenewFile = new File(filePath, "Data" + ".xml");

			if (!filenewFile.exists()) {

			}

			// ParseXml returns an empty map on any failure, so DesignKey is then null.
			LinkedHashMap<String, String> m_hshMetaData = ParseXml(filenewFile);
			String strDesignKey = m_hshMetaData.get("DesignKey");

			LinkedHashMap<String, String> hshNameFormFields = TemplateManager
					.getNameFormFields(strDesignKey);

			Iterator<String> hashIterator = m_hshMetaData.keySet().iterator();

			while (hashIterator.hasNext()) {

				// The try inside the loop makes a bad entry skip only itself.
				try {
					String strName = hashIterator.next();
					// A null value is looked up again under the key that hshNameFormFields maps
					// the name to, and otherwise becomes "". Every name except DesignKey and
					// Created_Date therefore reaches the JSON.
					if (!strName.equalsIgnoreCase("DesignKey")
							&& !strName.equalsIgnoreCase("Created_Date")) {
						String strValue = m_hshMetaData.get(strName);
						if (strValue == null)
							strValue = m_hshMetaData.get(hshNameFormFields
									.get(strName));
						if (strValue == null)
							strValue = "";
						Metadata.put(strName, strValue);
					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					e.printStackTrace();
				}
			}

			// These puts come after the XML fields, and JSONObject.put replaces any existing key,
			// so settings values win over same-named XML properties.
			Metadata.put("JOB_SOURCE", "M");
			Metadata.put("JOB_USER", m_appSettings.getAppSetting("UserFlag"));
			Metadata.put("pos_uid",
					m_appSettings.getAppSetting("AadharNumber"));
			Metadata.put("pos_code", m_appSettings.getAppSetting("UserCode"));
			Metadata.put("pos_id", m_appSettings.getAppSetting("UserId"));
			Metadata.put("CIRCLE_CODE",
					m_appSettings.getAppSetting("CircleCode"));
			Metadata.put("HUB_CODE",
					m_appSettings.getAppSetting("CircleZoneCode"));
			Metadata.put("DB_LINK", m_appSettings.getAppSetting("DBLink"));
			Metadata.put("CIRCLE_SHORT_CODE",
					m_appSettings.getAppSetting("CircleShortCode"));
			Metadata.put("SSA_CODE", m_appSettings.getAppSetting("SSACode"));
			Metadata.put("SALES_CHANNEL_ID",
					m_appSettings.getAppSetting("SalesChannelID"));
			Metadata.put("MAPPING_CODE",
					m_appSettings.getAppSetting("MappingCode"));
			Metadata.put("pos_mobile_no",
					m_appSettings.getAppSetting("MobileNumber"));
			Metadata.put("pos_email", m_appSettings.getAppSetting("EmailID"));
			Metadata.put("USER_ID", m_appSettings.getAppSetting("UserId"));
			Metadata.put("USER_NAME", m_appSettings.getAppSetting("userName"));
			Metadata.put("BO_DBLink", m_appSettings.getAppSetting("BO_DBLink"));

			Compress objZipper = new Compress(filePath.getAbsolutePath());
			// zip() returning 0 means success, as checked below; the archive is expected next to
			// the folder as <jobId>.zip.
			int nresult = objZipper.zip();

			File ZipFile = new File(Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images/" + strJobId + ".zip");

			Metadata.put("FILE_NAME", strJobId + ".zip");

			// File.length() is 0 for a missing file, so a missing zip takes the "-2" path.
			float nZipSize = ZipFile.length();
			AuditLog.AuditLogWriter(
					m_appSettings.getAppSetting("userName"),
					":In Upload Images and Data", ":Job ID:" + strJobId,
					"Zip file Size " + nZipSize);

			if (nZipSize > 0) {
				// Used only for the log; for example, 2048 bytes gives 2.0.
				double kilobytes = (nZipSize / 1024);
				
				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),
						":In Upload Images and Data", ":Job ID:" + strJobId,
						"Zip file Size in KB "+ kilobytes);

				if (nresult == 0) {
					// Task arguments: [0] case "6", [1] endpoint URL, [2] metadata JSON, [3] zip
					// path.
					String[] strArr = new String[4];
					strArr[0] = "6";
					strArr[1] = m_strURL
							+ "/bsnl/OnboardIntegrationService/saveCAFData";

					File filePath1 = new File(
							Environment.getExternalStorageDirectory(),
							"KYC_Onboard/images");
					// Built from m_strJobId rather than the parameter; upload() sets both to the
					// same ID first, so this is the same zip as ZipFile.
					File filenew = new File(filePath1, m_strJobId + ".zip");
					// The checksum must be taken after zipping, and put before Metadata is
					// serialised, so that the JSON carries HashKey.
					String strHashKey = new ChecksumMD5().Filechecksum(filenew);

					Metadata.put("HashKey", strHashKey);

					strArr[2] = Metadata.toString();
					strArr[3] = filenew.getAbsolutePath();
					
					AuditLog.AuditLogWriter(
							m_appSettings.getAppSetting("userName"), m_strJobId,
							"Upload", "Created Zip file "+m_strJobId+".zip");
					
					// Starts the upload asynchronously, and the reply arrives in onTaskComplete,
					// so "0" here only means the task was started.
					setupTask(strArr);

				} else {
					strReturn = "-1";
				}
			} else {
				AuditLog.AuditLogWriter(
						m_appSettings.getAppSetting("userName"),
						":In Upload Images and Data", ":Job ID:" + strJobId,
						"Zero kb Zip file");
				strReturn = "-2";
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return strReturn;
	}
	
	public void deleteImages() {
		try {

			/***
			 * To delete the uploaded images from the mobile
			 */

			File filePath = new File(Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images" + "/" + m_strJobId);
			// Files are deleted before the folder because File.delete does not remove a non-empty
			// directory; only one level is cleared.
			if (filePath.isDirectory()) {
				String[] imagesLst = filePath.list();
				int nLength = imagesLst.length;
				for (int i = 0; i < nLength; i++) {
					new File(filePath, imagesLst[i]).delete();
				}
				filePath.delete();
			}

			File filePath1 = new File(Environment.getExternalStorageDirectory(),
					"KYC_Onboard/images");
			// Removes the zip that uploadImages created for the current job.
			File filezip = new File(filePath1, m_strJobId + ".zip");
			if (filezip.exists()) {
				filezip.delete();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each Properties element gives one PropertyName to PropertyValue pair in document order. A
	 * repeated name keeps its first position but takes the later value, and a parse failure
	 * returns whatever was collected so far.
	 */
	public LinkedHashMap<String, String> ParseXml(File filepath) {

		LinkedHashMap<String, String> hshValues = new LinkedHashMap<String, String>();
		try {
			XMLParser m_parser = new XMLParser(this);
			String strxml = m_parser.Getxml(filepath);

			org.w3c.dom.Document doc = m_parser.getDomElement(strxml);

			NodeList nodeList = doc.getElementsByTagName("Properties");

			int nCount = nodeList.getLength();

			for (int i = 0; i < nCount; i++) {

				Element eItem = (Element) nodeList.item(i);
				String strFieldName = m_parser.getValue(eItem, "PropertyName");
				String strFieldValue = m_parser
						.getValue(eItem, "PropertyValue");
				hshValues.put(strFieldName, strFieldValue);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hshValues;
	}

}
