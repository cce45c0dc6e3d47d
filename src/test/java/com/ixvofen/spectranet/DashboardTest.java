/*
 * Drives the app under Robolectric from the launcher through registration and login into the
 * dashboard, then through its tiles: the new-job list, NIN validation, rejected jobs, upload
 * status, logs, reports and logout. Each test calls login() and then works on the Dashboard it
 * returns, opening tiles with tap(), which advances the clock one second and idles before the next
 * screen is read. Tests stop the Server rule's server when they want the offline or server-error
 * path. saveJob writes jobs straight into storage, so the upload status, logs and report screens
 * have rows to show.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.TemplateManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;


import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, reached through Registration and Login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * login() registers against this rule's server, and tests stop it to force the offline and
     * server-error paths.
     */
    @Rule
    public final Server web = new Server();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any login().
        bindMessengerService();
    }

    @Test
    public void entersDashboardOnlineAndOpensItsScreens() {
        Dashboard dash = login();
        // Checks that the online login loaded the Spectranet name-form template and the
        // fingerprint setting, and started MessengerService.
        assertNotNull(TemplateManager.getNameFormFields("Spectranet").get("first_name"));
        assertEquals("[\"RT\",\"LT\"]", settings().getAppSetting("FINGER_PRINTS_CONFIG_SPECTRA"));
        assertEquals(MessengerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Grid position 3 is the logs tile, as the Logs class of the next activity shows.
        tap(dash, R.id.gridview, 3);
        assertEquals(Logs.class.getName(), nextActivity(dash, "logs").getComponent().getClassName());
        // Going home and advancing the clock one second lets the drawer settle before list1 is
        // tapped; position 4 of list1 leads to CustomReport.
        shadowOf(dash).clickMenuItem(android.R.id.home);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap(dash, R.id.list1, 4);
        assertEquals(CustomReport.class.getName(), nextActivity(dash, "reports").getComponent().getClassName());
    }

    @Test
    public void entersDashboardOfflineWithTheStoredTemplate() {
        login();
        // After one online login the server is stopped, so the second login can only use what the
        // first one stored.
        web.server.stop();
        Activity login = startNext(start(Registration.class, null).get(), "login screen");
        type(login, R.id.et_username, "agent1");
        type(login, R.id.et_password, "Agent@123");
        click(login, R.id.btn_login);
        // The offline prompt must be accepted with btn_ok before the offline dashboard starts.
        waitFor("offline prompt", () -> dialogText(R.id.error_msg) != null);
        clickInDialog(R.id.btn_ok);
        startNext(login, "offline dashboard");
        assertNotNull(TemplateManager.getNameFormFields("Spectranet").get("first_name"));
    }

    @Test
    public void logsOutWithBackAndLogsInAgain() {
        Dashboard dash = login();
        // Back on the dashboard asks with common_alert_logout before logging out; accepting it
        // finishes the dashboard.
        dash.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals(getString(R.string.common_alert_logout), dialogText(R.id.error_msg));
        clickInDialog(R.id.btn_ok);
        waitFor("dashboard closed", dash::isFinishing);
        // Cleared so that login() waits for this Dashboard's own property map download to end.
        settings().setAppSetting("THREAD_TIME_JOB_UPLOAD", "");
        Dashboard again = login();
        // With the server stopped, the logout request fails, so the dashboard shows
        // txt_error_server and stays open, as the last check proves.
        web.server.stop();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        clickInDialog(R.id.btn_ok);
        waitFor("server error", () -> getString(R.string.txt_error_server).equals(dialogText(R.id.tv_alertMessage)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void newJobListsSearchesShowsChildrenAndOpensValidateNin() {
        Activity newForm = openNewForm(login());
        ListView rows = newForm.findViewById(R.id.lv_newform);
        // Two jobs are listed at first; typing the full IMSI 621300000001002 filters the list to
        // the single matching row.
        assertEquals(2, rows.getAdapter().getCount());
        type(newForm, R.id.et_IMSI_No, "621300000001002");
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        // Tapping the row's IMSI text opens a dialog of child accounts; the wait holds until that
        // dialog has listView1, which must show two rows.
        assertTrue(row(rows, 0).findViewById(R.id.tv_IMSI_No).performClick());
        waitFor("child accounts", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView1) != null);
        ListView children = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(2, children.getAdapter().getCount());
        // Clearing the filter brings back both rows, so openJob can find 621300000001001.
        type(newForm, R.id.et_IMSI_No, "");
        idle();
        Intent nin = openJob(newForm, "621300000001001").getIntent();
        assertEquals("INIT", nin.getStringExtra("STAGE"));
        assertEquals("MSG1001", nin.getStringExtra("MESSAGE_ID"));
        assertEquals("08091001001", ((HashMap<?, ?>) nin.getSerializableExtra("hashmap")).get("gsm_number"));
    }

    @Test
    public void validatesNinAndOpensTheCustomerForm() {
        Activity validate = openJob(openNewForm(login()), "621300000001001");
        // Five digits fail the local length check with a toast, eleven nines reach the server and
        // come back not found, and only 12345678901 opens CustomerForm.
        type(validate, R.id.et_nin, "12345");
        click(validate, R.id.btn_submit);
        assertEquals("Please enter valid NIN", toastText());
        type(validate, R.id.et_nin, "99999999999");
        click(validate, R.id.btn_submit);
        waitFor("not found", () -> toastText().contains("not found"));
        type(validate, R.id.et_nin, "12345678901");
        click(validate, R.id.btn_submit);
        Intent form = nextActivity(validate, "customer form");
        assertEquals(CustomerForm.class.getName(), form.getComponent().getClassName());
        assertEquals("success", form.getStringExtra("NIN_Status"));
        assertEquals("INS1001", form.getStringExtra("INSTANCE_ID"));
        assertEquals("INIT", form.getStringExtra("STAGE"));
        assertTrue(form.getStringExtra("OB_DATA").contains("Adaeze"));
        // The identity record is kept in the app's own files, not on shared storage.
        assertFalse(external("KYC_Onboard/incomplete/nimc.txt").exists());
    }

    @Test
    public void rejectedJobDownloadsItsImagesAndGoesOnAsNewJob() {
        Dashboard dash = login();
        // Grid position 5 opens the reject list, which fills asynchronously, hence the wait for
        // exactly one row.
        tap(dash, R.id.gridview, 5);
        Activity rejects = startNext(dash, "reject list");
        ListView rows = rejects.findViewById(R.id.listView1);
        waitFor("rejected jobs", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(((TextView) row(rows, 0).findViewById(R.id.tv_InstanceNo)).getText().toString()
                .startsWith("Subscriber photo is blurred"));
        Intent nin = openJob(rejects, "621300000001003").getIntent();
        // Opening a rejected job first downloads its subscriber photo under
        // KYC_Onboard/images/INS1003, then goes on to ValidateNIN with STAGE REJECT.
        assertTrue(external("KYC_Onboard/images/INS1003/SUBSCRIBER_PHOTO.jpeg").isFile());
        assertEquals("REJECT", nin.getStringExtra("STAGE"));
        assertEquals("INS1003", nin.getStringExtra("INSTANCE_ID"));
        assertEquals("PREPAID", nin.getStringExtra("SUBSCRIBER_TYPE"));
    }

    @Test
    public void uploadStatusListsJobsThatLeftTheDevice() throws Exception {
        Dashboard dash = login();
        // One job is saved with status 0 and one with status 1; upload status lists only one,
        // whose text is the Uploaded message of the status 1 job.
        saveJob("INS1001", "ACC1001", "0", "Processing");
        saveJob("INS1002", "ACC1002", "1", "Uploaded");
        tap(dash, R.id.gridview, 1);
        Activity uploads = startNext(dash, "upload status");
        ListView rows = uploads.findViewById(R.id.listView1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Uploaded", ((TextView) row(rows, 0).findViewById(R.id.tv_InstanceNo)).getText().toString());
    }

    @Test
    public void logsGroupJobsByDate() throws Exception {
        Dashboard dash = login();
        // Both jobs are saved on the same day, so logs show one date group holding two children.
        saveJob("INS1001", "ACC1001", "0", "Processing");
        saveJob("INS1002", "ACC1002", "1", "Uploaded");
        tap(dash, R.id.gridview, 3);
        Activity logs = startNext(dash, "logs");
        ExpandableListAdapter days = ((ExpandableListView) logs.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
        assertEquals(1, days.getGroupCount());
        assertEquals(2, days.getChildrenCount(0));
    }

    @Test
    public void reportShowsTheCountsOfTheUsersUploadsAndRefusesFutureDates() throws Exception {
        Dashboard dash = login();
        // Position 2 opens saved drafts; tapping the first draft and text_save sends it, and the
        // wait holds until the latest dialog is no longer showing.
        saveJob("INS1001", "ACC1001", "0", "Processing");
        tap(dash, R.id.gridview, 2);
        SavedCafs drafts = (SavedCafs) startNext(dash, "drafts");
        tap(drafts, android.R.id.list, 0);
        click(drafts, R.id.text_save);
        waitFor("upload sent", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(dash, R.id.gridview, 4);
        Activity report = startNext(dash, "reports");
        Calendar today = Calendar.getInstance();
        // A To date one year ahead is refused with alert_emsg27; a range from 1 January of last
        // year to today is then accepted.
        pickDate(report, R.id.Todate, today.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(getString(R.string.alert_emsg27), dialogText(R.id.error_msg));
        pickDate(report, R.id.Fromdate, today.get(Calendar.YEAR) - 1, 0, 1);
        pickDate(report, R.id.Todate, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        click(report, R.id.getreport);
        Intent view = nextActivity(report, "report view");
        assertEquals(ReportView.class.getName(), view.getComponent().getClassName());
        // The single sent job counts as one transaction and, not activated, gives the chart rows
        // Activated: 0 and Not Activated: 1.
        assertEquals("1", view.getStringExtra("Total Number Of Transactions"));
        LinearLayout chart = startActivity(view).findViewById(R.id.chart);
        assertEquals("Activated: 0", ((TextView) chart.getChildAt(0)).getText().toString());
        assertEquals("Not Activated: 1", ((TextView) chart.getChildAt(1)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static void pickDate(Activity a, int id, int year, int month, int day) {
        // Opens the field's DatePickerDialog, sets the date and presses its positive button as a
        // user would; month is zero-based as in Calendar, so 0 is January.
        click(a, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A job as the customer form leaves it, of agent1 (signed in). */
    private static void saveJob(String instance, String account, String status, String message) throws Exception {
        HashMap<String, String> job = new HashMap<>();
        job.put("INSTANCE_ID", instance);
        job.put("ACCOUNT_ID", account);
        // The GSM number is built by prefixing, e.g. INS1001 gives 0809INS1001.
        job.put("GSM_NUMBER", "0809" + instance);
        // The class name is needed because this method, having the same name, shadows the
        // statically imported saveJob.
        TestSupport.saveJob(job, status, message, "DesignKey", "Spectranet", "account_id", account);
    }

    private static Activity openNewForm(Dashboard dash) {
        tap(dash, R.id.gridview, 0);
        Activity newForm = startNext(dash, "new job list");
        ListView rows = newForm.findViewById(R.id.lv_newform);
        // The job list fills asynchronously, so callers get the screen only once it has at least
        // one row.
        waitFor("job list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return newForm;
    }

    /** Taps the row of the given IMSI in the job list; returns the ValidateNIN screen. */
    private static Activity openJob(Activity list, String imsi) {
        // NewForm holds its jobs in lv_newform; the other lists, such as the reject list, use
        // listView1.
        tapRow(list.findViewById(list instanceof NewForm ? R.id.lv_newform : R.id.listView1), imsi);
        Activity validate = startNext(list, "ValidateNIN");
        assertTrue(validate instanceof ValidateNIN);
        return validate;
    }

    private static void tapRow(ListView rows, String imsi) {
        // Every row whose IMSI matches is clicked, not just the first; the idle afterwards lets
        // the click's work run.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = row(rows, i);
            if (((TextView) row.findViewById(R.id.tv_IMSI_No)).getText().toString().equals(imsi))
                assertTrue(row.performClick());
        }
        idle();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so any
        // position can be read.
        return list.getAdapter().getView(position, null, list);
    }

    /** Registers the device once (as a user does on the launcher), then logs in as agent1. */
    private Dashboard login() {
        Activity first = start(Registration.class, null).get();
        // REGISTERED persists between calls within a test, so a second login() skips registration
        // and only logs in again.
        if (!settings().getAppSetting("REGISTERED").equals("true")) register(first, web.server);
        return startDashboard(logIn(startNext(first, "login screen"), "agent1", "Agent@123"));
    }

    private static void tap(Activity a, int listId, int position) {
        AbsListView list = a.findViewById(listId);
        // Passes the position as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // lets the drawer's slide end
        idle();
    }
}
