/*
 * Runs a fingerprint scanner on a background thread and streams captured images to the UI through
 * a Handler. The first loop pass opens the device, over the supplied USB context when
 * FutronicScan.mUsbHostMode is set, and reads the image size and version info. Every later pass
 * applies capture options, fills FutronicScan.mImageFP, posts a status and an image message, then
 * waits on FutronicScan.mSyncObj. The loop runs until the static FutronicScan.mStop flag is set,
 * which stop() does and then joins the thread. start() does not touch mStop, so a new thread
 * captures only while that flag is false.
 */
package com.garvilia;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public class FPScan {

    /**
     * USB exchange object handed to the scanner in host mode; it is closed directly if the
     * host-mode open fails.
     */
    private UsbDeviceDataExchangeImpl ctx = null;

    /**
     * Every status, info, image and close message from the scan thread goes to uihandler, so it
     * must live as long as the scan thread.
     */
    public FPScan(UsbDeviceDataExchangeImpl ctx, Handler uihandler) {
        mHandler = uihandler;
        this.ctx = ctx;
    }

    private final Handler mHandler;

    /**
     * Starts a thread only when none is held, so repeated calls while scanning do nothing.
     */
    public synchronized void start() {

        if (mScanThread == null) {
            mScanThread = new ScanThread();
            mScanThread.start();
        }
    }

    /**
     * Blocks the caller until the scan thread has left run() and closed the device, because
     * cancel() joins it; clearing the field lets start() create a fresh thread.
     */
    public synchronized void stop() {

        if (mScanThread != null) {
            mScanThread.cancel();
            mScanThread = null;
        }

    }

    private ScanThread mScanThread;

    // Opens the scanner and keeps capturing images until stopped or a fatal error occurs.
    // Handler messages: 1 = status text, 2 = device info, 3 = image updated, 4 = device closed.
    private class ScanThread extends Thread {
        private Scanner devScan = null;
        /**
         * Set after the first successful open and info read, so the open block runs once per
         * thread.
         */
        private boolean bGetInfo = false;
        private int flag;
        private int mask;
        private int errCode;
        private boolean bRet;
        private String strInfo;

        public ScanThread() {
            devScan = new Scanner();
        }

        public void run() {

            // mStop is static and shared with FutronicScan, and it is checked only at the top of
            // each pass, so a capture in progress finishes before the loop exits.
            while (!FutronicScan.mStop) {
                boolean rc;
                // Has to retrieve the device information for fingerprint picture parametes
                if (!bGetInfo) {
                    Log.i("FUTRONIC", "Run fp scan");
                    if (FutronicScan.mUsbHostMode)
                        rc = devScan.OpenDeviceOnInterfaceUsbHost(ctx);
                    else
                        rc = devScan.OpenDevice();

                    // A failed open ends the thread after posting the error text and the close
                    // message; the closing code after the loop is never reached on this path.
                    if (!rc) {
                        if (FutronicScan.mUsbHostMode != false)
                            ctx.CloseDevice();
                        mHandler.obtainMessage(1, -1, -1, devScan
                                .GetErrorMessage()).sendToTarget();
                        mHandler.obtainMessage(4).sendToTarget();

                        return;
                    } else {    // device is open
                        // get device information
                        if (!devScan.GetImageSize()) {
                            // The device is already open here, so unlike an open failure it is
                            // closed before returning.
                            mHandler.obtainMessage(1, -1, -1, devScan
                                    .GetErrorMessage()).sendToTarget();

                            if (FutronicScan.mUsbHostMode)
                                devScan.CloseDeviceUsbHost();
                            else
                                devScan.CloseDevice();

                            mHandler.obtainMessage(4).sendToTarget();

                            return;
                        }

                        // The device's width and height set up the shared picture parameters
                        // before any capture writes into mImageFP.
                        FutronicScan.InitFingerPictureParameters(devScan.GetImageWidth(),
                                devScan.GetImaegHeight());
                        strInfo = devScan.GetVersionInfo();
                        mHandler.obtainMessage(2, -1, -1, strInfo)
                                .sendToTarget();

                        bGetInfo = true;
                    }
                }

                // Sets options: mask covers fake finger detection (0x01) and image inversion (0x40)
                flag = 0;
                mask = 65;

                if (FutronicScan.mLFD)
                    flag |= 0x01;
                if (FutronicScan.mInvertImage)
                    flag |= 0x40;

                // A failed SetOptions is only reported; the capture below is still attempted with
                // whatever options the device holds.
                rc = devScan.SetOptions(mask, flag);

                if (!rc) {
                    mHandler.obtainMessage(1, -1, -1, devScan
                            .GetErrorMessage()).sendToTarget();
                }

                // Uptime in milliseconds, used only for the elapsed-time text in the success
                // message.
                long t1 = SystemClock.uptimeMillis();

                if (FutronicScan.mFrame) {
                    bRet = devScan.GetFrame(FutronicScan.mImageFP);
                } else {
                    bRet = devScan.GetImage2(4, FutronicScan.mImageFP);
                }

                // On failure, the error code decides whether the loop keeps going or the device is
                // closed.
                if (!bRet) {
                    mHandler.obtainMessage(1, -1, -1, devScan
                            .GetErrorMessage()).sendToTarget();

                    errCode = devScan.GetErrorCode();

                    // error codes only for capture stage; these keep the scan loop running
                    if (errCode == 4306
                            || errCode == 536870913
                            || errCode == 536870914)
                        ;
                    else {
                        // Any code not listed above is fatal: the device is closed, message 4 is
                        // posted and run() returns without reaching the close after the loop.
                        if (FutronicScan.mUsbHostMode)
                            devScan.CloseDeviceUsbHost();
                        else
                            devScan.CloseDevice();

                        mHandler.obtainMessage(4).sendToTarget();
                        return;
                    }
                } else {
                    if (FutronicScan.mFrame)
                        strInfo = String.format("OK. GetFrame time is %d(ms)",
                                SystemClock.uptimeMillis() - t1);
                    else
                        strInfo = String.format("OK. GetImage2 time is %d(ms)",
                                SystemClock.uptimeMillis() - t1);

                    mHandler.obtainMessage(1, -1, -1, strInfo)
                            .sendToTarget();
                }

                // Message 3 is sent while holding mSyncObj, and wait() releases it, so a consumer
                // that notifies under the same lock cannot do so before the wait starts; without a
                // notify the loop resumes after 2000 ms.
                synchronized (FutronicScan.mSyncObj) {
                    mHandler.obtainMessage(3).sendToTarget();
                    try {
                        FutronicScan.mSyncObj.wait(2000);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the trace; the loop then rechecks mStop as
                        // usual.
                        e.printStackTrace();
                    }
                }
            }

            // Reached only when mStop ends the loop, so the device is closed exactly once on a
            // normal stop.
            if (FutronicScan.mUsbHostMode)
                devScan.CloseDeviceUsbHost();
            else
                devScan.CloseDevice();
        }

        /**
         * Sets the shared stop flag, wakes a pending wait so the loop ends without the 2-second
         * timeout, then waits for run() to finish.
         */
        public void cancel() {

            FutronicScan.mStop = true;
            try {
                synchronized (FutronicScan.mSyncObj) {
                    FutronicScan.mSyncObj.notifyAll();
                }
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
