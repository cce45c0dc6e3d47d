package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TemplateManager;
import com.ixvofen.spectranet.shared.XMLParser;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This activity runs the customer form. It sends KYC requests through AsyncTaskManager and
 * receives their completion via ITaskCompleteListener.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
		Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

	HashMap<String, String> hshHideParentFileds;
	HashMap<String, String> hshVisibleParentFileds;
	LinearLayout ll_Attach_Receipt_Gen;
	LinearLayout ll_Receipt_Gen;
	LinearLayout ll_selectPOA;
	LinearLayout ll_selectPOI;
	private AsyncTaskManager mAsyncTaskManager;
	RippleView m_RippleAttach_Gen_Receipt;
	String m_strTemplatePropertyName, m_strProperty_Name1 = "";
	LinkedHashMap<String, String> m_hshFormFields;
	public LinkedHashMap<String, String> m_hshNameFormFields;
	Hashtable<String, String> m_htCsvData, m_htImages, m_htFormImages;
	public LinkedHashMap<String, String> m_hshSetComboStaticData;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldsData;
	LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldCodesData;

	List<String> m_lstLovstest, m_lstMandatoryImages, m_lstChildImages,
			m_AutoVieWAcceptAll, m_strDeciFields, m_lstDateFields, m_monthsList;
	List<String> m_strlstImageFields, m_strLstNewImages, m_lstChildImagesDiscard;
	List<String> m_lstFPImages;
	List<Integer> m_lstErrorFields;
	LinkedHashMap<String, File> m_hshPdfPaths;
	LinkedHashMap<String, Boolean> m_hshCollapse_Expand;
	LinkedHashMap<String, Object> m_ValidationMap;
	LinkedHashMap<String, Object> m_hmForm;
	DBHandler m_dbHandler;
	AlertClass m_alert;
	AppSettings m_appSettings;
	Drawable m_edit_ArrowDown;
	NodeList m_nodeList;
	XMLParser m_parser;
	String m_NewAddImgNames;
	LinkedHashMap<Integer, Object> m_hmFomIDs;
	KYCTask m_task;
	LinkedHashMap<String, DatePicker> m_hshDatePickerViews;
	Dialog m_Progressdialog;
	LinearLayout m_ScrollView;
	LinearLayout m_ScrollView1;
	TabHost m_TabHost;
	TableLayout m_TableLayout;
	TableLayout m_TableLayout1;

	LinkedHashMap<String, String> m_HashPdfDemographic_Details;
	LinkedHashMap<String, String> m_HashPdfImage_Details;
	LinkedHashMap<String, String> m_hshDropdownValues;
	HashMap<String, Integer> m_hshFieldMaxLength;
	HashMap<String, Integer> m_hshFieldMinLength;
	HashMap<String, String> m_hshFieldReqired;
	HashMap<String, String> m_hshFieldRequiredMsg;
	HashMap<String, String> m_hshImageSize;
	LinkedHashMap<String, String> m_hshLGAFields;
	HashMap<String, String> m_hshMinLengthMsg;
	HashMap<String, String> m_hshNFIQ;
	LinkedHashMap<String, String> m_hshShownItems;
	LinkedHashMap<String, String> m_hshStoreToLoad;
	HashMap<String, String> m_hshValues;
	LinkedHashMap<String, String> m_hshcomboHideItems;
	LinkedHashMap<String, String> m_hshcomboVisibleItems;
	ArrayList<String> m_strSimNumLstValues;
	String m_strTemplateKey;
	String m_strURL;
	int m_nDay;
	int m_nHeight;
	int m_nWidth;
	int m_nYear;
	int m_ncurrentYr;
	int m_nMonth = 1;
	int m_nAge = 0;
	int m_nDisplayWidth = 0;
	int m_nDisplayHeight = 0;
	String m_strUniqueSim = "";
	String m_strProperty_Name = "";
	boolean m_unique_multiple_value = false;
	Boolean m_bfromSave = false;
	int m_nCase;
	boolean m_bAgent_Auth;
	byte[] data;

	public void initialize() {
		try {

			m_appSettings = new AppSettings(this);

			Calendar c = Calendar.getInstance();
			m_nYear = c.get(Calendar.YEAR);
			m_ncurrentYr = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is 0 and is stored as 1.
			m_nMonth = c.get(Calendar.MONTH) + 1;
			m_nDay = c.get(Calendar.DAY_OF_MONTH);

			m_ScrollView = (LinearLayout) findViewById(R.id.llImage);
			m_ScrollView.setPadding(5, 5, 5, 5);
			m_ScrollView1 = (LinearLayout) findViewById(R.id.llAttachments);
			m_ScrollView1.setPadding(5, 5, 5, 5);
			// Receipt generation is hidden for case 1
			if (m_nCase != 0) {
				if (m_nCase == 1) {
					ll_Receipt_Gen.setVisibility(View.GONE);
					ll_Attach_Receipt_Gen.setVisibility(View.GONE);
					m_RippleAttach_Gen_Receipt.setVisibility(View.GONE);
				}
			}

			m_TableLayout = new TableLayout(getApplicationContext());
			m_TableLayout1 = new TableLayout(getApplicationContext());
			m_dbHandler = new DBHandler(this);
			m_hmForm = new LinkedHashMap<String, Object>();
			m_strLstNewImages = new ArrayList<String>();
			m_lstFPImages = new ArrayList<String>();
			m_htImages = new Hashtable<String, String>();
			m_htFormImages = new Hashtable<String, String>();
			m_hshValues = new HashMap<String, String>();
			m_htCsvData = new Hashtable<String, String>();
			m_lstLovstest = new ArrayList<String>();
			m_lstErrorFields = new ArrayList<Integer>();

			m_lstMandatoryImages = new ArrayList<String>();
			// Get_EKYC_Details builds its service URL from this value, so initialize must run
			// before it.
			m_strURL = m_appSettings.getAppSetting("OnboardURL");
			m_AutoVieWAcceptAll = new ArrayList<String>();
			m_hmFomIDs = new LinkedHashMap<Integer, Object>();
			m_hshNFIQ = new HashMap<String, String>();
			m_nAge = 18;
			m_lstChildImages = new ArrayList<String>();
			m_lstChildImagesDiscard = new ArrayList<String>();
			hshHideParentFileds = new HashMap<String, String>();
			hshVisibleParentFileds = new HashMap<String, String>();
			m_strSimNumLstValues = new ArrayList<String>();

			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			m_NewAddImgNames = app_preferences.getString("ImagesNames", "");

			Log.i("iAutoSimNo", m_strUniqueSim);

			mAsyncTaskManager = new AsyncTaskManager(this, this);
			// This picks up a task handed over by onRetainNonConfigurationInstance across a
			// configuration change. It must come after the manager is created.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
			Display display = getWindowManager().getDefaultDisplay();
			m_nDisplayWidth = display.getWidth();
			m_nDisplayHeight = display.getHeight();

			m_Progressdialog = new Dialog(this,
					android.R.style.Theme_Translucent);
			m_Progressdialog.setContentView(R.layout.progress_sms);
			m_Progressdialog.setTitle("sending sms");
			// The progress dialog cannot be dismissed with back, so it stays up until code closes
			// it.
			m_Progressdialog.setCancelable(false);

			// Taking Image resize from external XML file.
			m_lstDateFields = new ArrayList<String>();
			m_hshDatePickerViews=new LinkedHashMap<String, DatePicker>();
			m_parser = new XMLParser(getApplicationContext());
			String strXml2 = null;
			strXml2 = m_parser.getXml("imageResize.xml");

			Document doc2 = m_parser.getDomElement(strXml2);
			m_nodeList = doc2.getElementsByTagName("Node");

			int nCount2 = m_nodeList.getLength();
			// The first node whose ImageField is SUBSCRIBER_PHOTO sets the photo size. A Type of
			// "small", in any case, gives 500x500 and any other Type gives 1000x1000. If no node
			// matches, width and height stay 0.
			for (int i = 0; i < nCount2; i++) {
				Element elem = (Element) m_nodeList.item(i);
				String strFieldName = m_parser.getValue(elem, "ImageField");

				if(strFieldName.equalsIgnoreCase("SUBSCRIBER_PHOTO")) {

					String strType = m_parser.getValue(elem, "Type");
					
					if (strType.equalsIgnoreCase("small")) {
						m_nWidth = 500;
						m_nHeight = 500;
					} else {
						m_nWidth = 1000;
						m_nHeight = 1000;
					}
					// stop after the first matching node
					i=nCount2;

				}
				
			}
			
			m_hshImageSize = new HashMap<String, String>();
			m_hshFieldReqired = new HashMap<String, String>();
			m_hshMinLengthMsg = new HashMap<String, String>();
			m_hshFieldMinLength = new HashMap<String, Integer>();
			m_hshFieldMaxLength = new HashMap<String, Integer>();
			m_hshFieldRequiredMsg = new HashMap<String, String>();
			m_hshcomboVisibleItems = new LinkedHashMap<String, String>();
			m_hshcomboHideItems = new LinkedHashMap<String, String>();
			m_hshLGAFields = new LinkedHashMap<String, String>();
			m_hshStoreToLoad = new LinkedHashMap<String, String>();
			m_alert = new AlertClass(this);
			m_hshPdfPaths = new LinkedHashMap<String, File>();
			m_HashPdfDemographic_Details  = new LinkedHashMap<String, String>();
			m_HashPdfImage_Details= new LinkedHashMap<String, String>();
			m_hshCollapse_Expand = new LinkedHashMap<String, Boolean>();
			m_ValidationMap = new LinkedHashMap<String, Object>();
			m_monthsList = Arrays.asList(getResources().getStringArray(
					R.array.MonthCalender));
			// custom drop down icon for spinner
			m_edit_ArrowDown = getResources()
					.getDrawable(R.drawable.down_arrow);
			// The drawn width is 30 px narrower than the drawable's minimum. For example, a
			// minimum width of 60 is drawn 30 wide.
			m_edit_ArrowDown.setBounds(0, 0,
					m_edit_ArrowDown.getMinimumWidth() - 30,
					m_edit_ArrowDown.getMinimumHeight());
			m_strDeciFields = new ArrayList<String>();
			ll_selectPOI = (LinearLayout) findViewById(R.id.ll_selectPOI);

			ll_selectPOI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView m_tvselectPoi = (TextView) findViewById(R.id.tv_selectPoi);
					showDialogSelectPOIORPOA(m_tvselectPoi, "POI");

				}
			});

			ll_selectPOA = (LinearLayout) findViewById(R.id.ll_selectPOA);

			ll_selectPOA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView m_tvselectPoa = (TextView) findViewById(R.id.tv_Poa);
					showDialogSelectPOIORPOA(m_tvselectPoa, "POA");

				}
			});

			
			RippleView btn_Back1 = (RippleView) findViewById(R.id.btn_back1);
			btn_Back1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					m_bfromSave = false;
					showAlert("Message",
							getString(R.string.alert_emsg333),
							getString(R.string.common_yes),
							getString(R.string.common_no));

				}
			});

			RippleView btn_Next1 = (RippleView) findViewById(R.id.btn_next1);
			btn_Next1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Tabs are numbered from 0. The next and back buttons move between tabs 0, 1
					// and 2.
					m_TabHost.setCurrentTab(1);
				}
			});

			RippleView btn_Back2 = (RippleView) findViewById(R.id.btn_back2);
			btn_Back2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					m_TabHost.setCurrentTab(0);
				}
			});

			RippleView btn_Next2 = (RippleView) findViewById(R.id.btn_next2);
			btn_Next2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					m_TabHost.setCurrentTab(2);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);
		}
	}

	public void AutoFillDropDowns() {
		// Each value has the form "code-label#code-label". An item that does not split on "-" into
		// exactly two parts is skipped, so a label containing "-" never appears. For example,
		// "IN-India#US-USA" lists India and USA, maps India to IN and IN to India.
		Iterator<String> hashIterator = m_hshDropdownValues.keySet().iterator();
		JSONArray jaDropDownValues = new JSONArray();
		while (hashIterator.hasNext()) {
			try {
				String strFieldName = hashIterator.next();

				// Fields are found by tag inside m_ScrollView. A name with no matching view is
				// skipped, and no data is stored for it.
				AutoCompleteTextView av = (AutoCompleteTextView) m_ScrollView
						.findViewWithTag(strFieldName);
				if (av != null) {
					LinkedHashMap<String, String> lstComKeys = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> lstCodeswithKeys = new LinkedHashMap<String, String>();
					String strValue = m_hshDropdownValues.get(strFieldName);
					String[] strlovs = strValue.split("#");
					int nlength = strlovs.length;
					List<String> lstdata = new ArrayList<String>();
					for (int i = 0; i < nlength; i++) {
						String[] strItem = strlovs[i].split("-");
						if (strItem.length == 2) {
							lstdata.add(strItem[1]);
							// If a label repeats, the later code replaces the earlier one in this
							// map, but the label is still listed twice.
							lstComKeys.put(strItem[1], strItem[0]);
							lstCodeswithKeys.put(strItem[0], strItem[1]);
						}
					}

					// Only these two fields are sorted alphabetically. Every other field keeps the
					// order given in the value string.
					if (strFieldName.equalsIgnoreCase("country")
							|| strFieldName.equalsIgnoreCase("nationality")) {
						Collections.sort(lstdata);
					}

					m_hshComFieldsData.put(strFieldName, lstComKeys);
					m_hshComFieldCodesData.put(strFieldName, lstCodeswithKeys);

					ArrayAdapter<String> arrLov1 = new ArrayAdapter<String>(
							getApplicationContext(), R.layout.list_item,
							lstdata);
					// The text is cleared before the adapter is attached, so no previous value is
					// left behind.
					av.setText("");
					// With a threshold of 1, suggestions appear after one typed character.
					// Clicking shows the whole list without typing.
					av.setThreshold(1);
					av.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							av.showDropDown();
						}

					});
					av.setAdapter(arrLov1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				CaughtException(e);
			}
		}

	}

	/**
	 * The running task survives the activity being recreated, and initialize passes it back to the
	 * manager.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		return mAsyncTaskManager.retainTask();
	}

	public void showItemsonSelection(String strSelection) {

		// A selection with no entry passes null to showView.
		String strShowItems = m_hshShownItems.get(strSelection);

		showView(strShowItems);

	}

	public void Get_EKYC_Details(String strAadharNo) {
		try {

			JSONObject injson = new JSONObject();
			injson.put("USER_ID", "1234");
			injson.put("SOURCE", "Android");
			injson.put("AADHAR_NO", strAadharNo);
			injson.put("DB_LINK", m_appSettings.getAppSetting("DBLink"));
			injson.put("BO_DBLink", m_appSettings.getAppSetting("BODbLink"));

			// FMR is sent only when fingerprint data has been captured. Base64.DEFAULT wraps the
			// encoded text with line breaks.
			if (data != null) {
				String strEncodedData = Base64.encodeToString(data, 0,
						data.length, Base64.DEFAULT);

				injson.put("FMR", strEncodedData);
			}
			// The task array layout is [0] request code, [1] URL, [2] JSON body. Agent
			// authentication sends code "3" with AUTH_TYPE "A", and otherwise code "4" with "S".
			String[] strArr = new String[3];
			if (m_bAgent_Auth) {
				strArr[0] = "3";
				injson.put("AUTH_TYPE", "A");
			} else {
				strArr[0] = "4";
				injson.put("AUTH_TYPE", "S");
			}
			strArr[1] = m_strURL + "/bsnl/EKYCService/getAadharDetails";
			strArr[2] = injson.toString();

			// Only the URL is written to the audit log, never the request body.
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
					"CustomerForm", "Get_EKYC_Details", "URL : " + strArr[1]);
			setupTask(strArr);

		} catch (Exception e) {
			e.printStackTrace();
			CaughtException(e);

		}

	}

	public void TemplateKeyDetails() {
		try {

			// Field names for Image upload activity
			m_strlstImageFields = new ArrayList<String>();
			m_strlstImageFields.add("POI");
			m_strlstImageFields.add("POA");
			m_strlstImageFields.add("SUBSCRIBER_PHOTO");
			m_strlstImageFields.add("CAF");
			

			// AGENT PHOTO is an image field only in case 0.
			if (m_nCase == 0)
				m_strlstImageFields.add("AGENT PHOTO");

			m_hshFormFields = TemplateManager.getFormFields(m_strTemplateKey);
			m_hshNameFormFields = TemplateManager.getNameFormFields(m_strTemplateKey);
			m_hshSetComboStaticData = TemplateManager.getsetComboStaticData(m_strTemplateKey);

			// A name containing "@" is expected to hold two parts joined by "@!@". For example,
			// "A@!@B" resolves A into the template property and B into the second property. The
			// other branch resolves the whole name.
			if (m_strProperty_Name.contains("@")) {
				m_unique_multiple_value = true;
				String[] strsplitproperty = m_strProperty_Name.split("@!@");
				m_strTemplatePropertyName = TemplateManager.getPropertyField(
						strsplitproperty[0], m_strTemplateKey);
				m_strProperty_Name1 = TemplateManager.getPropertyField(
						strsplitproperty[1], m_strTemplateKey);
			} else {
				m_unique_multiple_value = false;
				m_strTemplatePropertyName = TemplateManager.getPropertyField(
						m_strProperty_Name, m_strTemplateKey);
			}

		} catch (Exception e) {
			CaughtException(e);
		}

	}

	/**
	 * strArr must follow the layout built in Get_EKYC_Details: code, URL, body.
	 */
	public void setupTask(String[] strArr) {

		// Reset any running task so that a replaced task gives no callback.
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(getResources(), strArr);

		mAsyncTaskManager.setupTask(m_task);

	}
}
