package com.ixvofen.spectranet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;
import com.ixvofen.spectranet.evolute.BluetoothComm;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.melletec.api.FPS;
import com.melletec.api.FpsConfig;
import com.melletec.api.FpsImageAPI;
import com.melletec.api.General;
import com.melletec.api.HexString;
import com.melletec.api.Setup;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageFormat;
import com.pelnenor.images.WSQInfo;
import com.pelnenor.samples.licensing.LicensingManager;
import com.jalbenia.fp.Bione;
import com.jalbenia.fp.FingerprintImage;
import com.jalbenia.fp.FingerprintScanner;
import com.jalbenia.util.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Drives Evolute fingerprint capture over Bluetooth. The chain is startBluetoothDeviceTask, then
 * startBTConnectTask, then connSocketTask, then startEvoluteCapture, then FpsImageCompressed, then
 * BiometricTask on the saved WSQ file.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback {

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and every mBT call below
     * assumes it is present.
     */
    public static BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
    public static BluetoothDevice mBDevice = null;


    Bitmap m_fingerbitmap;
    String m_strImageField ="";
    public static Setup setupGen;
    private FPS fps;
    private int iRetVal;
    private InputStream inputStream;
    private OutputStream outputStream;
    private byte[] image;
    private General gen;
    private byte[] bufValue;
    private String sDevicetype;
    byte[] bBmpData;
    byte [] bCmpData;
    static ProgressDialog dlgpd;
    private FpsImageCompressed fpsImageCompressed;
    private connSocketTask socketTask;
    byte[] bUncmpData;
    final Context context;
    AppSettings m_appSettings;
    String m_strInstanceId;
    private BiometricsTutorialsApp mGP;
    private FingerprintScanner mScanner;
    private int mId;
    byte[] m_fpBmp;
    byte [] data;
    @SuppressLint("HandlerLeak")
    Handler handler ;

    private void startBTConnectTask()
    {
        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBTConnectTask","called...");

        try
        {
            String strBioMac  = m_appSettings.getAppSetting("BIO_MAC");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Evolute Bio Mac "+strBioMac);

            // A null or empty BIO_MAC makes this method return silently without a dialog.
            if ( strBioMac != null && !strBioMac.equalsIgnoreCase("") )
            {

                String strEvoluteDeviceBond = m_appSettings.getAppSetting("BIO_BOND");

                // A null BIO_BOND throws here and lands in CaughtException.
                if(strEvoluteDeviceBond.equals(getString(R.string.actDiscovery_bond_nothing) ))
                {
                    ShowDialog(getString(R.string.actMain_msg_bluetooth_not_pair));
                }
                else
                {
                    // getRemoteDevice throws on a malformed address, which is also caught below.
                    mBDevice = mBT.getRemoteDevice(strBioMac);

                    if (mBDevice != null)
                    {
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Connecting to Evolute Bio device");
                        socketTask = new connSocketTask();
                        socketTask.execute(mBDevice.getAddress());
                    }
                }
            }

        } catch (Exception e) {
            CaughtException(e);
        }

    }
    private void startEvoluteCapture()
    {

        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startEvoluteCapture","called");

        try {

            // FPS talks over the static streams of BluetoothComm, so this must run only after
            // connSocketTask has reported CONN_SUCCESS.
            outputStream = BluetoothComm.mosOut;
            inputStream = BluetoothComm.misIn;

            fps  = new FPS(setupGen, outputStream, inputStream );
            Log.e("FingerprintDemo", "FPS instantiated");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","FPS instantiated");


        } catch (Exception e) {
            // If construction fails, fps keeps its previous value (null on the first run). The
            // capture below still starts, hits a NullPointerException and reports -100.
            Log.e("FingerprintDemo", "FPS not instantiated");
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","FPS not instantiated");
            CaughtException(e);
        }

        try {

            // capture with timeout
            fpsImageCompressed = new FpsImageCompressed();
            fpsImageCompressed.execute(0);

        } catch (Exception e) {
            CaughtException(e);
        }
    }








    private class FingerprintTask1 extends AsyncTask<String, Integer, Void>
    {
        private boolean mIsDone = false;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(String... params) {
            FingerprintImage fi = null;
            byte templ[] = null;
            byte feat[] = null;
            Result res = null;
            long estTime;

            // Every break done jumps past the remaining steps to dismissProgressDialog and
            // mIsDone, so the dialog is closed and waitForDone returns on every path.
            done:
            {
                // capture finger
                if (params[0].equals("show")
                        || params[0].equals("enroll")
                        || params[0].equals("verify")
                        || params[0].equals("identify")) {
                    try {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showProgressDialog(
                                        getString(R.string.loading),
                                        getString(R.string.press_finger));
                            }
                        });
                        // Capture begins only 5000 ms after the prompt is posted to the UI thread.
                        Thread.sleep(5000);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    // prepare and finish bracket the retry loop. finish runs before the cancel and
                    // error checks, so the scanner is released on every path.
                    mScanner.prepare();
                    do {
                        long captureTime = System.currentTimeMillis();
                        res = mScanner.capture();
                        estTime = System.currentTimeMillis() - captureTime;
                    } while (res.error == -2005
                            && !this.isCancelled()); // retry on time out unless cancelled
                    mScanner.finish();

                    if (this.isCancelled())
                        break done;
                    if (res.error != 0) {
                        showErrorDialog(getString(R.string.capture_image_failed),
                                getFingerprintErrorString(res.error));
                        break done;
                    }
                    fi = (FingerprintImage) res.data;
                    // show quality score when capture image success
                    Log.i("FingerprintDemo", "Fingerprint image quality is " + Bione.getFingerprintQuality(fi));
                }

                // extract feature
                if (params[0].equals("enroll") || params[0].equals("verify") || params[0].equals("identify")) {
                    if (params[0].equals("enroll"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.enrolling));
                    else if (params[0].equals("verify"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.verifying));
                    else if (params[0].equals("identify"))
                        showProgressDialog(getString(R.string.loading), getString(R.string.identifying));
                    long extractTime = System.currentTimeMillis();
                    res = Bione.extractFeature(fi);
                    estTime = System.currentTimeMillis() - extractTime;
                    feat = (byte[]) res.data;
                    if (feat != null)
                        feat = (byte[]) feat;
                }

                // Make Template From Feature
                if (params[0].equals("enroll")) {
                    long makeTemplTime = System.currentTimeMillis();
                    // The same feature is passed for all three samples, so the template is built
                    // from a single capture.
                    res = Bione.makeTemplate(feat, feat, feat);
                    estTime = System.currentTimeMillis() - makeTemplTime;
                    if (res.error != 0)
                    {
                        showErrorDialog(getString(R.string.enroll_failed_because_of_make_template), getFingerprintErrorString(res.error));
                        break done;
                    }
                    templ = (byte[]) res.data;
                    templ = (byte[]) templ;
                    m_fpBmp =(byte[]) res.data;
                    showInfoToast("data " + m_fpBmp);

                } else if (params[0].equals("verify")) {
                    long verifyTime = System.currentTimeMillis();
                    // Compares the feature against the stored entry mId. res.data is a Boolean
                    // only when error is 0.
                    res = Bione.verify(mId, feat);
                    estTime = System.currentTimeMillis() - verifyTime;
                    if (res.error != 0) {
                        showErrorDialog(getString(R.string.verify_failed_because_of_error),
                                getFingerprintErrorString(res.error));
                        break done;
                    }
                    if ((Boolean) res.data)
                        showInfoToast(getString(R.string.fingerprint_match));
                    else
                        showInfoToast(getString(R.string.fingerprint_not_match));
                } else if (params[0].equals("identify")) {
                    long identifyTime = System.currentTimeMillis();
                    // Negative return values are error codes. Zero and above is the matched id.
                    int id = Bione.identify(feat);
                    estTime = System.currentTimeMillis() - identifyTime;
                    if (id < 0) {
                        showErrorDialog(getString(R.string.identify_failed_because_of_error),
                                getFingerprintErrorString(id));
                        break done;
                    }
                    showInfoToast(getString(R.string.identify_match) + id);
                }

                // show image
                if (params[0].equals("show")
                        || params[0].equals("enroll")
                        || params[0].equals("verify")
                        || params[0].equals("identify")) {
                    updateFingerprintImage(fi);
                }
            }

            dismissProgressDialog();
            mIsDone = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {
        }

        // busy-waits until doInBackground has finished
        public void waitForDone()
        {
            while (!mIsDone) {
            }
        }
    }

    public class FpsImageCompressed extends
            AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            Horigontalprogress(
                    context,
                    "Place your finger for capture and please wait for the response...");

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... value) {

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                    m_strInstanceId, "FpsImagecompressed", "starting...");
            try {

                image = new byte[3500];
                iRetVal = fps.iGetFingerImageCompressed(image, new FpsConfig(
                        1, (byte) 15));

                if (iRetVal < 0) {
                    return iRetVal;
                }

                bCmpData = fps.bGetImageData();
                bufValue = fps.bGetMinutiaeData();


                String strMinutiae = HexString.bufferToHex(bufValue);

                Log.i("Minutiae", "Image Compressed Data:\n"+strMinutiae);

                bUncmpData = FpsImageAPI.bGetUncompressedRawData(bCmpData);
                bBmpData = FpsImageAPI.bConvertRaw2bmp(bUncmpData);

            } catch (NullPointerException e) {
                CaughtException(e);
                // -100 is the value onPostExecute maps to "Device not connected". Other exceptions
                // are not caught here.
                iRetVal = -100;
                return iRetVal;
            }

            return iRetVal;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dlgpd.setIndeterminate(false);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Integer res) {

            dlgpd.dismiss();
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                    m_strInstanceId, "FpsImagecompressed", "fps res " + iRetVal);

            Log.e("FingerprintDemo", "Compressed data" + iRetVal);

            // Branches on the field iRetVal, which always equals res because doInBackground
            // returns it. Any positive value is success. A result of 0 sends no message.
            if (iRetVal == -100) {
                handler.obtainMessage(-100, "Device not connected").sendToTarget();
            }

            else if (iRetVal > 0) {

                Log.e("FingerprintDemo", "Compressed Success");
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),
                        m_strInstanceId, "FpsImagecompressed",
                        "Capture compressed finger image success");

                // The success message goes out before the bitmap is decoded. If decoding yields
                // null, no file is written and no BiometricTask starts.
                handler.obtainMessage(1, "Capture compressed finger image success").sendToTarget();
                m_fingerbitmap = BitmapFactory.decodeByteArray(bBmpData, 0,
                        bBmpData.length);
                if (m_fingerbitmap != null)
                {
                    // To store jpeg file.
                    File Dir = new File(Environment.getExternalStorageDirectory(),
                            "KYC_Onboard/images/" + m_strInstanceId);
                    if (!Dir.exists()) {
                        if (!Dir.mkdirs()) {
                        }
                    }

                    try {
                        File file1 = new File(Dir, m_strImageField
                                + ".jpeg");

                        if (file1.exists())
                            file1.delete();

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file1.getAbsolutePath());
                            m_fingerbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        CaughtException(e);
                    }

                    // Runs even if the JPEG write failed. BiometricTask is started only when the
                    // WSQ save did not throw.
                    try
                    {

                        NImage image;
                        image = NImage.fromBitmap(m_fingerbitmap);

                        WSQInfo info = (WSQInfo) NImageFormat.getWSQ().createInfo(image);

                        // The WSQ bit rate is set from this value before saving.
                        float fFingerbitRate = Float.parseFloat("8");

                        info.setBitRate(fFingerbitRate);

                        // To store WSQ-compressed finger image file.
                        File fileWsqImage = new File(Dir, m_strImageField
                                + ".wsq");
                        if (fileWsqImage.exists()) {
                            fileWsqImage.delete();
                        }

                        image.save(fileWsqImage.getAbsolutePath(),info);

                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"BiometricTask starts for",m_strImageField);

                        new BiometricTask().execute(fileWsqImage.getAbsolutePath());
                    } catch (Exception e) {
                        CaughtException(e);
                    }
                }

            } else if (iRetVal == -52) {
                // Each negative code from iGetFingerImageCompressed is mapped to its user message,
                // and all of them go out with what 1.
                handler.obtainMessage(1, "Peripheral is inactive").sendToTarget();
            } else if (iRetVal == -2) {
                handler.obtainMessage(1, "Capture finger time out").sendToTarget();
            } else if (iRetVal == -50) {
                handler.obtainMessage(1, "Illegal library").sendToTarget();
            } else if (iRetVal == -1) {
                handler.obtainMessage(1, "Captured template verification is failed,Wrong finger placed").sendToTarget();
            } else if (iRetVal == -3) {
                handler.obtainMessage(1, "Parameter error").sendToTarget();
            } else if (iRetVal == -53) {
                handler.obtainMessage(1, "Library is in demo version").sendToTarget();
            } else if (iRetVal == -53) {
                handler.obtainMessage(1,
                        "Connected  device is not license authenticated.").sendToTarget();
            } else if (iRetVal == -50) {
                handler.obtainMessage(1, "Library not valid").sendToTarget();
            }

            super.onPostExecute(res);
        }
    }

    private class connSocketTask extends  AsyncTask<String, String, Integer>
    {
        private ProgressDialog mpd = null;
        private static final int CONN_FAIL      = 1;
        private static final int CONN_SUCCESS   = 2;
        @Override
        public void onPreExecute()
        {


            mpd = new ProgressDialog(CustomerForm.this);
            mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
            // Not cancelable, so the user cannot dismiss the dialog while the connection is in
            // progress. onPostExecute dismisses it.
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();
        }

        @Override
        protected Integer doInBackground(String... arg0)
        {
            Integer iRes = 0;

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","connecting...");

            Log.e("Connect", "doInBackground");

            try
            {
                if (mGP.createConn(arg0[0]))
                {
                    Log.e("Main Activity", "inside createconn[]");
                    // Waits 2000 ms after the link is created before querying the serial number.
                    SystemClock.sleep(2000);
                    try
                    {
                        // to read the device serial no.
                        Log.e("Main Activity ",  "Reading Device Serial No.........>");
                        sDevicetype = gen.sGetSerialNumber();
                        Log.e("Main Activity ",  "DEVICE TYPE.........>"+sDevicetype);
                        // Keeps the first two characters, e.g. "AB1234" becomes "AB". A null
                        // serial or one shorter than two characters throws, and the exception is
                        // swallowed below.
                        sDevicetype = sDevicetype.substring(0, 2);
                        Log.e("Main Activity ", "DEVICE TYPE.........>" + sDevicetype);
                    }
                    catch(NullPointerException e)
                    {
                        Log.e("Main Activity ", "DEVICE TYPE.........>" + e);
                    }
                    catch(IndexOutOfBoundsException ex)
                    {

                    }
                    catch(Exception e)
                    {
                        Log.e("", "Excepton...." + e);
                    }

                    // Serial-number failures above do not change the outcome. Only createConn
                    // decides between CONN_SUCCESS and CONN_FAIL.
                    iRes = CONN_SUCCESS;

                }
                else
                {
                    Log.e("Main Activity", "inside else of mgp.createconnn");
                    iRes = CONN_FAIL;

                }

            }
            catch(Exception e)
            {
                CaughtException(e);
                iRes = CONN_FAIL;
            }
            return iRes;

        }

        @Override
        public void onPostExecute(Integer iRes)
        {
            mpd.dismiss();

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","connecting result "+iRes);

            if (CONN_SUCCESS == iRes)
            {
                Toast.makeText(CustomerForm.this, getString(R.string.actMain_msg_pair_success), Toast.LENGTH_SHORT).show();


                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"connSocketTask","starting FpsImagecompressed");

                startEvoluteCapture();

            }
            else{
                Toast.makeText(CustomerForm.this, getString(R.string.actMain_msg_pair_failed), Toast.LENGTH_SHORT).show();

            }

        }
    }

    private class startBluetoothDeviceTask extends AsyncTask<String, String, Integer>
    {

        private static final int RET_BULETOOTH_IS_START = 0x01;
        private static final int RET_BLUETOOTH_START_FAIL = 0x04;
        private static final int miSLEEP_TIME = 150;
        private static final int miWATI_TIME = 15;
        private ProgressDialog mpd;

        @Override
        public void onPreExecute()
        {


            mpd = new ProgressDialog(CustomerForm.this);
            mpd.setMessage(getString(R.string.actDiscovery_msg_starting_device));
            mpd.setCancelable(false);
            mpd.setCanceledOnTouchOutside(false);
            mpd.show();

        }

        @Override
        protected Integer doInBackground(String... arg0)
        {
            // Starts as success, so an exception caught below still returns RET_BULETOOTH_IS_START
            // and onPostExecute goes on to startBTConnectTask.
            Integer retRes = RET_BULETOOTH_IS_START;
            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","doInBackground");
            try
            {
                // Budget of 15 * 1000 = 15000 ms, polled every miSLEEP_TIME (150 ms), so at most
                // 100 checks of isEnabled before giving up.
                int iWait = 15 * 1000;

                // enable is asynchronous, so the loop below polls until the adapter reports
                // enabled or the budget runs out.
                if (!mBT.isEnabled()) {
                    mBT.enable();

                    while (iWait > 0 && !mBT.isEnabled())
                    {
                        iWait -= miSLEEP_TIME;
                        SystemClock.sleep(miSLEEP_TIME);
                    }


                    if (!mBT.isEnabled()) {
                        retRes = RET_BLUETOOTH_START_FAIL;
                    }

                }
            }
            catch (Exception e)
            {
                CaughtException(e);
            }

            return retRes;
        }

        @Override
        public void onPostExecute(Integer result)
        {
            if (mpd.isShowing()) {
                mpd.dismiss();
            }

            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Bluetooth enable res "+result);

            try {
                // Only RET_BULETOOTH_IS_START moves on to connecting. A failure shows a dialog and
                // ends the chain.
                if (RET_BLUETOOTH_START_FAIL == result) {

                    ShowDialog(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
                } else if (RET_BULETOOTH_IS_START == result) {


                    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"),m_strInstanceId,"startBluetoothDeviceTask","Bluetooth enable success");
                    startBTConnectTask();

                }
            } catch (Exception e) {
                CaughtException(e);
            }

        }
    }





    public void ShowDialog(String msg)
    {
        // Built on the context field. The dialog is not cancelable, so only OK closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }
}
