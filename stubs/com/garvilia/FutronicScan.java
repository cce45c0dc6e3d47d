// Stand-in for the Futronic reader SDK's capture activity (missing from the first commit), which
// CustomerForm starts for the "Futronic" device with the "FilePath" extra and request code 50, and
// whose static state the first commit's FPScan reads and writes. It runs FPScan over the reader
// (com.garvilia.Scanner) and shows each image FPScan reports; Save writes the last good one as JPEG
// to FilePath and finishes with result code 50, Back cancels.
package com.garvilia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

public class FutronicScan extends Activity {

    // Scan options and state shared with the FPScan thread.
    public static boolean mStop = false;
    public static boolean mFrame = false;
    public static boolean mLFD = false;
    public static boolean mInvertImage = false;
    public static boolean mUsbHostMode = true;
    public static final Object mSyncObj = new Object();
    public static byte[] mImageFP = null;
    private static int mImageWidth = 0;
    private static int mImageHeight = 0;

    private FPScan mFPScan;
    private TextView mStatus;
    private ImageView mImage;
    private Button mSave;
    private Bitmap mBitmap = null;
    // Whether the last status (message 1) reported a successful capture.
    private boolean mLastOK = false;

    /** Called by FPScan once the reader has told its image size. */
    public static void InitFingerPictureParameters(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        mImageFP = new byte[width * height];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = new TextView(this);
        mImage = new ImageView(this);
        mSave = new Button(this);
        mSave.setText("Save");
        mSave.setEnabled(false);
        mSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mStatus);
        root.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mSave);
        setContentView(root);

        mStop = false;
        mFPScan = new FPScan(new UsbDeviceDataExchangeImpl(), mHandler);
        mFPScan.start();
    }

    @Override
    protected void onDestroy() {
        mFPScan.stop();
        super.onDestroy();
    }

    // FPScan's messages: 1 = status text, 2 = device info, 3 = image updated, 4 = device closed.
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String status = String.valueOf(msg.obj);
                    mLastOK = status.startsWith("OK");
                    mStatus.setText(status);
                    break;
                case 2:
                    setTitle(String.valueOf(msg.obj));
                    break;
                case 3:
                    if (mLastOK) {
                        showImage();
                    }
                    break;
                case 4:
                    mStatus.append("\nThe scanner was closed.");
                    break;
            }
        }
    };

    // FPScan waits up to 2 s after message 3 before the next capture, so the buffer is stable here.
    private void showImage() {
        int[] pixels = new int[mImageWidth * mImageHeight];
        synchronized (mSyncObj) {
            for (int i = 0; i < pixels.length; i++) {
                int grey = mImageFP[i] & 0xFF;
                pixels[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
            }
        }
        mBitmap = Bitmap.createBitmap(pixels, mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        mImage.setImageBitmap(mBitmap);
        mSave.setEnabled(true);
    }

    private void save() {
        mFPScan.stop();
        try {
            FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("FilePath"));
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            setResult(50);
        } catch (Exception e) {
            Log.e("FutronicScan", e.toString());
        }
        finish();
    }
}
