package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.WELTEREL.HAPI;
import com.WELTEREL.LAPI;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFormat;
import com.pelnenor.images.WSQInfo;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Activity that opens a fingerprint reader, turns captured images into JPEG and WSQ files, and
 * runs the OTP dialog with its alternate-number and bypass stages. Device and capture results
 * reach m_fEvent as messages: 101 carries status text, 201 marks a successful open, and 200
 * carries the image buffer.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener,
        Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

    boolean m_bGemalto_PowerOn = false;
    String m_strImageField = "";
    private byte[] image;
    String m_strInstanceId, m_strGSMNumber;
    InputMethodManager inputManager;
    AutoCompleteTextView mAutoBypass;
    private List<String> mLstByPassReasons;
    private String strBypassReason;
    AppSettings m_appSettings;
    AlertClass m_alert;
    private String strOTPMobileNo;
    private BiometricsTutorialsApp mGP;
    /**
     * Zero means no reader is open; OPEN_DEVICE and CLOSE_DEVICE keep m_cHAPI.m_hDev equal to this
     * value.
     */
    private int m_hDevice = 0;
    /**
     * Read once when the class loads; startEvoluteFingerprint fetches it again if it is null.
     */
    public static BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
    private startBluetoothDeviceTask bluetoothDeviceTask;


    private LAPI m_cLAPI;
    private FingerprintTask1 mTask;
    private final byte[] m_image;
    private final int[] RGBbits;
    Bitmap m_fingerbitmap;
    private HAPI m_cHAPI;


    private final Handler m_fEvent;

    Typeface m_TypeaFace_Bold;
    Dialog otpDialog;
    TextView mTvOtp_msg;
    EditText et_Otp, mEtGsmNumber;
    RippleView tv_Validate_Otp, tv_resend_otp;
    CountDownTimer mOTPTimer;
    int nSeconds;
    private int nTimerCount;
    Typeface m_TypeaFace_Light;

    private void showFingerprintImage() {
        mTask = new FingerprintTask1();
        mTask.execute("show");
    }

    protected void OPEN_DEVICE() {
        String msg;
        // A zero handle means the open failed, and message 201 is sent only for a non-zero handle.
        m_hDevice = this.m_cLAPI.OpenDeviceEx();
        if (m_hDevice == 0) {
            msg = "Can't open device !";
        } else {
            msg = "OpenDevice() = OK";
            m_bGemalto_PowerOn = true;
            this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                    201, 0, 0, msg));
        }
        // The HAPI side gets the handle even when it is zero, so it never keeps a stale one.
        m_cHAPI.m_hDev = m_hDevice;
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                101, 0, 0, msg));
    }

    protected void CLOSE_DEVICE() {
        if (m_hDevice != 0) {
            this.m_cLAPI.CloseDeviceEx(m_hDevice);

        }
        // Reset on every call, so closing twice or closing an unopened reader leaves the same
        // state.
        m_hDevice = 0;
        m_cHAPI.m_hDev = m_hDevice;
    }

    protected void GET_IMAGE() {
        String msg;
        if (this.m_cLAPI.GetImage(m_hDevice, m_image) != 1) {
            msg = "Can't get image !";
        } else {
            msg = "GetImage() = OK";
        }
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                101, 0, 0, msg));
        // Message 200 passes 256 and 360 as arg1 and arg2 along with the shared m_image buffer,
        // whatever GetImage returned.
        this.m_fEvent.sendMessage(this.m_fEvent.obtainMessage(
                200, 256,
                360, m_image));
    }


    /**
     * Builds a greyscale bitmap from one byte per pixel, saves it as JPEG and WSQ under the
     * instance folder named by m_strImageField, then starts BiometricTask on the WSQ file. RGBbits
     * must hold at least IW * IH entries, for example 256 * 360 = 92160. A zero width or height
     * does nothing, and a null image gives an all-black bitmap.
     */
    private void ShowFingerBitmap(byte[] image, int IW, int IH) {
        if ((IW != 0) && (IH != 0)) {
            for (int nCount = 0; nCount < IW * IH; nCount++) {
                int v;
                if (image != null) {
                    // The mask reads the byte as 0 to 255; without it, byte -1 would become -1
                    // instead of 255.
                    v = 0xFF & image[nCount];
                } else {
                    v = 0x00;
                }
                RGBbits[nCount] = Color.rgb(v, v, v);
            }
            m_fingerbitmap = Bitmap.createBitmap(RGBbits, IW, IH,
                    Bitmap.Config.RGB_565);
            try {
                File cFileDir = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/" + m_strInstanceId);

                if (!cFileDir.exists()) {
                    if (!cFileDir.mkdirs()) {

                    }
                }

                File cfilesignname = new File(cFileDir, m_strImageField + ".jpeg");
                // Any file from an earlier capture is deleted first, so each capture replaces the
                // previous one.
                if (cfilesignname.exists()) {
                    cfilesignname.delete();
                }
                FileOutputStream out = new FileOutputStream(cfilesignname.getAbsolutePath());

                m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();


                if (m_fingerbitmap != null) {
                    NImage image2 = NImage.fromBitmap(m_fingerbitmap);
                    WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image2);
                    float bitrate = Float.parseFloat("8");

                    info.setBitRate(bitrate);
                    File cfilesingnwsq = new File(cFileDir, m_strImageField + ".wsq");
                    if (cfilesingnwsq.exists()) {
                        cfilesingnwsq.delete();
                    }
                    // The WSQ file goes in the same folder as the JPEG, with the bit rate of 8 set
                    // just above.
                    image2.save(cfilesingnwsq.getAbsolutePath(), info);
                    BiometricTask task = new BiometricTask();
                    task.execute(cfilesingnwsq.getAbsolutePath());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in writing, encoding or starting the task goes to CaughtException
                // and does not leave this method.
                CaughtException(e);
            }

        }
    }

    /**
     * Gives whole years between the two dates and takes one off when toDate falls before the
     * anniversary. Dates 20 years apart where fromDate is on day 20 of a month and toDate on day
     * 19 of the same month give 19; on day 20 or later they give 20.
     */
    public int getAgeDiffYears(Date fromDate, Date toDate) {

        Calendar cal1 = getCalendar(fromDate);

        Calendar cal2 = getCalendar(toDate);

        int diff = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

        if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH))

            return diff - 1;

        else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)

                && cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))

            return diff - 1;

        else

            return diff;
    }

    /**
     * Uses the default time zone. Locale.ENGLISH affects only week rules, not the year, month or
     * date fields read above.
     */
    public static Calendar getCalendar(Date date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);

        cal.setTime(date);

        return cal;
    }

    // True when the text holds four equal characters in a row or four consecutive letters in either order.
    public boolean checkProofing(String strData) {
        boolean bStatus = false;
        // strData must not be null. Empty text is never flagged.
        if (!strData.isEmpty()) {
            String inputString = strData.toLowerCase(Locale.ENGLISH);
            String seqStr = "abcdefghijklmnopqrstuvwxyz";
            String seq = "zyxwvutsrqponmlkjihgfedcba";
            // Runs on the lowercased text, so "AAAA" and "aaaa" both match, and so do four equal
            // digits.
            Pattern patternRepeat = Pattern.compile("([a-zA-Z0-9])\\1\\1\\1");
            Matcher matcherRepeat = patternRepeat.matcher(inputString);
            boolean bRepeat = matcherRepeat.find();
            if (bRepeat) {
                bStatus = true;
            } else {
                try {
                    // Windows run from "abcd" to "wxyz". At i = 23, substring throws, and the
                    // empty catch ends the scan with bStatus unchanged.
                    for (int i = 0; i < seqStr.length() - 2; i++) {
                        if (inputString.indexOf(seqStr.substring(i, i + 4)) != -1) {
                            bStatus = true;
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    for (int i = 0; i < seq.length() - 2; i++) {
                        if (inputString.indexOf(seq.substring(i, i + 4)) != -1) {
                            bStatus = true;
                            break;
                        }
                    }
                } catch (Exception e) {

                }

            }

        }
        return bStatus;
    }

    private void getUserOTPByPass() {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("SOURCE", "Android");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("SettingURL") + "/webresources/UserServices/SelectUserOTPByPass";
            // The first element tags the request: this class uses 26 for generate, 27 for validate
            // and 28 for the bypass lookup.
            String[] strArr = {"28", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "SelectUserOTPByPass", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private void validateOTP(String strOTP) {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("requestId", m_strInstanceId);
            injson.put("sessionId", m_appSettings.getAppSetting("SESSION"));

            m_strGSMNumber = getValue("gsm_number");
            injson.put("mobileNumber", m_strGSMNumber);

            // The form's gsm_number is the default target. An 11-character alternate number from
            // the dialog replaces it, so the OTP is checked against the number it was sent to.
            if (strOTPMobileNo != null && strOTPMobileNo.length() == 11) {
                injson.put("mobileNumber", strOTPMobileNo);
            }
            injson.put("otp", strOTP);

            injson.put("SOURCE", "Android");
            injson.put("UIID", "1234");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("ValidateOTPURL") + "validate";
            String[] strArr = {"27", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "validateOTP", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    private void generateOTP(String strMobileNo, String strOTPType) {
        String strUrl;
        try {
            JSONObject injson = new JSONObject();
            injson.put("requestId", m_strInstanceId);
            injson.put("sessionId", m_appSettings.getAppSetting("SessionKey"));
            injson.put("mobileNumber", strMobileNo);
            injson.put("emailId", getValue("email_id"));
            // Callers pass "send" or "resend".
            injson.put("OTP_TYPE", strOTPType);

            injson.put("SOURCE", "Android");
            injson.put("UIID", "1234");
            injson.put("UserId", m_appSettings.getAppSetting("UserId"));
            strUrl = m_appSettings.getAppSetting("ValidateOTPURL") + "generate";

            String[] strArr = {"26", strUrl, injson.toString()};
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "generateOTP", "URL : " + strUrl);
            setupTask(strArr);
        } catch (Exception e) {
            CaughtException(e);
        }
    }

    public void OTPAlert() {
        if (mEtGsmNumber != null) {
            inputManager.hideSoftInputFromWindow(mEtGsmNumber.getWindowToken(), 0);
        }
        // A dialog that is already showing keeps its stage and nTimerCount. Only a new countdown
        // starts.
        if (otpDialog != null && otpDialog.isShowing()) {
            startTimerTask();
            return;
        }

        String strTime = m_appSettings.getAppSetting("SessionExpiryTime");
        if (!strTime.isEmpty()) {
            // A non-numeric setting throws NumberFormatException here, and this method does not
            // catch it.
            nSeconds = Integer.parseInt(strTime);
        } else {
            nSeconds = 60;
        }

        // Counts countdown expiries for this dialog. onFinish switches stages at 2 and 4.
        nTimerCount = 0;

        otpDialog = new Dialog(this);
        otpDialog.setCancelable(false);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.otp_dialog, null, false);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.setContentView(convertView);
        TextView tv_tittle = (TextView) otpDialog.findViewById(R.id.error_title);
        tv_tittle.setTypeface(m_TypeaFace_Bold);


        mTvOtp_msg = (TextView) otpDialog.findViewById(R.id.otp_msg);
        mTvOtp_msg.setTypeface(m_TypeaFace_Light);

        mEtGsmNumber = (EditText) otpDialog.findViewById(R.id.et_number);
        mEtGsmNumber.setTypeface(m_TypeaFace_Light);

        // The pattern accepts empty text or a 0 followed by up to ten digits. Together with the
        // limit of 11, a full entry is 0 plus ten digits, which is the length the click handlers
        // check.
        mEtGsmNumber.setFilters(getRegExpfilter1("^([0][0-9]{0,10})?$", 11));
        inputManager.hideSoftInputFromWindow(mEtGsmNumber.getWindowToken(), 0);

        mAutoBypass = (AutoCompleteTextView) otpDialog.findViewById(R.id.auto_bypass);
        mAutoBypass.setTypeface(m_TypeaFace_Light);
        mAutoBypass.setVisibility(View.GONE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLstByPassReasons);
        mAutoBypass.setAdapter(adapter);
        // Input type 0 keeps the soft keyboard closed, so a reason can only be picked from the
        // list.
        mAutoBypass.setInputType(0);

        mAutoBypass.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAutoBypass.showDropDown();
                // Returning false lets the view go on handling the touch after the list is shown.
                return false;
            }
        });

        mAutoBypass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strBypassReason = (String) parent.getItemAtPosition(position);
            }
        });

        et_Otp = (EditText) otpDialog.findViewById(R.id.et_otp);
        et_Otp.setTypeface(m_TypeaFace_Light);

        tv_Validate_Otp = (RippleView) otpDialog.findViewById(R.id.btn_ok);
        tv_Validate_Otp.setTypeface(m_TypeaFace_Light);

        tv_Validate_Otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's action depends on its current label, which onFinish changes:
                // validate OTP, send OTP to the alternate number, or submit the bypass.
                if (tv_Validate_Otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_validate_OTP))) {

                    if (!et_Otp.getText().toString().isEmpty()) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            validateOTP(et_Otp.getText().toString());
                        } else {
                            m_alert.showToast("Network Failure");
                        }
                    } else {
                        m_alert.showToast("Please enter OTP");
                    }

                } else if (tv_Validate_Otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_send_OTP))) {

                    if (!mEtGsmNumber.getText().toString().isEmpty() && mEtGsmNumber.getText().toString().length() == 11) {
                        tv_Validate_Otp.setEnabled(true);
                        strOTPMobileNo = mEtGsmNumber.getText().toString();
                        // The alternate number must differ from the form's GSM number before an
                        // OTP is sent to it.
                        if (!m_strGSMNumber.equalsIgnoreCase(strOTPMobileNo)) {
                            if (NetWorkStatus.getNetWorkStatus()) {
                                generateOTP(strOTPMobileNo, "send");
                            } else {
                                m_alert.showToast("Network Failure");
                            }
                        } else {
                            m_alert.showToast("Alternate mobile number doesn't match with existing GSM Number");
                        }
                    } else {
                        m_alert.showToast("Please enter valid alternate mobile number");
                    }

                } else {

                    // The bypass is checked against the field's text, not strBypassReason.
                    if (!mAutoBypass.getText().toString().isEmpty()) {
                        if (otpDialog != null) {
                            otpDialog.dismiss();
                        }
                        saveDataToDB(false);
                    } else {
                        m_alert.showToast("Please select ByPass Reason");
                    }

                }

            }
        });

        tv_resend_otp = (RippleView) otpDialog.findViewById(R.id.tv_resend_otp);
        tv_resend_otp.setTypeface(m_TypeaFace_Light);

        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the alternate-number field is hidden and no alternate number is set,
                // resend goes to the form's gsm_number. Once one is entered, it goes to that
                // number.
                if (mEtGsmNumber.getVisibility() != View.VISIBLE && strOTPMobileNo.isEmpty()) {
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))) {
                        m_strGSMNumber = getValue("gsm_number");
                        if (NetWorkStatus.getNetWorkStatus()) {
                            generateOTP(m_strGSMNumber, "resend");
                        } else {
                            m_alert.showToast("Network Failure");
                        }
                    }
                } else if (!mEtGsmNumber.getText().toString().isEmpty() && mEtGsmNumber.getText().toString().length() == 11) {
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))
                            || tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_send_OTP))) {
                        strOTPMobileNo = mEtGsmNumber.getText().toString();
                        if (!m_strGSMNumber.equalsIgnoreCase(strOTPMobileNo)) {
                            if (NetWorkStatus.getNetWorkStatus()) {
                                generateOTP(strOTPMobileNo, "resend");
                            } else {
                                m_alert.showToast("Network Failure");
                            }
                        } else {
                            m_alert.showToast("Alternate mobile number doesn't match with existing GSM Number");
                        }
                    }
                } else {
                    m_alert.showToast("Please enter valid alternate mobile number");
                }
            }
        });
        startTimerTask();
        otpDialog.show();

    }

    public void startTimerTask() {
        tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));
        tv_resend_otp.setPaintFlags(0);
        // The extra 1000 ms gives a 60-second setting a 61000 ms countdown, so the display starts
        // near 01:00. Ticks show minutes and seconds, so 75 seconds shows as 01:15.
        mOTPTimer = new CountDownTimer((nSeconds * 1000) + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                tv_resend_otp.setVisibility(View.VISIBLE);
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                tv_resend_otp.setText(getResources().getString(R.string.txt_timeremaining) +
                        ": " + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
            }

            public void onFinish() {

                // Validate is disabled on every expiry. It comes back only at stage 2 or stage 4.
                nTimerCount++;
                tv_Validate_Otp.setEnabled(false);
                tv_Validate_Otp.setBackgroundResource(R.drawable.dehighlight_btn);
                tv_resend_otp.setText(getString(R.string.txt_resend_OTP));
                mTvOtp_msg.setVisibility(View.GONE);
                tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));
                tv_resend_otp.setPaintFlags(0);

                // Second expiry offers an alternate number, fourth expiry offers the bypass reasons.
                if (nTimerCount == 2) {
                    mEtGsmNumber.setVisibility(View.VISIBLE);
                    et_Otp.setVisibility(View.GONE);
                    tv_resend_otp.setText(getString(R.string.txt_send_OTP));
                    tv_resend_otp.setVisibility(View.GONE);

                    tv_Validate_Otp.setText(getString(R.string.txt_send_OTP));
                    tv_Validate_Otp.setVisibility(View.VISIBLE);
                    tv_Validate_Otp.setEnabled(true);
                    tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);

                } else if (nTimerCount == 4) {
                    tv_resend_otp.setVisibility(View.GONE);
                    mEtGsmNumber.setVisibility(View.GONE);
                    et_Otp.setVisibility(View.GONE);
                    mAutoBypass.setVisibility(View.VISIBLE);

                    tv_Validate_Otp.setText(getString(R.string.btn_submit));
                    tv_Validate_Otp.setVisibility(View.VISIBLE);
                    tv_Validate_Otp.setEnabled(true);
                    tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);

                } else {
                    // On any other expiry, the resend label is underlined to show it can be
                    // tapped.
                    if (tv_resend_otp.getText().toString().equalsIgnoreCase(getString(R.string.txt_resend_OTP))) {
                        tv_resend_otp.setPaintFlags(tv_resend_otp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        tv_resend_otp.setTextColor(getResources().getColor(R.color.pink));

                    }
                }
            }
        }.start();
    }

    private void startEvoluteFingerprint() {
        try {
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                    "startEvoluteFingerprint", "called");
            if (mGP == null) {
                mGP = (BiometricsTutorialsApp) getApplicationContext();
            }
            // getDefaultAdapter returns null on a device without Bluetooth. If it is still null,
            // isEnabled throws, and the catch below hands the error to CaughtException.
            if (mBT == null) {
                mBT = BluetoothAdapter.getDefaultAdapter();
            }
            // Bluetooth off starts the enabling task. Bluetooth on but not connected starts the
            // connect task. An open connection goes straight to capture.
            if (mGP != null) {
                if (!CustomerForm.mBT.isEnabled()) {
                    this.bluetoothDeviceTask = new CustomerForm.startBluetoothDeviceTask();
                    this.bluetoothDeviceTask.execute("");

                } else {
                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                            "startEvoluteFingerprint", "Bluetooth already enabled");
                    if (!this.mGP.isConnected()) {
                        startBTConnectTask();
                    } else {
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), m_strInstanceId,
                                "startEvoluteFingerprint", "Device already connected");
                        startEvoluteCapture();
                    }
                }
            }

        } catch (Exception e) {
            CaughtException(e);
        }
    }
}
