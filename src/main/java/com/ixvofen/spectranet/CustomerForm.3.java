package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.WELTEREL.HAPI;
import com.WELTEREL.LAPI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvofen.spectranet.location.LocationService;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.XMLParser;
import com.melletec.api.Setup;
import com.pelnenor.samples.licensing.LicensingManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Activity for a three-tab customer form: connection details, attachments and summary. The
 * tab-change listener enforces that order, so a later tab opens only after the earlier tabs
 * validate.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler,LicensingManager.LicensingStateCallback  {

    /**
     * ShowParentChildFields reads keys of the form parent + "~" + value.
     * ShowOrHideParentChildFields reads keys that are bare parent tags with values like
     * "value|child1,child2".
     */
    HashMap<String, String> hshVisibleParentFileds;
    /**
     * Each value is a "-"-separated list of "value|childs" cases for the parent tag used as key.
     * Entries without a "-" are ignored.
     */
    HashMap<String, String> hshHideParentFileds;
    private BroadcastReceiver messageReceiver;
    private GPSTracker gpsTracker;
    private String strLatitude;
    private String strLongitude;
    /**
     * The fixed list of bypass reasons, filled in onCreate.
     */
    private List<String> mLstByPassReasons;
    List<String> mLst_ProofingFields;

    public static Setup setupGen;
    /**
     * Licence names requested from LicensingManager in locationRequest().
     */
    private static final String[] LICENSES = {
            "Biometrics.FingerExtraction",
            "Devices.FingerScanners",
            "Biometrics.FingerQualityAssessmentBase",
            "Images.WSQ"
    };

    InputMethodManager inputManager;
    Intent intent;
    LinearLayout.LayoutParams layoutParams;
    LinearLayout ll_attachAgentSignatures;
    LinearLayout ll_attachCustSignatures;
    LinearLayout ll_attachFingureprints;
    LinearLayout ll_attachPOI;
    LinearLayout ll_attachSubPhoto;
    LinearLayout ll_attahPOA;
    LinearLayout m_ScrollView;
    TabHost m_TabHost;
    Typeface m_TypeaFace_Bold;
    Typeface m_TypeaFace_Light;
    AppSettings m_appSettings;
    Context m_applicationContext;
    LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldCodesData;
    LinkedHashMap<String, LinkedHashMap<String, String>> m_hshComFieldsData;
    HashMap<String, HashMap<String, String>> m_hshPlanCharges;
    HashMap<String, String> m_hshValues;
    XMLParser m_parser;
    TabHost.TabSpec m_specDeclaration;
    TabHost.TabSpec m_specSubscriber;
    TabHost.TabSpec m_specSummary;
    String m_strTemplateKey;
    Activity myThis;
    /**
     * Only 1 (new form), 5 (rejected form) and 7 (incomplete job) build the form. Without extras
     * this stays 0 and no form is created.
     */
    int m_nFrom = 0;
    /**
     * Minimum accepted age. At 0, any computed age of 0 or more is accepted.
     */
    int m_nAge = 0;
    int m_nSelectedTab = 0;
    /**
     * Updated only when a switch to tab 1 or 2 passes validation.
     */
    int m_nCurrentTab = 0;
    String m_strStage = "";
    boolean m_bPropertyField = false;
    final Context context;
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
    String m_strIsParentAccount;
    private LAPI m_cLAPI;
    private HAPI m_cHAPI;
    private final Handler m_fpsdkHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
        inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        setTitle("Customer Form");
        // Replaces the plain title set just above, so the title text shows in white.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + "Customer Form" + "</font>"));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 0, 0);
        m_applicationContext = this;
        mLstByPassReasons = new ArrayList<String>();
        mLstByPassReasons.add("OTP NOT DELIVERED");
        mLstByPassReasons.add("INTERNAL ACCOUNT");
        // Runs before the first m_appSettings read on the next line.
        initialize();
        String strDevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");

        // Activate the Evolute fingerprint library
        if (strDevice.equalsIgnoreCase("Evolute")) {
            // A failed activation is only logged, and the form keeps loading without the library.
            try {
                setupGen = new Setup();
                boolean activate = setupGen.blActivateLibrary(context,R.raw.licence_lillyfull);
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "Evolute Lib Activated ", "" + activate);

                if (activate)
                    Log.d("FingerprintDemo", "Gen Library Activated......");
                else if (!activate)
                    Log.d("FingerprintDemo", "Gen Library Not Activated...");
            } catch (Exception ex) {
               CaughtException(ex);
            }
        }

        // Holds the entries of the DATAPROOFFIELDSLIST setting, read as a JSON array. An empty
        // setting leaves the list empty, and so does text that does not parse as an array.
        mLst_ProofingFields=new ArrayList<>();
        String strProofingConfig = m_appSettings.getAppSetting("DATAPROOFFIELDSLIST");
        if (!strProofingConfig.isEmpty()) {
            try {
                JSONArray jsonFPImages = new JSONArray(strProofingConfig);
                if (jsonFPImages != null) {
                    if (jsonFPImages.length() > 0) {
                        for (int j = 0; j < jsonFPImages.length(); j++) {
                            mLst_ProofingFields.add(jsonFPImages.getString(j));
                        }
                    }
                }
            } catch (Exception ex) {
                CaughtException(ex);
            }
        }

        // The intent extras select the entry path (From) and the ids of this form instance. A
        // missing bundle leaves every one of these fields unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_nFrom = bundle.getInt("From");
            m_strTemplateKey = bundle.getString("TemplateKey");
            m_strInstanceId = bundle.getString("INSTANCE_ID");
            m_strUserId = bundle.getString("USER_ID");
            m_strMessageId = bundle.getString("MESSAGE_ID");
            m_strStartDate = bundle.getString("START_DATE");
            m_strStage = bundle.getString("STAGE");
            m_strSubscriberType = bundle.getString("SUBSCRIBER_TYPE");
            Intent intent = getIntent();
            m_hshValues = (HashMap<String, String>) intent.getSerializableExtra("hashmap");

            if (m_hshValues != null) {
                m_strGSMNumber = m_hshValues.get("gsm_number");
                m_strIMSINumber = m_hshValues.get("imsi_number");
                m_strIMEINumber = m_hshValues.get("imei_number");
                m_strOccupationName = m_hshValues.get("occupation_name");
                m_strSegmentName = m_hshValues.get("segment_name");
                m_strAccountId = m_hshValues.get("ACCOUNT_ID");
                m_strAccountId = m_hshValues.get("account_id");
                m_strIsParentAccount = m_hshValues.get("is_parent_account");

            }
        }

        // Loaded before the tabs are built, because createIndicatorView applies m_TypeaFace_Light
        // to each tab label.
        m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        m_TypeaFace_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        m_TabHost = (TabHost) findViewById(R.id.tabHost);
        m_TabHost.setup();
        m_hshPlanCharges = new HashMap<String, HashMap<String, String>>();

        m_hshComFieldsData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        m_hshComFieldCodesData = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // Tab indexes follow insertion order: 0 Connection Details, 1 Attachments, 2 Summary. The
        // tab-change listener checks these indexes.
        m_specSubscriber = m_TabHost.newTabSpec("Connection Details").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_sub), (getResources().getDrawable(R.drawable.ic_tab_data))));
        m_specSubscriber.setContent(R.id.LLayout_Customer);
        m_TabHost.addTab(m_specSubscriber);

        m_specDeclaration = m_TabHost.newTabSpec("Attachments").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_attach), (getResources().getDrawable(R.drawable.ic_tab_attachments))));
        m_specDeclaration.setContent(R.id.LLayout_Images);
        m_TabHost.addTab(m_specDeclaration);



        m_specSummary = m_TabHost.newTabSpec("Summary").setIndicator(createIndicatorView(m_TabHost, getString(R.string.txt_tab_summary), (getResources().getDrawable(R.drawable.ic_tab_payment))));
        m_specSummary.setContent(R.id.Scrollview_Summary);
        m_TabHost.addTab(m_specSummary);


        m_TabHost.setCurrentTab(0);

        m_parser = new XMLParser(getApplicationContext());
        // Only allow switching tabs once the previous tabs validate
        m_TabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Moving back to tab 0 fires this listener again with index 0, which neither
                // branch handles, so there is no loop. Moving back to tab 1 from the summary does
                // re-enter the tab 1 branch, which validates the fields again and saves the
                // incomplete job again.
                m_nSelectedTab = m_TabHost.getCurrentTab();
                if (m_nSelectedTab == 1) {  //Attachments Tab
                    if (ValidateFormFields()) {
                        m_nCurrentTab = m_nSelectedTab;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_TabHost.getApplicationWindowToken(), 0);
                        // The job is saved only after the fields validate, on every entry to the
                        // attachments tab.
                        saveIncompleteJob();
                    } else {
                        m_TabHost.setCurrentTab(0);
                    }
                } else if (m_nSelectedTab == 2) { //Summary Tab
                    if (ValidateFormFields()) {
                        // The summary needs both the form fields and the images to validate.
                        // Failed images fall back to the attachments tab.
                        if(ValidateImages()){
                            m_nCurrentTab = m_nSelectedTab;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(m_TabHost.getApplicationWindowToken(), 0);
                        }else{
                            m_TabHost.setCurrentTab(1);
                        }
                    } else {
                        m_TabHost.setCurrentTab(0);
                    }
                }
            }
        });

        ll_attachPOI = (LinearLayout) findViewById(R.id.ll_attachPOI);
        ll_attahPOA = (LinearLayout) findViewById(R.id.ll_attachPOA);
        ll_attachSubPhoto = (LinearLayout) findViewById(R.id.ll_attachSubPhoto);
        ll_attachAgentSignatures = (LinearLayout) findViewById(R.id.ll_attachAgentSignatures);
        ll_attachCustSignatures = (LinearLayout) findViewById(R.id.ll_attachCustSignatures);
        ll_attachFingureprints = (LinearLayout) findViewById(R.id.ll_attachFingureprints);

        m_TabHost.setCurrentTab(0);

        myThis = this;

        String strdevice = m_appSettings.getAppSetting("BIOMETRIC_DEVICE");

        // This reads the same setting as strDevice. The TCS2 scanner objects are created only for
        // this device.
        if (strdevice.equalsIgnoreCase("Bio-Rugged TCS2")) {
            m_cLAPI = new LAPI(this);
            m_cHAPI = new HAPI(this, m_fpsdkHandle);
        }

        //New form, rejected form or incomplete job
        if (m_nFrom == 1 || m_nFrom == 5 || m_nFrom == 7) {
            if (m_nFrom == 7) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from incomplete job", "Instance Id " + m_strInstanceId);
            } else if (m_nFrom == 5) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from RejectList", "Instance Id " + m_strInstanceId);
            } else {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CAF", "opened Caf from new form", "Instance Id " + m_strInstanceId);
            }

            // Runs in this order: template details, then the form, then the visibility rules. The
            // rules look up the form's views by tag in m_ScrollView.
            TemplateKeyDetails();

            createForm();

            ShowOrHideParentChildFields();
            m_bPropertyField = true;
        }

        // If the date of birth fails to parse as yyyy-MM-dd, the outer catch fires, and the
        // nationality prefill below is skipped too.
        try {
            String strDate = getValue("date_of_birth");
            if (strDate != null && !strDate.isEmpty()) {
                Date dob = new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
                Date date = Calendar.getInstance().getTime();
                int nYears = getAgeDiffYears(dob, date);
                // Example: with m_nAge 18, a computed age of 16 resets the field to the YYYY-MM-DD
                // placeholder and re-enables it. A computed age of 18 or more is written to "age".
                if (nYears >= m_nAge) {
                    setValue("age", String.valueOf(nYears));
                } else {
                    View vw = m_ScrollView.findViewWithTag("date_of_birth");
                    if (vw != null) {
                        if (vw instanceof TextView) {
                            if (vw != null) {
                                ((TextView) vw).setText("YYYY-MM-DD");
                                ((TextView) vw).setEnabled(true);
                            }
                        }
                    }

                }
            }

            try {
                String strNatVal = "";
                if (m_hshValues != null) {
                    strNatVal = m_hshValues.get("nationality");
                    // A missing value, an empty value or the literal text "null" defaults to
                    // NIGERIA. When m_hshValues is null the field gets empty text.
                    if (strNatVal == null || strNatVal.equalsIgnoreCase("null") || strNatVal.isEmpty()) {
                        strNatVal = "NIGERIA";
                    }
                }
                    final View vw = m_ScrollView.findViewWithTag("nationality");
                    if (vw != null) {
                        if (vw instanceof  AutoCompleteTextView) {
                            if (vw != null) {
                                ((AutoCompleteTextView) vw).setText(strNatVal);
                                // The nationality field is always disabled once found, whatever
                                // value was set.
                                vw.setEnabled(false);
                            }
                        }
                    }

            } catch (Exception ex) {
                CaughtException(ex);
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }

        // Called last, after the form and its prefilled values are in place.
        locationRequest();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Gets the location through the location service, or through GPS when play services are missing
    private void locationRequest() {

        try {
            if (isLocationEnabled(this)) {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "initLocation", "GPS already enabled");
                // Without Play Services the location comes from GPSTracker. In this method, the
                // fingerprint licences are requested only on this path, and only when a location
                // is available.
                if (!isPlayServicesAvailable()) {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "checkPlayServices", "Device doesn't have PlayServices");
                    gpsTracker = new GPSTracker(this);

                    if (gpsTracker.canGetLocation()) {
                        strLatitude = gpsTracker.getLatitude() + "";
                        strLongitude = gpsTracker.getLongitude() + "";
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "Location details", "Latitude : " + strLatitude + " Longitude : " + strLongitude);
                        LicensingManager.getInstance().obtain(this, this, Arrays.asList(LICENSES));
                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "Location", "disabled");
                        showSettingsAlert();
                    }
                } else {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "checkPlayServices", "Device have PlayServices");
                    // The receiver is registered before the service starts, so the first
                    // "my-location" broadcast is not missed.
                    LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("my-location"));
                    Intent startServiceIntent = new Intent(this, LocationService.class);
                    startServiceIntent.setAction("android.net.conn.START");
                    startService(startServiceIntent);
                }
            } else {
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "locationRequest", "initLocation", "GPS not enabled");
                showSettingsAlert();
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }
    }

    /**
     * On API 19 and later, any mode other than LOCATION_MODE_OFF counts as enabled, and a missing
     * setting counts as disabled. Earlier versions count any non-empty allowed-providers list as
     * enabled.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;
        boolean isEnabled = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
              CaughtException(e);
            }

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isEnabled;
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including one that only needs an
     * update. An exception also returns false.
     */
    private boolean isPlayServicesAvailable() {
        try {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            CaughtException(ex);
        }
        return false;
    }


    /**
     * The dialog offers only a Settings button. It opens the location settings with request code
     * 1000.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS Settings");
        alertDialog.setMessage("GPS is not enabled. Enable in High Accuracy Mode, Do you want to go to settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1000);
            }
        });

        alertDialog.show();
    }

    /**
     * The indicator is inflated against the tab widget without being attached, because TabHost
     * adds it itself.
     */
    private View createIndicatorView(TabHost tabHost, CharSequence label, Drawable icon) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);

        TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
        tv.setTextColor(this.getResources().getColorStateList(R.drawable.tab_text_color));
        tv.setText(label);
        tv.setTypeface(m_TypeaFace_Light);
        ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.icon);
        iconView.setImageDrawable(icon);

        return tabIndicator;
    }

    // Hides the child fields (and their labels) configured for the parent field's selected value
    public void ShowParentChildFields(String strParentFieldName, String strSelectedValue) {
        // Example: key "type~Home" with value "a,b" hides the views tagged a, labela, b and
        // labelb. A tag with no matching view is skipped.
        if (hshVisibleParentFileds != null) {
            if (hshVisibleParentFileds.containsKey(strParentFieldName + "~" + strSelectedValue)) {
                String[] child = hshVisibleParentFileds.get(strParentFieldName + "~" + strSelectedValue).split(",");
                if (child != null) {
                    if (child.length > 0) {
                        for (int i = 0; i < child.length; i++) {
                            View view = m_ScrollView.findViewWithTag(child[i]);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }

                            View vw = m_ScrollView.findViewWithTag("label" + child[i]);
                            if (vw != null) {
                                vw.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    //show hide parent fields
    public void ShowOrHideParentChildFields() {
        try {
            String strParentField, strParentChilds, strParentCurrentValue = "", strParentFieldValue = "", strChilds = "";
            String[] visCases;
            boolean bShow;
            if (hshVisibleParentFileds != null) {
                if (hshVisibleParentFileds.size() > 0) {
                    Set<String> keySet = hshVisibleParentFileds.keySet();
                    Iterator itr = keySet.iterator();
                    while (itr.hasNext()) {
                        strParentField = (String) itr.next();
                        strParentChilds = hshVisibleParentFileds.get(strParentField);
                        if (strParentChilds != null && !strParentChilds.equalsIgnoreCase("")) {
                            if (strParentChilds.contains("|")) {
                                // Example: "Yes|a,b-" loses its trailing "-" and splits at the
                                // last "|" into value "Yes" and children "a,b". The children are
                                // shown only when the parent text equals "Yes", ignoring case.
                                if (strParentChilds.endsWith("-")) {
                                    strParentChilds = strParentChilds.substring(0, strParentChilds.length() - 1);
                                }
                                strParentFieldValue = strParentChilds.substring(0, strParentChilds.lastIndexOf("|"));
                                strChilds = strParentChilds.substring(strParentChilds.lastIndexOf("|") + 1);
                            }

                            View view = m_ScrollView.findViewWithTag(strParentField);
                            if (view != null) {
                                if (view instanceof AutoCompleteTextView) {
                                    strParentCurrentValue = ((AutoCompleteTextView) view).getText().toString();
                                } else if (view instanceof EditText) {
                                    strParentCurrentValue = ((EditText) view).getText().toString();
                                }
                                bShow = false;
                                if (strParentCurrentValue.equalsIgnoreCase(strParentFieldValue)) {
                                    bShow = true;
                                }
                                showParentViews(strChilds, bShow);
                            }
                        }
                    }
                }
            }

            //when the parent holds one of the listed values its childs are hidden,
            //otherwise the childs are shown
            try {

                if (hshHideParentFileds != null) {
                    if (hshHideParentFileds.size() > 0) {
                        strParentCurrentValue = "";
                        Set<String> keySet = hshHideParentFileds.keySet();
                        Iterator itr = keySet.iterator();
                        String strVis;
                        while (itr.hasNext()) {
                            strParentField = (String) itr.next();
                            strParentChilds = hshHideParentFileds.get(strParentField);
                            // Example: "No|x,y-Other|z" is checked case by case in order. While
                            // the parent text matches neither value, both x,y and z are shown.
                            if (strParentChilds != null && !strParentChilds.equalsIgnoreCase("") && strParentChilds.contains("-")) {
                                visCases = strParentChilds.split("-");
                                if (visCases != null) {
                                    for (int k = 0; k < visCases.length; k++) {
                                        strVis = visCases[k];
                                        if (strVis!=null && !strVis.isEmpty()) {
                                            strParentFieldValue = strVis.substring(0, strVis.lastIndexOf("|"));
                                            strChilds = strVis.substring(strVis.lastIndexOf("|") + 1);
                                            View view = m_ScrollView.findViewWithTag(strParentField);
                                            if (view != null) {
                                                if (view instanceof AutoCompleteTextView) {
                                                    strParentCurrentValue = ((AutoCompleteTextView) view).getText().toString();
                                                } else if (view instanceof EditText) {
                                                    strParentCurrentValue = ((EditText) view).getText().toString();
                                                }
                                                bShow = true;
                                                if (strParentCurrentValue.equalsIgnoreCase(strParentFieldValue)) {
                                                    bShow = false;
                                                    //the parent holds this value, hide its childs and stop
                                                    showParentViews(strChilds, bShow);
                                                    // This return leaves the whole method, not just this
                                                    // loop. Later cases and later parent fields are not
                                                    // processed on this call.
                                                    return;
                                                }
                                                showParentViews(strChilds, bShow);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                CaughtException(ex);
            }
        } catch (Exception e) {
           CaughtException(e);
        }
    }
}
