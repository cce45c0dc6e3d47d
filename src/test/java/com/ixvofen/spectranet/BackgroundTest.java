/*
 * Robolectric tests of the background service. Each test launches Registration, points the app at
 * the local Server rule, then drives MessengerService through a Messenger, saving a job in the
 * database and sending messages that wake the upload and status worker threads. Results are read
 * from the job table, from files under external storage, from what the server stores, and from
 * UploadList's first row. The workers run on real threads, so the helpers poll with waitFor and
 * find this test's workers by leaving out the threads that were alive when the test object was
 * built.
 */
package com.ixvofen.spectranet;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.DBHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;


import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Background work: upload of saved jobs, status polling, boot and daily alarm. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String INST = "INS1001";
    @Rule
    public final Server web = new Server();
    /**
     * Taken when the test instance is created, so workers() ignores threads that were already
     * running before this test started its service.
     */
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    /**
     * Set by startService; send uses it, so startService must run before any send.
     */
    private Messenger service;

    @Before
    public void setUp() throws Exception {
        start(Registration.class, null); // the launcher
        pointAt(web.server);
    }

    @Test
    public void savedJobUploadsAfterSubmit() throws Exception {
        uploadSavedJob();
        File up = new File(web.server.dataDir(), "uploads/" + INST + ".zip");
        assertTrue(up.isFile());
        JSONObject meta = new JSONObject(read(new File(up + ".json")));
        // account_id comes from the job's saved form data, while USER_NAME and pos_id come from
        // the logged-in agent's settings, as the upload worker builds the metadata.
        assertEquals("ACC1001", meta.getString("account_id"));
        assertEquals("agent1", meta.getString("USER_NAME"));
        assertEquals("1001", meta.getString("pos_id"));
        assertEquals("Uploaded", uploadListStatus());
    }

    @Test
    public void refusedUploadKeepsMessageAndCountsRetries() throws Exception {
        // No one logged in on this device: the stand-in knows no user "".
        startService();
        // No login happened in this test, so the upload is sent for an empty user and the server
        // refuses it.
        saveJob();
        send(MessengerService.MSG_UPDATE_UI);
        // The refused pass raises RETRYCOUNT from 0 to 1 and keeps STATUS 0, so the job is still
        // found by savedJob.
        waitFor("first refusal", () -> "1".equals(savedJob()[0]));
        assertEquals("Unknown user ", savedJob()[1]);
        // Waiting for both workers to be back in their wait matters here: the upload worker clears
        // its signal at the start of each pass, so a message sent mid-pass could be lost.
        waitForWorkers();
        send(MessengerService.MSG_UPDATE_UI);
        waitFor("retry", () -> "2".equals(savedJob()[0]));
        // A refused upload leaves no zip on the server side.
        assertFalse(new File(web.server.dataDir(), "uploads/" + INST + ".zip").exists());
    }

    @Test
    public void statusPassCompletesUploadedJob() throws Exception {
        uploadSavedJob();
        File images = external("KYC_Onboard/images/" + INST);
        // Message 4 (as UploadList sends it) whenever the workers wait: a pass without jobs waits twice.
        waitFor("files deleted", () -> {
            // Signalling only while both workers wait ensures that each message starts a fresh
            // pass instead of being cleared.
            if (workersIdle()) send(MessengerService.MSG_PendingActivation);
            return !images.exists() && !new File(images + ".zip").exists();
        });
        assertEquals("COMPLETED", uploadListStatus());
        Cursor c = new DBHandler(app()).getUploadedJobs("agent1");
        c.moveToFirst();
        // Column 9 is STATUS, the column the upload worker tests for saved jobs; 3 marks a
        // completed job.
        assertEquals("3", c.getString(9));
        c.close();
    }

    @Test
    public void destroyedServiceEndsItsWorkers() throws Exception {
        // onDestroy runs on its own daemon thread, so a blocking shutdown fails the test at the 10
        // s join instead of hanging the run.
        Thread destroy = new Thread(startService()::onDestroy);
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(10000);
        assertFalse("onDestroy still blocked", destroy.isAlive());
        waitFor("workers ended", () -> workers().isEmpty());
    }

    @Test
    public void bootStoresDateAndSchedulesDailyAlarmToAlarmReceiver() throws Exception {
        // setPackage makes the broadcast explicit so it reaches the app's own boot receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle();
        // UPDATE_DATE is expected as today's date in day/month/year form.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(today, settings().getAppSetting("UPDATE_DATE"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.intense.spectranet.ACTION", fired.getAction());
        // Resolving the alarm's saved intent through the package manager shows which receiver the
        // daily alarm will reach.
        assertEquals(AlarmReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
    }

    /** Logs in as agent1, starts the service, saves a job and sends message 3; waits for "Uploaded". */
    private void uploadSavedJob() throws Exception {
        // logIn returns the intent of the next screen; a successful login goes to Dashboard.
        Intent next = logIn(start(Login.class, null).get(), "agent1", "Agent@123");
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        startService();
        saveJob();
        send(MessengerService.MSG_UPDATE_UI);
        waitFor("upload", () -> "Uploaded".equals(savedJobMessage()));
    }

    /** Creates and binds the service as Android does (with the sticky connectivity broadcast); waits for its workers; returns it. */
    private MessengerService startService() throws Exception {
        // Being sticky, this broadcast is delivered at once to any receiver the service registers
        // for it, as on a device where a connectivity state always exists.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MessengerService s = Robolectric.buildService(MessengerService.class).create().get();
        service = new Messenger(s.onBind(new Intent(app(), MessengerService.class)));
        send(1);
        waitForWorkers();
        return s;
    }

    private void send(int what) {
        Message m = Message.obtain(null, what);
        // Every message carries a replyTo Messenger, as one from a bound client would.
        m.replyTo = new Messenger(new android.os.Handler());
        try {
            service.send(m);
        } catch (Exception e) {
            // A failed send becomes an AssertionError, so callers need not declare the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** What CustomerForm.saveDataToDB leaves, and its UPLOADED_JOBS row. */
    private void saveJob() throws Exception {
        HashMap<String, String> job = new HashMap<>();
        job.put("INSTANCE_ID", INST);
        job.put("MESSAGE_ID", "MSG1001");
        job.put("ACCOUNT_ID", "ACC1001");
        job.put("IMSI_NUMBER", "621300000001001");
        job.put("IMEI_NUMBER", "356938035643801");
        job.put("GSM_NUMBER", "08091001001");
        assertTrue(TestSupport.saveJob(job, "0", "Processing", "account_id", "ACC1001", "INSTANCE_ID", INST,
                "gsm_number", "08091001001", "first_name", "Ada", "Created_Date", "17-12-2026 10:00:00",
                "MESSAGE_ID", "MSG1001", "STAGE", "INIT"));
        // This row is what UploadList lists, so the status checks below read its first row.
        new DBHandler(app()).SaveUploadedJobs(INST, "1001", "0", "Saved", "17-12-2026 10:00:00", "Saved successfully");
    }

    /** RETRYCOUNT and MESSAGE of the job while it is still saved (STATUS 0), else nulls. */
    private String[] savedJob() {
        Cursor c = new DBHandler(app()).getJobsforUpload(0, 0);
        // When no saved job matches, the result is two nulls, so the waitFor comparisons just stay
        // false.
        String[] r = c.moveToFirst() ? new String[] {c.getString(13), c.getString(14)} : new String[2];
        c.close();
        return r;
    }

    private String savedJobMessage() {
        Cursor c = new DBHandler(app()).getUploadedJobs("agent1");
        String r = c.moveToFirst() ? c.getString(14) : null;
        c.close();
        return r;
    }

    /** The status the user sees in the first row of UploadList. */
    private String uploadListStatus() {
        ListView list = start(UploadList.class, null).get().findViewById(R.id.listView1);
        // No adapter means there are no rows to show, reported as null.
        if (list.getAdapter() == null) return null;
        // The row view is built straight from the adapter rather than through a laid-out ListView.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_InstanceNo)).getText().toString();
    }

    /** The upload and status worker threads of this test's service that are alive. */
    private List<Thread> workers() {
        List<Thread> workers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getClass().getName().contains("ThreadUnicap")) workers.add(t);
        return workers;
    }

    /** True when both worker threads of this test's service are in their wait. */
    private boolean workersIdle() {
        List<Thread> workers = workers();
        // Both wait states count, since a worker may be parked with or without a timeout.
        return workers.size() == 2 && workers.stream().allMatch(
                t -> t.getState() == Thread.State.TIMED_WAITING || t.getState() == Thread.State.WAITING);
    }

    /** Waits until the workers are idle and stay so (a signalled worker may not have woken yet). */
    private void waitForWorkers() throws Exception {
        waitFor("idle workers", this::workersIdle);
        // The pause and second check catch a worker that looked idle but still had a pending
        // signal to wake it.
        Thread.sleep(300);
        waitFor("idle workers", this::workersIdle);
    }

}
