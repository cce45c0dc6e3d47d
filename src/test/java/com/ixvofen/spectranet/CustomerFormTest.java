/*
 * Drives the customer form end to end under Robolectric, reaching it the way an agent does:
 * registration, login, dashboard, a job list, NIN validation, then the form. The helpers at the
 * bottom open a new or rejected job, find fields by their view tags, fill or pick values, set
 * dates and answer the app's dialogs by matching their message text. The tests check lock state,
 * OTP delivery and uploads by reading files from the Server rule's data directory. Gallery is
 * registered as a content provider by the camera test alone, so the capture intent has a media row
 * to point at. Asynchronous work is awaited with waitFor or idle before each assertion.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.ixvofen.spectranet.shared.DBHandler;


import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The customer form, reached from the launcher as an agent does. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFormTest {
    /**
     * Held by a JUnit rule, so each test gets this server, which registration, settings and the
     * file checks in account, enterSentOtp and the upload tests all point at.
     */
    @Rule
    public final Server web = new Server();
    /**
     * Set by login(), so a test must open a job before using it; the resume and drafts tests reuse
     * its intent and its grid.
     */
    private Activity dashboard;

    @Before
    public void setUp() throws Exception {
        // Every image, scanner and Data.xml path the tests check is under external storage, so the
        // storage is marked mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void newJobFormIsBuiltFromTheTemplate() {
        CustomerForm form = openNewJob();
        assertNotNull(view(form, "Subscriber Details"));
        assertNotNull(view(form, "Address Details"));
        assertEquals("08091001001", text(form, "gsm_number"));
        assertTrue(view(form, "gender") instanceof AutoCompleteTextView);
        // The NIN ValidateNIN verified, and its record's names, birth date and gender.
        assertEquals("12345678901", text(form, "nin"));
        assertEquals("Adaeze Chioma Okafor", text(form, "first_name") + " " + text(form, "middle_name") + " " + text(form, "surname"));
        assertEquals("1990-04-12 Female", text(form, "date_of_birth") + " " + text(form, "gender"));
        // Each image slot is a child of LLayout_Images tagged with its slot name; passing the name
        // as the message makes a failure say which slot is missing.
        for (String image : new String[] {"SUBSCRIBER_PHOTO", "POI", "POA", "AGENT_SIGNATURE", "RT", "LT"})
            assertNotNull(image, form.findViewById(R.id.LLayout_Images).findViewWithTag(image));
    }

    @Test
    public void fieldChecksGateTheTabsAndAttachmentsSavesTheJobForResuming() {
        CustomerForm form = openNewJob();
        TabHost tabs = form.findViewById(R.id.tabHost);
        // Tab 1 is requested while the mandatory fields are empty, so the form sends the tab back
        // to 0 and shows the mandatory toast; idle() lets the tab listener and the toast run
        // first.
        tabs.setCurrentTab(1);
        idle();
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(form.getString(R.string.toast_manditory), toastText());

        // fill() fires the focus-loss listener, which is where the checks run: an empty value gets
        // the empty message and "A" fails the two-character minimum.
        fill(form, "first_name", "");
        assertEquals("Field Should not be empty", error(form, "first_name"));
        fill(form, "first_name", "A");
        assertEquals("value should not be less than 2", error(form, "first_name"));
        fill(form, "email_id", "ada@");
        assertEquals(form.getString(R.string.alert_emsg2), error(form, "email_id"));
        // A state that is not in the drop-down's values is cleared and toasted instead of kept.
        fill(form, "residential_address_state", "Unknown");
        assertEquals("", text(form, "residential_address_state"));
        assertEquals(form.getString(R.string.alert_emsg32), toastText());

        // With every mandatory field now valid, the same tab switch is allowed to stay on tab 1.
        fillAll(form);
        tabs.setCurrentTab(1);
        idle();
        assertEquals(1, tabs.getCurrentTab());
        // The form is finished without a discard, so the job stays saved; a new Dashboard built
        // from the same intent then offers to resume it through the alert_emsg100 dialog.
        form.finish();

        Activity dash = Robolectric.buildActivity(Dashboard.class, dashboard.getIntent()).setup().get();
        answer(getString(R.string.alert_emsg100), R.id.btn_ok);
        Intent resume = started(dash, CustomerForm.class);
        // The resume intent carries From = 7 and the saved field values in OB_DATA, which the
        // resumed form reads back into its fields.
        assertEquals(7, resume.getIntExtra("From", 0));
        assertTrue(resume.getStringExtra("OB_DATA").contains("Adaeze"));
        CustomerForm resumed = Robolectric.buildActivity(CustomerForm.class, resume).setup().get();
        assertEquals("Adaeze", text(resumed, "first_name"));
    }

    @Test
    public void dropDownsComeFromTheServerAndLgasFollowTheState() {
        CustomerForm form = openNewJob();
        // The LGA list depends on the state, so tapping it first only toasts a request for the
        // state.
        view(form, "residential_address_lga").performClick();
        assertEquals("Please select Residential Address State", toastText());
        pick(form, "residential_address_state", "FCT ABUJA");
        pick(form, "residential_address_lga", "GWAGWALADA");
        // The adapter holds only the chosen state's LGAs: three for FCT ABUJA in the server's
        // data.
        assertEquals(3, ((AutoCompleteTextView) view(form, "residential_address_lga")).getAdapter().getCount());
        // Changing the state clears the LGA already picked, so it has to be picked again from the
        // new state's list.
        pick(form, "residential_address_state", "LAGOS");
        assertEquals("", text(form, "residential_address_lga"));
        pick(form, "residential_address_lga", "IKEJA");
    }

    @Test
    public void datePickerKeepsTheAgeLimitAndProofTypesAreChosenInTheirDialog() {
        CustomerForm form = openNewJob();
        // A birth year 17 years back is under the age limit, so the field falls back to its
        // YYYY-MM-DD placeholder and the toast names 18 years.
        date(form, "date_of_birth", Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        assertEquals("YYYY-MM-DD", text(form, "date_of_birth"));
        assertEquals(form.getString(R.string.toast_dateofbirth) + " 18 " + form.getString(R.string.toast_dobyears), toastText());
        // The picker's month is zero-based, so month 3 with day 12 appears as 1990-04-12.
        date(form, "date_of_birth", 1990, 3, 12);
        assertEquals("1990-04-12", text(form, "date_of_birth"));

        click(form, R.id.ll_selectPOI);
        Dialog types = ShadowDialog.getLatestDialog();
        // radio2 is the third choice of the POI type dialog, which the label then shows as "POI
        // Type 3".
        types.findViewById(R.id.radio2).performClick();
        types.findViewById(R.id.btn_ok).performClick();
        assertEquals("POI Type 3", ((TextView) form.findViewById(R.id.tv_selectPoi)).getText().toString());
    }

    @Test
    public void fingerprintEndsInTheRefusedLicence() throws Exception {
        // A location fix is set before the form opens, and the test waits until the licence
        // refusal has arrived before any scan.
        gpsFix();
        CustomerForm form = openNewJob();
        awaitLicenceRefusal();

        // The scanner has to be chosen in settings so that tapping the RT slot launches the
        // scanner app that scanFinger expects.
        useBiowolfScanner();
        view(form, "RT").performClick();
        scanFinger(form);
        // After the quality check the template sits in the job's image folder under the slot's
        // tag, and the slot shows the red biometric icon.
        assertTrue(external("KYC_Onboard/images/INS1001/RT.wsq").exists());
        assertEquals(R.drawable.bio_icon_red, shadowOf(((ImageView) view(form, "RT")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void discardUnlocksTheJobAndDeletesItsImagesAndBackAsksFirst() throws Exception {
        CustomerForm form = openNewJob();
        // Opening the job locks ACC1001 on the server to 1001.
        assertEquals("1001", account("ACC1001").getString("LOCKED_BY"));
        File photo = external("KYC_Onboard/images/INS1001/POI.jpeg");
        // A POI file is placed in the job folder so the test can check that discarding deletes it.
        assertTrue(photo.createNewFile());
        // Back does not close the form; its alert_emsg35 dialog answered with cancel discards the
        // job.
        form.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(form.isFinishing());
        answer(form.getString(R.string.alert_emsg35), R.id.btn_cancel);
        assertTrue(form.isFinishing());
        // The unlock reaches the server asynchronously, so the test polls until LOCKED_BY is
        // empty.
        waitFor("unlock", () -> account("ACC1001").optString("LOCKED_BY").isEmpty());
        assertFalse(photo.exists());
    }

    @Test
    public void poiFromTheCameraIsResizedRotatedAndShown() throws Exception {
        // Registers Gallery under the "media" authority, so the MediaStore insert and query made
        // for the capture resolve to it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        CustomerForm form = openNewJob();
        view(form, "POI").performClick();
        Intent camera = nextStarted(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the Uri that Gallery.insert returned; its row's first column is the file
        // path the camera would write to.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = form.getContentResolver().query(target, null, null, null, null)) {
            row.moveToFirst();
            // A 2000x1500 picture tagged ORIENTATION_ROTATE_90 stands for a photo shot sideways.
            File shot = jpeg(new File(row.getString(0)), 2000, 1500);
            ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Bitmap saved = BitmapFactory.decodeFile(external("KYC_Onboard/images/INS1001/POI.jpeg").getAbsolutePath());
        // 750x1000 fits rotating 2000x1500 to 1500x2000 and then halving both sides: 1500 × 0.5 =
        // 750 and 2000 × 0.5 = 1000.
        assertEquals(750, saved.getWidth());
        assertEquals(1000, saved.getHeight());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) view(form, "POI")).getDrawable()).getBitmap();
        assertEquals(150, thumb.getHeight());

        view(form, "SUBSCRIBER_PHOTO").performClick();
        // The face capture gets the target path in FilePath; the test writes a picture there and
        // returns result code 7 with a Distance extra, and the signature returns code 5 after its
        // file is written to the job folder.
        Intent face = started(form, EnrollFaceFromCamera.class);
        jpeg(new File(face.getStringExtra("FilePath")), 480, 640);
        shadowOf(form).receiveResult(face, 7, new Intent().putExtra("Distance", 40.0));
        view(form, "AGENT_SIGNATURE").performClick();
        Intent signature = started(form, SignatureCapture.class);
        jpeg(external("KYC_Onboard/images/INS1001/AGENT_SIGNATURE.jpeg"), 600, 300);
        shadowOf(form).receiveResult(signature, 5, null);
        idle();
        // Both slots now show decoded bitmaps instead of their resource icons.
        for (String image : new String[] {"SUBSCRIBER_PHOTO", "AGENT_SIGNATURE"})
            assertTrue(image, ((ImageView) view(form, image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void saveIsRefusedWhileTheFingerprintsTheLicenceKeepsOutAreMissing() {
        CustomerForm form = openNewJob();
        fillAll(form);
        // Back and then OK asks to save, but with the fingerprints missing the form shows
        // toast_image and stays open.
        form.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answer(form.getString(R.string.alert_emsg35), R.id.btn_ok);
        assertEquals(form.getString(R.string.toast_image), toastText());
        assertFalse(form.isFinishing());
    }

    @Test
    public void rejectedJobComesWithItsImagesAndIsSubmittedAfterTheOtp() throws Exception {
        // A connectivity broadcast also reaches receivers registered later, because it is sticky.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // starts the upload workers
        CustomerForm form = openRejectedJob();
        // getCreatedFromResId is -1 for a drawable not made from a resource, so every slot shows
        // the image fetched with the rejected job.
        for (String image : new String[] {"SUBSCRIBER_PHOTO", "POI", "POA", "RT", "LT"})
            assertEquals(image, -1, shadowOf(((ImageView) view(form, image)).getDrawable()).getCreatedFromResId());
        Dialog otp = submit(form);
        TextView code = otp.findViewById(R.id.et_otp);
        // A wrong code gets the "Invalid OTP" alert; the code that was sent is then entered and
        // the job is saved.
        code.setText("000000");
        otp.findViewById(R.id.btn_ok).performClick();
        waitFor("refused", () -> "Invalid OTP".equals(dialogText(R.id.tv_alertMessage)));
        enterSentOtp(form, otp);
        String data = read(external("KYC_Onboard/images/INS1003/Data.xml"));
        // Data.xml stores each field as a PropertyName/PropertyValue pair, and a rejected job
        // carries STAGE REJECT.
        assertTrue(data.contains("<PropertyName>first_name</PropertyName><PropertyValue>Adaeze</PropertyValue>"));
        assertTrue(data.contains("<PropertyName>STAGE</PropertyName><PropertyValue>REJECT</PropertyValue>"));
        // The one-element array lets the polling lambda hand out the cursor it found; the poll
        // ends once getUploadedJobs has a first row.
        Cursor[] job = new Cursor[1];
        waitFor("upload", () -> (job[0] = new DBHandler(app()).getUploadedJobs("agent1")).moveToFirst());
        assertEquals("UPLOADED", account("ACC1003").getString("STATE"));
        // try-with-resources closes the cursor the poll left open.
        try (Cursor row = job[0]) {
            assertEquals("INS1003", row.getString(row.getColumnIndex("INSTANCE_ID")));
            assertEquals("REJECT", row.getString(row.getColumnIndex("STAGE")));
        }
    }

    @Test
    public void jobTheFormSavedIsUploadedFromDrafts() throws Exception {
        CustomerForm form = openRejectedJob();
        enterSentOtp(form, submit(form));
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        SavedCafs drafts = Robolectric.buildActivity(SavedCafs.class, started(dashboard, SavedCafs.class)).setup().get();
        ListView jobs = drafts.getListView();
        assertEquals("INS1003", jobs.getItemAtPosition(0));
        // Tapping the row and then text_save starts the upload, which finishes once the server
        // marks ACC1003 UPLOADED.
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        click(drafts, R.id.text_save);
        waitFor("upload", () -> "UPLOADED".equals(account("ACC1003").optString("STATE")));
        // The server writes the upload's fields as JSON beside the zip, so the values sent can be
        // checked.
        JSONObject meta = new JSONObject(read(new File(web.server.dataDir(), "uploads/INS1003.zip.json")));
        assertEquals("Adaeze", meta.getString("first_name"));
        assertEquals("REJECT", meta.getString("STAGE"));
    }

    @Test
    public void otpThatDoesNotArriveOffersAnotherNumberAndThenABypassReason() throws Exception {
        CustomerForm form = openRejectedJob();
        Dialog otp = submit(form);
        // Four countdowns run out: after the first the OTP is resent, after the second a new
        // number is typed and sent with OK, after the third it is resent to that number, and after
        // the fourth the bypass drop-down is used.
        expireOtp();
        otpAgain(otp, R.id.tv_resend_otp);
        expireOtp();
        ((TextView) otp.findViewById(R.id.et_number)).setText("08099999999");
        otpAgain(otp, R.id.btn_ok);
        expireOtp();
        otpAgain(otp, R.id.tv_resend_otp);
        assertTrue(read(new File(web.server.dataDir(), "otp.log")).contains("OTP for 08099999999"));
        expireOtp();
        AutoCompleteTextView reason = otp.findViewById(R.id.auto_bypass);
        reason.showDropDown();
        idle();
        // The first bypass reason in the drop-down is chosen, and Data.xml then records both the
        // added number and that reason.
        reason.setListSelection(0);
        reason.performCompletion();
        otp.findViewById(R.id.btn_ok).performClick();
        answer(form.getString(R.string.alert_emsg34), R.id.btn_ok);
        String data = read(external("KYC_Onboard/images/INS1003/Data.xml"));
        assertTrue(data.contains("<PropertyName>add_otp_mobile_no</PropertyName><PropertyValue>08099999999</PropertyValue>"));
        assertTrue(data.contains("<PropertyName>bypass_reason</PropertyName><PropertyValue>OTP NOT DELIVERED</PropertyValue>"));
    }

    // ---- helpers ----

    /** Save → terms agreed → customer thumb (the licence refuses its check) → Next → the OTP dialog. */
    private Dialog submit(CustomerForm form) throws Exception {
        // The scanner must be chosen before the save, because the thumb capture in the dialog
        // starts the scanner app.
        fillAll(form);
        useBiowolfScanner();
        form.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answer(form.getString(R.string.alert_emsg35), R.id.btn_ok);
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
        terms.findViewById(R.id.btn_agree).performClick();
        // The capture dialog's button scans the thumb, then reads btn_next; the second tap moves
        // on to the OTP dialog.
        TextView thumb = ShadowDialog.getLatestDialog().findViewById(R.id.btn_capture);
        thumb.performClick();
        scanFinger(form);
        assertEquals(form.getString(R.string.btn_next), thumb.getText().toString());
        thumb.performClick();
        // The OTP dialog appears asynchronously and is told apart from other dialogs by its et_otp
        // field.
        waitFor("OTP dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the OTP the stand-in sent (the end of its log) and confirms; the form saves the job. */
    private void enterSentOtp(CustomerForm form, Dialog otp) throws Exception {
        // trim() removes trailing whitespace so the last six characters are the code: a log ending
        // in 482913 gives 482913.
        String line = read(new File(web.server.dataDir(), "otp.log")).trim();
        ((TextView) otp.findViewById(R.id.et_otp)).setText(line.substring(line.length() - 6));
        otp.findViewById(R.id.btn_ok).performClick();
        // After a correct code the form asks to confirm with alert_emsg34, and OK saves the job.
        answer(form.getString(R.string.alert_emsg34), R.id.btn_ok);
    }

    /** The OTP dialog's countdown (the agent's SessionExpiryTime, 120 s) runs out. */
    private static void expireOtp() {
        // One second more than the 120 s countdown, so the timer has surely run out; idleFor moves
        // the main looper's clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
    }

    /** Taps a button of the OTP dialog that sends an OTP and waits for the new countdown. */
    private static void otpAgain(Dialog otp, int button) {
        otp.findViewById(button).performClick();
        TextView countdown = otp.findViewById(R.id.tv_resend_otp);
        // The countdown text starts with txt_timeremaining again once a new OTP has gone out and
        // its countdown is running.
        waitFor("new OTP", () -> countdown.getText().toString().startsWith(getString(R.string.txt_timeremaining)));
    }

    /** Launcher → register → log in → Dashboard → New job → first job → NIN 12345678901 → the form. */
    private CustomerForm openNewJob() {
        // Grid position 0 of the dashboard is the new-job list.
        login();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Activity jobs = Robolectric.buildActivity(NewForm.class, started(dashboard, NewForm.class)).setup().get();
        return openFirstJob(jobs, R.id.lv_newform);
    }

    /** Dashboard → Rejected jobs → ACC1003 (its earlier upload is fetched) → NIN → the form. */
    private CustomerForm openRejectedJob() {
        login();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
        return openFirstJob(Robolectric.buildActivity(RejectList.class, started(dashboard, RejectList.class)).setup().get(), R.id.listView1);
    }

    /** Launcher → register → log in as agent1 → Dashboard. */
    private void login() {
        Activity reg = start(Registration.class, null).get();
        register(reg, web.server);
        // The login intent that logIn returns leads to the dashboard; the messenger service is
        // bound before the dashboard starts.
        Intent toDashboard = logIn(startActivity(started(reg, Login.class)), "agent1", "Agent@123");
        bindMessengerService();
        dashboard = startDashboard(toDashboard);
    }

    private static CustomerForm openFirstJob(Activity jobs, int listId) {
        ListView list = jobs.findViewById(listId);
        // The list is filled asynchronously, so the poll waits for at least one row.
        waitFor("jobs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A ListView has no child views until it is measured and laid out, so without this
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).performClick();
        Activity nin = Robolectric.buildActivity(ValidateNIN.class, started(jobs, ValidateNIN.class)).setup().get();
        // The same NIN is used for every job; ValidateNIN passes its record on to the form it
        // starts.
        type(nin, R.id.et_nin, "12345678901");
        click(nin, R.id.btn_submit);
        CustomerForm form = Robolectric.buildActivity(CustomerForm.class, started(nin, CustomerForm.class)).setup().get();
        // idle() runs the work the form posts while it is built from the template.
        idle();
        return form;
    }

    /** Settings: the Biowolf MB05 scanner, whose app hands back finger.bmp/finger.wsq. */
    private void useBiowolfScanner() {
        Activity settings = openSettings();
        Spinner devices = settings.findViewById(R.id.spi_biometric);
        // The spinner is set to the scanner's adapter position; fillServer then fills in the
        // server fields and leaves settings.
        devices.setSelection(((ArrayAdapter<String>) devices.getAdapter()).getPosition("Biowolf MB05"));
        fillServer(settings, web.server);
    }

    /** The scanner app the form started returns a finger; waits for the form's quality check. */
    private static void scanFinger(CustomerForm form) throws Exception {
        Intent scanner = nextStarted(form);
        // The form has to launch the scanner app's activity, checked here by class name.
        assertEquals("com.technocrat.java.api.fingerprint.basic.SampleActivity", scanner.getComponent().getClassName());
        // The scanner app's folder gets a 256x360 picture and a two-byte template, which the form
        // reads when the result comes back.
        jpeg(external("Android/.Technocrat/finger.bmp"), 256, 360);
        java.nio.file.Files.write(external("Android/.Technocrat/finger.wsq").toPath(), new byte[] {(byte) 0xFF, (byte) 0xA0});
        shadowOf(form).receiveResult(scanner, Activity.RESULT_OK, null);
        // A RESULT_OK result starts the quality check under a ProgressDialog, and the scan is over
        // once that dialog closes.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof ProgressDialog);
        waitFor("quality check", () -> !checking.isShowing());
    }

    /** Fills every mandatory field with valid values, as the agent would. */
    private void fillAll(CustomerForm form) {
        fill(form, "nin", "12345678901");
        fill(form, "first_name", "Adaeze");
        fill(form, "surname", "Okafor");
        fill(form, "email_id", "ada@kyc.ng");
        pick(form, "gender", "Female");
        date(form, "date_of_birth", 1990, 3, 12);
        // Tapping nationality sets NIGERIA asynchronously, so the value is polled for instead of
        // typed.
        view(form, "nationality").performClick();
        waitFor("nationality", () -> text(form, "nationality").equals("NIGERIA"));
        pick(form, "residential_address_state", "LAGOS");
        pick(form, "residential_address_lga", "IKEJA");
        pick(form, "residential_address_city", "LAGOS");
        fill(form, "residential_address_street", "1 Marina");
        pick(form, "state_of_origin", "LAGOS");
    }

    private static View view(Activity a, String tag) {
        // Looks through the whole window by tag; returns null when no view has the tag.
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(Activity a, String tag) {
        // Fails with ClassCastException if the tagged view is not a TextView.
        return ((TextView) view(a, tag)).getText().toString();
    }

    private static String error(Activity a, String tag) {
        // getError() is null when the field has no error, which the helper passes on as null.
        CharSequence e = ((TextView) view(a, tag)).getError();
        return e == null ? null : e.toString();
    }

    /** Types into a field and leaves it. */
    private static void fill(Activity a, String tag, String value) {
        View v = view(a, tag);
        ((TextView) v).setText(value);
        // Calling the focus listener with false acts as leaving the field, which is when the form
        // validates it.
        v.getOnFocusChangeListener().onFocusChange(v, false);
        idle();
    }

    /** Taps a drop-down, waits for its list and chooses the value. */
    private static void pick(Activity a, String tag, String value) {
        AutoCompleteTextView v = (AutoCompleteTextView) view(a, tag);
        // The first tap loads the values; the poll waits until the wanted value is in the adapter.
        v.performClick();
        waitFor(tag + " values", () -> position(v, value) >= 0);
        // The popup may have closed while the values loaded, so a second tap reopens it before
        // selecting.
        if (!v.isPopupShowing()) v.performClick();
        v.setListSelection(position(v, value));
        v.performCompletion();
        idle();
        // The assertion catches a value the form cleared or replaced after the choice.
        assertEquals(value, v.getText().toString());
    }

    private static int position(AutoCompleteTextView v, String value) {
        // Linear scan that compares each item with equals, returning the first match or -1 when
        // the value is absent.
        for (int k = 0; k < v.getAdapter().getCount(); k++)
            if (value.equals(v.getAdapter().getItem(k))) return k;
        return -1;
    }

    /** Taps a date field, turns the picker to the date and confirms. */
    private static void date(Activity a, String tag, int year, int month, int day) {
        view(a, tag).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(d).getView()).updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the app's dialog with this message and taps one of its buttons. */
    private static void answer(String message, int button) {
        Dialog[] d = new Dialog[1];
        waitFor(message, () -> {
            // Only dialogs still showing whose error_msg text matches exactly are kept, and the
            // last such dialog found wins.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView msg = shown.findViewById(R.id.error_msg);
                if (shown.isShowing() && msg != null && message.equals(msg.getText().toString())) d[0] = shown;
            }
            return d[0] != null;
        });
        // The button is clicked on the dialog found, and idle() runs what the click posts.
        d[0].findViewById(button).performClick();
        idle();
    }

    private JSONObject account(String id) {
        try {
            // Reads the account by id from the server's accounts.json; a missing file or id
            // becomes an AssertionError, so the test fails with the cause.
            return new JSONObject(read(new File(web.server.dataDir(), "accounts.json"))).getJSONObject(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device's media store, as far as the camera hand-over uses it: one file per inserted picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds every inserted picture as a row of file path and id.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and grow with the row count, and each id gets its own cache-dir path,
            // camera<id>.jpg.
            int id = rows.getCount() + 1;
            rows.addRow(new Object[] {new File(getContext().getCacheDir(), "camera" + id + ".jpg").getAbsolutePath(), id});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            // If the Uri ends in digits only the row with that id is returned, otherwise every
            // row; matching compares the id as text.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext())
                if (!uri.getLastPathSegment().matches("\\d+") || rows.getString(1).equals(uri.getLastPathSegment()))
                    result.addRow(new Object[] {rows.getString(0), rows.getInt(1)});
            return result;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Writes a picture of the given size, as a camera or scanner does. */
    private static File jpeg(File file, int width, int height) throws Exception {
        // Creates the parent folders first, because scanner and job paths may not exist yet.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Writes a blank ARGB bitmap as JPEG at quality 90; only the size matters to the
            // tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
