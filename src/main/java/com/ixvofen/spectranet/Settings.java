/*
 * Settings screen that lets the user edit the server protocol, host and port, pick a biometric
 * reader from a spinner and, for the Bluetooth reader choice, turn Bluetooth on, choose a device
 * through the BluetoothScan activity and pair with it. onCreate wires the buttons and spinner,
 * then initialization fills the fields from AppSettings. Saving goes through saveValues, which
 * stores the raw fields and builds each service URL from one shared base. Bluetooth work runs in
 * AsyncTasks: startBluetoothDeviceTask enables the adapter and then opens discovery,
 * onActivityResult stores the picked device and starts PairTask when it is not yet bonded, and
 * PairTask polls the mbBonded flag that the mPairingRequest receiver updates.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.spectranet.evolute.BluetoothPair;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.RippleView;
import com.melletec.api.General;

import java.util.Hashtable;

/**
 * Activity that holds all state for the settings screen; its fields are shared between the UI
 * callbacks, the three AsyncTask subclasses and the bond-state receiver declared below.
 */
public class Settings extends Activity {

    AppSettings m_appSettings;
    AlertClass m_alert;
    EditText m_etOnboard, m_etUnipack, m_etPort;
    Spinner m_spBiometric;
    String m_strForm;
    Typeface m_TypeaFace_Bold, m_TypeaFace_Light;
    /**
     * When m_blang is true, a successful save opens Registration or Login; when false, the screen
     * simply closes.
     */
    boolean m_blang = false, m_bCountry = false;
    int m_countryPos = 0;
    boolean m_bScan = false;
    /**
     * Text of the spinner entry last reported by the selection listener; saveValues stores it as
     * BIOMETRIC_DEVICE, and a failed Bluetooth start resets it to empty.
     */
    String strBiometricDevice = "";
    private BiometricsTutorialsApp mGP = null;
    /**
     * Adapter state captured in startBluetoothDeviceTask.onPreExecute, before that task tries to
     * enable Bluetooth.
     */
    private boolean mbBTstatusBefore = false;
    /**
     * Request code passed to startActivityForResult for BluetoothScan; onActivityResult acts only
     * on this code.
     */
    public static final byte REQUEST_DISCOVERY = 1;
    /**
     * Static, so the adapter and the chosen remote device stay reachable after this activity
     * instance is finished.
     */
    public static BluetoothAdapter mBT = null;
    public static BluetoothDevice mBDevice = null;
    /**
     * Written by mPairingRequest on the main thread and polled by PairTask's background loop; it
     * turns true once the device reports BOND_BONDED.
     */
    private boolean mbBonded = false;
    /**
     * Filled from the scan result extras; Hashtable does not accept null values, so each of those
     * extras has to be present for put to succeed.
     */
    private Hashtable<String, String> mhtDeviceInfo = new Hashtable<String, String>();
    private General gen;
    private String sDevicetype;
    /**
     * Starts false so that the first onItemSelected call, which Android makes once the spinner is
     * laid out, skips the Bluetooth path; the listener sets it true after that first call.
     */
    private boolean isDeviceSelected = false;
    InputMethodManager inputMethodManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_settings) + "</font>"));
        // The typefaces have to be loaded before initialization runs, because initialization
        // applies m_TypeaFace_Light to every label and field.
        m_TypeaFace_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        RippleView tv_Cancel = (RippleView) findViewById(R.id.text_cancel);
        tv_Cancel.setTypeface(m_TypeaFace_Light);
        tv_Cancel.setText(getString(R.string.btn_cancel));
        // Cancel closes the screen without calling saveValues, so nothing typed here is stored.
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        RippleView text_save = (RippleView) findViewById(R.id.btn_submit);
        text_save.setTypeface(m_TypeaFace_Light);
        text_save.setText(getString(R.string.btn_done));
        text_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first two fields must be non-blank after trimming; the port field may be
                // empty, in which case saveValues leaves the port out of the base URL.
                String strOnboardUrl = m_etOnboard.getEditableText().toString();
                String strUnipackUrl = m_etUnipack.getEditableText().toString();

                if (strOnboardUrl.trim().equals("") || strUnipackUrl.trim().equals("")) {
                    m_alert.showToast(getString(R.string.toast_settingsrl));
                }
                else {
                    saveValues();

                    m_alert.showToast(getString(R.string.toast_settingsaved));

                    // Audit entries are written under the stored userName, after saveValues has
                    // already stored the new values.
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "OnSave",
                            "Onboard URL : " + strOnboardUrl);
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "OnSave",
                            "Unipack URL : " + strUnipackUrl);

                    // The Form extra chooses the target: "1" opens Registration, any other value
                    // opens Login; setResult(1) is set before finish so the calling activity
                    // receives code 1.
                    if (m_blang) {
                        if (getIntent().getStringExtra("Form").equals("1")) {
                            Intent intent = new Intent(getApplicationContext(), Registration.class);
                            setResult(1);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), Login.class);
                            setResult(1);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    } else {
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        m_spBiometric = (Spinner) findViewById(R.id.spi_biometric);
        // Entries come from R.array.biometric; position 0 is the entry that the reset paths in
        // bluetoothAlert and startBluetoothDeviceTask return to.
        final ArrayAdapter<CharSequence> bioadapter = ArrayAdapter.createFromResource(
                this, R.array.biometric, android.R.layout.simple_spinner_item);
        m_spBiometric.setAdapter(bioadapter);
        bioadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spBiometric.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Hides the soft keyboard that may still be open from editing a URL field.
                inputMethodManager.hideSoftInputFromWindow(m_spBiometric.getWindowToken(), 0);
                // Runs on every callback, including the skipped first one, so strBiometricDevice
                // always matches the spinner's current text when saveValues reads it.
                strBiometricDevice = (String) m_spBiometric.getItemAtPosition(position);
                // Bluetooth setup starts only for a user-driven selection whose text matches this
                // literal, ignoring case; other entries just update strBiometricDevice.
                if(isDeviceSelected && strBiometricDevice != null && strBiometricDevice.equalsIgnoreCase("Evolute")){
                    mGP = (BiometricsTutorialsApp) getApplicationContext();
                    mBT = BluetoothAdapter.getDefaultAdapter();
                    if (null != mGP) {
                        // Drops any existing reader connection before a new device is chosen; if
                        // the adapter is off, it is enabled in the background and discovery
                        // follows, otherwise discovery opens at once.
                        mGP.closeConn();
                        if (!mBT.isEnabled()) {
                            new startBluetoothDeviceTask().execute("");
                        } else {
                            openDiscovery();
                        }
                    }
                }
                // Set after the check, so only the callback that arrives while the flag is still
                // false is skipped.
                isDeviceSelected = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // initialization creates m_appSettings, so it has to run before the restore block below,
        // which reads from it.
        initialization();
        //if biometric device previously saved value is not null or empty then set the device dropdown value to the previously saved values.
        if(!m_appSettings.getAppSetting("BIOMETRIC_DEVICE").equalsIgnoreCase("")){
            ArrayAdapter myAdap = (ArrayAdapter) m_spBiometric.getAdapter();
            int BioPosition = myAdap.getPosition(m_appSettings.getAppSetting("BIOMETRIC_DEVICE"));
            // Cleared again so that the selection callback caused by restoring the saved entry
            // does not start discovery.
            isDeviceSelected = false;
            //set the given value to spinner dropdown
            m_spBiometric.setSelection(BioPosition);
        }
    }

    @Override
    protected void onResume( ) {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent) {

        switch (requestcode) {
            case REQUEST_DISCOVERY:
                // Only a RESULT_OK reply carries the device extras; a cancelled scan leaves the
                // stored device unchanged.
                if (RESULT_OK == resultcode) {
                    mhtDeviceInfo.put("NAME", intent.getStringExtra("NAME"));
                    mhtDeviceInfo.put("MAC", intent.getStringExtra("MAC"));
                    mhtDeviceInfo.put("COD", intent.getStringExtra("COD"));
                    mhtDeviceInfo.put("RSSI", intent.getStringExtra("RSSI"));
                    mhtDeviceInfo.put("DEVICE_TYPE", intent.getStringExtra("DEVICE_TYPE"));
                    mhtDeviceInfo.put("BOND", intent.getStringExtra("BOND"));
                    // Name, MAC and bond text are stored in AppSettings so the chosen reader is
                    // kept across sessions.
                    m_appSettings.setAppSetting("BIO_NAME",intent.getStringExtra("NAME"));
                    m_appSettings.setAppSetting("BIO_MAC", intent.getStringExtra("MAC"));
                    m_appSettings.setAppSetting("BIO_BOND", intent.getStringExtra("BOND"));
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "Device Name","" + intent.getStringExtra("NAME"));
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "Device Bond","" + intent.getStringExtra("BOND"));
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "Device MAC","" + intent.getStringExtra("MAC"));
                    // When the bond text equals the "not bonded" string resource, pairing is
                    // started in the background; otherwise the device is only resolved from its
                    // MAC into mBDevice.
                    if (mhtDeviceInfo.get("BOND").equals(getString(R.string.actDiscovery_bond_nothing))) {
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "start pairing to ","" + intent.getStringExtra("MAC"));
                        new PairTask().execute(mhtDeviceInfo.get("MAC"));
                    } else {
                        mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings", "already paired to ","" + intent.getStringExtra("MAC"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when there is no adapter, when it is off, or when the lookup throws.
     */
    private boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Modal dialog built on the offline_login layout with only one visible button; choosing OK
     * also sets the spinner back to position 0.
     */
    public void bluetoothAlert() {
        final Dialog dialog = new Dialog(Settings.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService("layout_inflater");
        View popupView = mInflater.inflate(R.layout.offline_login, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(popupView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperant)));
        TextView text = (TextView) dialog.findViewById(R.id.error_title);
        text.setTypeface(m_TypeaFace_Bold);
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_Msg = (TextView) dialog.findViewById(R.id.error_msg);
        tv_Msg.setText("Bluetooth is not enabled. Enable it");
        tv_Msg.setTypeface(m_TypeaFace_Light);
        RippleView tv_Yes = (RippleView) dialog.findViewById(R.id.btn_ok);
        tv_Yes.setText(getString(R.string.common_ok));
        tv_Yes.setTypeface(m_TypeaFace_Light);
        tv_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                m_spBiometric.setSelection(0);
            }
        });
        RippleView tv_No = (RippleView) dialog.findViewById(R.id.btn_cancel);
        // The second button is hidden, so the close icon and OK are the only ways to dismiss the
        // dialog.
        tv_No.setVisibility(View.GONE);
        tv_No.setTypeface(m_TypeaFace_Light);
        tv_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates the AppSettings and AlertClass helpers and fills the three fields from stored
     * settings; the first field shows the stored Protocol value, the second the IPAddress value,
     * the third the Port value.
     */
    public void initialization() {

        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);

        TextView text_onboard = (TextView) findViewById(R.id.text_onboard);
        text_onboard.setTypeface(m_TypeaFace_Light);

        TextView text_unipack = (TextView) findViewById(R.id.text_unipack);
        text_unipack.setTypeface(m_TypeaFace_Light);

        TextView text_biometric = (TextView) findViewById(R.id.text_biometric);
        text_biometric.setTypeface(m_TypeaFace_Light);

        TextView text_port = (TextView) findViewById(R.id.text_port);
        text_port.setTypeface(m_TypeaFace_Light);

        m_etOnboard = (EditText) findViewById(R.id.et_onboard_url);
        // Sets only the no-suggestions flag, so the keyboard does not offer autocomplete for URL
        // parts.
        m_etOnboard.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_etOnboard.setTypeface(m_TypeaFace_Light);
        m_etOnboard.clearFocus();
        m_etOnboard.setScroller(new Scroller(getApplicationContext()));
        m_etOnboard.setVerticalScrollBarEnabled(true);
        m_etOnboard.setText(m_appSettings.getAppSetting("Protocol"));

        m_etUnipack = (EditText) findViewById(R.id.et_unipack_url);
        m_etUnipack.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_etUnipack.setTypeface(m_TypeaFace_Light);
        m_etUnipack.clearFocus();
        m_etUnipack.setScroller(new Scroller(getApplicationContext()));
        m_etUnipack.setVerticalScrollBarEnabled(true);
        m_etUnipack.setText(m_appSettings.getAppSetting("IPAddress"));

        m_etPort = (EditText) findViewById(R.id.et_port);
        m_etPort.setTypeface(m_TypeaFace_Light);
        m_etPort.clearFocus();
        m_etPort.setScroller(new Scroller(getApplicationContext()));
        m_etPort.setVerticalScrollBarEnabled(true);
        m_etPort.setText(m_appSettings.getAppSetting("Port"));
    }

    public void saveValues() {

        String strProtocol = m_etOnboard.getText().toString();
        String strIPAddress = m_etUnipack.getText().toString();
        String strPort = m_etPort.getText().toString();

        String strPrototype="";

        //This part is for adding port. If port text is blank, port will not be added.
        if (!strPort.isEmpty()) {

            strPrototype = strProtocol + "://" + strIPAddress + ":" + strPort + "/";
        }
        else{

            strPrototype = strProtocol + "://" + strIPAddress + "/";
        }

        // The raw parts are saved separately so initialization can fill the three fields again
        // next time.
        m_appSettings.setAppSetting("Protocol", strProtocol);
        m_appSettings.setAppSetting("IPAddress", strIPAddress);
        m_appSettings.setAppSetting("Port", strPort);

        m_appSettings.setAppSetting("Prototype", strPrototype);

        String strSettingURL = strPrototype + "Uniserve-WebV4";
        String strOnboardURL = strPrototype + "ONB_Spectranet";
        String strZipUploadURL = strPrototype + "Document_UploadService/api/document/upload";
        String strDataUploadURL = strPrototype + "Spectranet_AccountManagementService/Spectranet_AccountManagementService";
        String strOTPValidationURL = strPrototype + "OTP_Validation_Service/rest/otp/";

        m_appSettings.setAppSetting("SettingURL", strSettingURL);
        m_appSettings.setAppSetting("OnboardURL", strOnboardURL);
        m_appSettings.setAppSetting("ZipUploadURL", strZipUploadURL);
        m_appSettings.setAppSetting("DataUploadURL", strDataUploadURL);
        m_appSettings.setAppSetting("ValidateOTPURL", strOTPValidationURL);
        // Stores the spinner text, so the saved reader choice changes only when a save completes.
        m_appSettings.setAppSetting("BIOMETRIC_DEVICE", strBiometricDevice);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen without saving and uses the same slide animation as the other
        // exit paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save action is added in code with no item id, so onOptionsItemSelected recognises it
        // by its title.
        menu.add("Save").setTitle("Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String menuTitle = (String) item.getTitle().toString();

        // Repeats the Done button's checks and navigation, so a change in one path has to be made
        // in the other as well.
        if (menuTitle.equalsIgnoreCase("Save")) {

            String strOnboardUrl = m_etOnboard.getEditableText().toString();
            String strUnipackUrl = m_etUnipack.getEditableText().toString();
            String strPort = m_etPort.getText().toString();

            if (strOnboardUrl.trim().equals("") || strUnipackUrl.trim().equals("")) {
                m_alert.showToast(getString(R.string.toast_settingsrl));
            } else {
                saveValues();

                m_alert.showToast(getString(R.string.toast_settingsaved));

                if (m_blang) {

                    if (getIntent().getStringExtra("Form").equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), Registration.class);
                        setResult(1);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        setResult(1);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        } else {
            switch (item.getItemId()) {
                // Home (Up) is handled only when the title is not "Save"; every other item falls
                // through and returns false.
                case android.R.id.home:
                    // This is called when the Home (Up) button is pressed
                    // in the Action Bar.
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    return true;

            }
        }
        return false;
    }

    /**
     * Starts BluetoothScan for a result; the chosen device comes back in onActivityResult under
     * REQUEST_DISCOVERY.
     */
    private void openDiscovery() {
        Intent discoveryIntent = new Intent(this, BluetoothScan.class);
        startActivityForResult(discoveryIntent, REQUEST_DISCOVERY);
    }

    /**
     * Connects to a reader address through mGP in the background behind a non-cancelable progress
     * dialog, then shows a success or failure toast.
     */
    private class connSocketTask extends android.os.AsyncTask<String, String, Integer> {
        private ProgressDialog mpd = null;
        private static final int CONN_FAIL = 1;
        private static final int CONN_SUCCESS = 2;

        @Override
        public void onPreExecute() {
            mpd = new ProgressDialog(Settings.this);
            mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();
        }

        @Override
        protected Integer doInBackground(String... btConn) {

            int connResult = CONN_FAIL; //Initialized as Fail
            Log.e("Connect", "doInBackground");
            // Success is decided only by createConn; errors while reading the serial number are
            // logged and do not change the result.
            if (mGP.createConn(btConn[0])) {
                Log.e("Main Activity", "inside createconn[]");
                connResult = CONN_SUCCESS;
                // Waits 2000 ms after connecting before the serial number is read.
                SystemClock.sleep(2000);
                try {
                    Log.e("Main Activity ", "Reading Device Serial No.........>");
                    sDevicetype = gen.sGetSerialNumber();
                    Log.e("Main Activity ", "DEVICE TYPE.........>" + sDevicetype);
                    // Keeps the first two characters of the serial number; for example "AB1234"
                    // gives "AB", and a shorter string throws IndexOutOfBoundsException, which is
                    // caught.
                    sDevicetype = sDevicetype.substring(0, 2);
                    Log.e("Main Activity ", "DEVICE TYPE.........>" + sDevicetype);
                } catch (NullPointerException e) {
                    Log.e("Main Activity ", "DEVICE TYPE.........>" + e);

                } catch (IndexOutOfBoundsException e) {
                } catch (Exception e) {
                    Log.e("", "Excepton...." + e);
                }
            } else {
                Log.e("Main Activity", "inside else of mgp.createconnn");
                connResult = CONN_FAIL;

            }
            return Integer.valueOf(connResult);
        }

        @Override
        public void onPostExecute(Integer result) {
            mpd.dismiss();

            if (CONN_SUCCESS == result.intValue()) {
                Toast.makeText(Settings.this, getString(R.string.actMain_msg_pair_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Settings.this, getString(R.string.actMain_msg_device_connect_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a bond with the MAC passed to execute and waits up to iTIMEOUT ms for
     * mPairingRequest to report BOND_BONDED; on failure it removes the bond again.
     */
    private class PairTask extends android.os.AsyncTask<String, String, Integer> {
        private static final int RET_BOND_OK = 0;
        private static final int RET_BOND_FAIL = 1;
        private static final int iTIMEOUT = 15000;

        @Override
        public void onPreExecute() {
            Toast.makeText(Settings.this, getString(R.string.actMain_msg_bluetooth_Bonding), Toast.LENGTH_SHORT).show();

            // The receiver is registered before the background work starts and unregistered in
            // onPostExecute, so bond-state broadcasts reach mbBonded only while the task runs.
            registerReceiver(mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
            registerReceiver(mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }

        @Override
        protected Integer doInBackground(String... MacAddress) {
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings","PairTask", "called...");
            int iWait = iTIMEOUT, iRetCode = RET_BOND_OK;
            try {
                // A failure in getRemoteDevice or createBond returns RET_BOND_FAIL at once,
                // without waiting.
                mBDevice = mBT.getRemoteDevice(MacAddress[0]);
                BluetoothPair.createBond(mBDevice);
                mbBonded = false;
            } catch (Exception e) {
                Log.e("", getString(R.string.app_name) + " create Bond failed!");
                e.printStackTrace();
                return RET_BOND_FAIL;
            }
            // Polls every 150 ms; with iTIMEOUT 15000 that gives at most 100 checks, and iWait
            // reaches 0 when the bond never arrives.
            while ((!mbBonded) && (iWait > 0)) {
                SystemClock.sleep(150);
                iWait -= 150;
            }
            // A remaining wait above 0 means the loop ended because mbBonded became true; a wait
            // at 0 or below means the time ran out.
            if (iWait > 0) {
                Log.e("Application", "create Bond failed! RET_BOND_OK ");
                iRetCode = RET_BOND_OK;
            } else {
                Log.e("Application", "create Bond failed! RET_BOND_FAIL ");
                iRetCode = RET_BOND_FAIL;
            }

            if (iWait <= 0) {
                iRetCode = RET_BOND_FAIL;
            }
            return iRetCode;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Unregisters the receiver before anything else, matching the registration in
            // onPreExecute.
            unregisterReceiver(mPairingRequest);
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "Settings","PairTask", "pair res " + result);
            if (RET_BOND_OK == result.intValue()) {
                // On success the stored bond text is updated to the bonded string, so it no longer
                // matches the "not bonded" value checked in onActivityResult.
                m_appSettings.setAppSetting("BIO_BOND", getString(R.string.actDiscovery_bond_bonded));
                Toast.makeText(Settings.this, getString(R.string.actMain_msg_bluetooth_Bond_Success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Settings.this, getString(R.string.actMain_msg_bluetooth_Bond_fail), Toast.LENGTH_LONG).show();
                try {
                    // On failure the bond attempt is removed so the device does not stay
                    // half-paired; errors here are only logged.
                    BluetoothPair.removeBond(mBDevice);
                } catch (Exception e) {
                    Log.d(getString(R.string.app_name), "removeBond failed!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates mbBonded from bond-state broadcasts while PairTask has it registered;
     * pairing-request broadcasts reach it too but change nothing.
     */
    private BroadcastReceiver mPairingRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String strAction = intent.getAction();

            // This literal is the value of BluetoothDevice.ACTION_BOND_STATE_CHANGED; any state
            // other than BOND_BONDED sets the flag back to false.
            if (strAction.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    mbBonded = true;
                } else {
                    mbBonded = false;
                }
            }
        }
    };

    /**
     * Enables the Bluetooth adapter behind a progress dialog and waits for it to report enabled;
     * on success it opens discovery, on failure it shows an error dialog.
     */
    private class startBluetoothDeviceTask extends AsyncTask<String, String, Integer> {
        private ProgressDialog mpd;
        private static final int miSLEEP_TIME = 150;
        private static final int miWATI_TIME = 15;
        private static final int RET_BULETOOTH_IS_START = 1;
        private static final int RET_BLUETOOTH_START_FAIL = 4;

        @Override
        public void onPreExecute() {
            mpd = new ProgressDialog(Settings.this);
            mpd.setMessage(getString(R.string.actDiscovery_msg_starting_device));
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();
            mbBTstatusBefore = mBT.isEnabled();
        }

        @Override
        protected Integer doInBackground(String... device) {
            // 15 × 1000 gives a 15000 ms budget, polled every 150 ms, so at most about 100 checks.
            int iWait = miWATI_TIME * 1000;
            if (!mBT.isEnabled()) {
                mBT.enable();
                while ((iWait > 0) && !mBT.isEnabled()) {
                    iWait -= miSLEEP_TIME;
                    SystemClock.sleep(miSLEEP_TIME);
                }
                // The adapter state is checked again after the loop, so an adapter that turns on
                // exactly as time runs out still counts as started.
                if (!mBT.isEnabled()) {
                    return Integer.valueOf(RET_BLUETOOTH_START_FAIL);
                }
            }
            // An adapter that was already enabled skips the wait and goes straight to this success
            // code.
            return RET_BULETOOTH_IS_START;
        }

        @Override
        public void onPostExecute(Integer result) {

            if (mpd.isShowing()) {
                mpd.dismiss();
            }
            if (RET_BLUETOOTH_START_FAIL == result.intValue()) {
                AlertDialog.Builder oABuilder = new AlertDialog.Builder(Settings.this);
                oABuilder.setTitle(getString(R.string.dialog_title_sys_err));
                oABuilder.setMessage(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
                oABuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the error is confirmed, Bluetooth is turned off, the selected
                        // reader is cleared and the spinner returns to position 0, so saveValues
                        // stores an empty BIOMETRIC_DEVICE.
                        mBT.disable();
                        strBiometricDevice = "";
                        m_spBiometric.setSelection(0);
                    }
                });
                oABuilder.create().show();

            } else if (RET_BULETOOTH_IS_START == result.intValue()) {
                // Discovery opens only after the adapter is confirmed enabled, which
                // BluetoothScan's result handling relies on through mBT.
                openDiscovery();
            }
        }
    }
}
