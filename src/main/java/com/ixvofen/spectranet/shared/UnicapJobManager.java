/*
 * Drives one background worker thread through a shared UnicapSemaphore flag. startWorkerThread
 * reads the "ZipUploadURL" setting, builds the web-service client, starts the worker if it is not
 * alive, and then signals it. startJob and setEvent signal only while the worker is blocked
 * waiting. stopJobs raises a volatile stop flag before signalling. The Update methods forward
 * notifications to the owning MessengerService.
 */
package com.ixvofen.spectranet.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.ixvofen.spectranet.MessengerService;

import java.util.LinkedHashMap;

public class UnicapJobManager {
    MessengerService dad = null;
    /**
     * Volatile so that a change made here is seen by the worker thread without locking.
     */
    volatile boolean bStopRunning = false;
    UnicapSemaphore unicapSemaphore = new UnicapSemaphore();
    /**
     * The worker receives this manager, so it is created together with the manager and shares its
     * fields.
     */
    WorkerThreadUnicap workerUnicap = new WorkerThreadUnicap(this);
    /**
     * Null until startWorkerThread runs while the worker is not alive.
     */
    KYCWSClient m_client;
    DBHandler m_dbHandler;
    XMLParser m_parser;
    int m_nUploadRetryCount = 3;
    String m_strTemplateName = "";
    String m_strTemplateVersion = "";
    String m_strUUID = "";
    String m_strReferenceNo = "";
    BroadcastReceiver ReceverSent;
    BroadcastReceiver ReceverDeliver;
    LinkedHashMap<String, String> m_hshMetaData;
    String m_strFileName;
    AppSettings m_appSettings;
    String m_strUrl;

    public UnicapJobManager(MessengerService parent) {
        dad = parent;
        m_dbHandler = new DBHandler(parent);
        m_parser = new XMLParser(parent);

    }

    public synchronized void startJob() {
        bStopRunning = false;
        try {
            // Nothing is signalled while the parent service reports being offline.
            if (dad.bOnline == true) {
                Thread.State State1 = workerUnicap.getState();
                // A worker that is currently running gets no signal from this call; only a blocked
                // worker is woken.
                if (State1.equals(Thread.State.WAITING)
                        || State1.equals(Thread.State.TIMED_WAITING))
                    unicapSemaphore.setEvent();
            }

        } catch (Exception e) {
            Log.e("Catch", e.toString());
        }
    }

    public synchronized void startWorkerThread(Context context) {
        try {

            Boolean bworker = workerUnicap.isAlive();
            Log.e("Worker Alive", bworker.toString());
            Thread.State State1 = workerUnicap.getState();
            Log.e("Thread State", State1.toString());

            // The client and settings are rebuilt only when the worker is not alive, so a running
            // worker keeps the client it started with.
            if (bworker == false) {
                m_appSettings = new AppSettings(context);
                m_strUrl = m_appSettings.getAppSetting("ZipUploadURL");
                m_client = new KYCWSClient(m_strUrl);
                // a terminated thread cannot be started again
                if (!State1.equals(Thread.State.TERMINATED))
                    workerUnicap.start();
            }
            // The signal is sent even when the thread was just started; because the semaphore
            // stores the flag, the new worker finds it set when it first waits.
            unicapSemaphore.setEvent();
        } catch (Exception e) {
            Log.e("Catch", e.toString());
        }
    }

    /**
     * Same as startJob but without the lock or the online check.
     */
    public void setEvent() {
        bStopRunning = false;
        Thread.State State1 = workerUnicap.getState();
        if (State1.equals(Thread.State.WAITING)
                || State1.equals(Thread.State.TIMED_WAITING))
            unicapSemaphore.setEvent();
    }

    /**
     * While the worker is not waiting, clears the flag and then blocks the calling thread until
     * the next setEvent.
     */
    public void resetEvent() {
        try {

            Thread.State State1 = workerUnicap.getState();
            if (!(State1.equals(Thread.State.WAITING)) && !(State1.equals(Thread.State.TIMED_WAITING))) {
                unicapSemaphore.resetEvent();
                unicapSemaphore.waitEvent();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the stop flag and wakes the worker, so it leaves its loop instead of waiting out its
     * interval.
     */
    public synchronized void stopJobs() {
        // A worker that has not started or has already finished gets no stop flag.
        if (workerUnicap.isAlive() == true) {
            try {
                // The flag is set before the signal so that the woken worker sees the stop
                // request.
                bStopRunning = true;
                unicapSemaphore.setEvent();
            } catch (Exception e) {
            }
        }
    }

    /**
     * These three methods pass worker events on to the owning service: log refresh, session expiry
     * and saved-form count decrement.
     */
    public void UpdateLogs() {
        dad.sendMessageToLogsClient();
    }

    public void UpdateSessionExpired() {
        dad.SessionExpired();
    }
    public void UpdateDecrementSavedCount(){dad.sendMessageToClientForDec_SavedForms();}

}
