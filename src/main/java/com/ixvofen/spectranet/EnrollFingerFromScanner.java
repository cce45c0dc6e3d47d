package com.ixvofen.spectranet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFinger;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures one finger from a USB finger scanner through the biometric SDK's device manager and
 * writes the image as JPEG to the "FilePath" extra, then finishes with result code 50. Scanner
 * capture needs the "Devices.FingerScanners" licence (obtained by CustomerForm); without it the
 * screen says so and nothing is captured.
 */
public class EnrollFingerFromScanner extends Activity {

    private static final String LICENSE = "Devices.FingerScanners";
    private TextView m_tvStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_tvStatus = new TextView(this);
        m_tvStatus.setGravity(Gravity.CENTER);
        m_tvStatus.setTextSize(18f);
        setContentView(m_tvStatus);

        if (!LicensingManager.isActivated(LICENSE)) {
            m_tvStatus.setText(getString(R.string.format_not_activated, LICENSE));
            return;
        }
        m_tvStatus.setText(R.string.press_finger);
        new CaptureTask().execute(getIntent().getStringExtra("FilePath"));
    }

    private class CaptureTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            NBiometricClient biometricClient = null;
            NSubject subject = null;
            NFinger finger = null;
            try {
                biometricClient = new NBiometricClient();
                biometricClient.setUseDeviceManager(true);
                biometricClient.initialize();
                subject = new NSubject();
                finger = new NFinger();
                subject.getFingers().add(finger);
                NBiometricStatus status = biometricClient.capture(subject);
                if (status != NBiometricStatus.OK) {
                    Log.e("EnrollFingerFromScanner", "capture status " + status);
                    return false;
                }
                Bitmap bitmap = finger.getImage().toBitmap();
                File file = new File(params[0]);
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("EnrollFingerFromScanner", e.toString());
                return false;
            } finally {
                if (finger != null) finger.dispose();
                if (subject != null) subject.dispose();
                if (biometricClient != null) biometricClient.dispose();
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                setResult(50);
                finish();
            } else {
                m_tvStatus.setText(R.string.toast_errorfingerprint);
            }
        }
    }
}
