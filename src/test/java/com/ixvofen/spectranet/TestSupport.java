package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvofen.spectranet.location.LocationService;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.DBHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.KycServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: the web-service stand-in on a free port, the app pointed at it through its
 * own Settings screen, the permission prompt answered as a user would, and waiting for work that
 * the app hands to background threads (AsyncTask results arrive on the paused main looper).
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Per test: permissions granted and the stand-in started before; after, the stand-in stopped and
     * the upload/status workers of any MessengerService ended (only a destroyed service stops them,
     * and a worker left running would act on the next test's data).
     */
    public static final class Server extends ExternalResource {
        public KycServer server;

        @Override
        protected void before() throws Exception {
            grantPermissions();
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!t.getClass().getName().matches(".*\\.Worker(Status)?ThreadUnicap")) continue;
                try {
                    java.lang.reflect.Field manager = t.getClass().getDeclaredField("unicapJobManager");
                    manager.setAccessible(true);
                    Object m = manager.get(t);
                    java.lang.reflect.Field stop = m.getClass().getDeclaredField("bStopRunning");
                    stop.setAccessible(true);
                    stop.setBoolean(m, true);
                    t.interrupt();
                    t.join(5000);
                } catch (ReflectiveOperationException | InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user answering the prompt. */
    public static void grantPermissions() throws Exception {
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts the stand-in on a free port with a fresh data folder. */
    public static KycServer startServer() throws Exception {
        File dir = Files.createTempDirectory("kycdata").toFile();
        return KycServer.start(0, dir);
    }

    /** Points the app at the stand-in the way a user does: Settings, protocol/address/port, Save. */
    public static void pointAt(KycServer server) {
        fillServer(openSettings(), server);
    }

    /** The Settings screen as the menu opens it. */
    public static Settings openSettings() {
        return start(Settings.class, new Intent().putExtra("Form", "2")).get();
    }

    /** Types the stand-in's protocol, address and port into a Settings screen and taps Save. */
    public static void fillServer(Activity settings, KycServer server) {
        type(settings, R.id.et_onboard_url, "http");
        type(settings, R.id.et_unipack_url, "127.0.0.1");
        type(settings, R.id.et_port, String.valueOf(server.port()));
        click(settings, R.id.btn_submit);
    }

    /** Points the app at the stand-in, then registers the device as agent1 on the launcher screen. */
    public static void register(Activity registration, KycServer server) {
        pointAt(server);
        type(registration, R.id.et_userName, "agent1");
        type(registration, R.id.et_mobilenumber, "08031110001");
        type(registration, R.id.et_emailid, "agent1@kyc.local");
        type(registration, R.id.et_street, "1 Allen Avenue");
        type(registration, R.id.et_city, "Ikeja");
        click(registration, R.id.btn_register);
    }

    /** Types the credentials on the Login screen, taps Login and returns the activity it started. */
    public static Intent logIn(Activity login, String user, String password) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return nextActivity(login, "screen after login");
    }

    /** Robolectric binds no real service: hands the bind the app's own MessengerService binder. */
    public static void bindMessengerService() {
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MessengerService.class),
                Robolectric.buildService(MessengerService.class).create().get().onBind(null));
    }

    /** Starts the Dashboard Login opened; waits for its template, property map and service start. */
    public static Dashboard startDashboard(Intent fromLogin) {
        Dashboard dash = (Dashboard) startActivity(fromLogin);
        waitFor("template and property map", () -> !settings().getAppSetting("FINGER_PRINTS_CONFIG_SPECTRA").isEmpty()
                && !settings().getAppSetting("THREAD_TIME_JOB_UPLOAD").isEmpty()
                && shadowOf(app()).peekNextStartedService() != null);
        return dash;
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent extras) {
        Intent intent = new Intent(app(), cls);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view is not clickable", v.performClick());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads get to run meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000; // generous for a slow two-core machine; only a failing wait takes this long
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts (permission prompts, which name no component, are passed over). */
    public static Intent nextActivity(Activity from, String what) {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Waits for the app to start the given screen (earlier starts are passed over). */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /** Builds and sets up the activity the intent names, as Android would start it. */
    public static Activity startActivity(Intent intent) {
        try {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and starts it. */
    public static Activity startNext(Activity from, String what) {
        return startActivity(nextActivity(from, what));
    }

    /** The text of a view of the latest dialog (the app's alerts use error_msg). */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** Waits for the latest dialog to show the view and taps it. */
    public static void clickInDialog(int id) {
        waitFor("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        idle();
    }

    /** The text of the latest toast (the app's toasts show it in textView1), or "". */
    public static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.textView1)).getText().toString();
    }

    /** The app's stored settings. */
    public static AppSettings settings() {
        return new AppSettings(app());
    }

    /** An app string resource. */
    public static String getString(int id) {
        return app().getString(id);
    }

    /** A file on external storage, its folder made. */
    public static File external(String path) {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A file's content as text. */
    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * A job as CustomerForm.saveDataToDB leaves it: images/INSTANCE_ID/Data.xml with the given property
     * name/value pairs and a photo, and a JOB_TABLE row of the signed-in user; returns what SaveJob answered.
     */
    public static boolean saveJob(HashMap<String, String> job, String status, String message, String... props) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><IndexTemplate>");
        for (int i = 0; i < props.length; i += 2)
            xml.append("<Properties><PropertyName>").append(props[i]).append("</PropertyName><PropertyValue>")
                    .append(props[i + 1]).append("</PropertyValue></Properties>");
        String dir = "KYC_Onboard/images/" + job.get("INSTANCE_ID") + "/";
        Files.write(external(dir + "Data.xml").toPath(), xml.append("</IndexTemplate>").toString().getBytes());
        Files.write(external(dir + "photo.jpeg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return new DBHandler(app()).SaveJob(job, status, settings().getAppSetting("userName"), "1",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()), "0", message, "INIT", "" + System.currentTimeMillis());
    }

    /** Gives the device a GPS fix, for the location the customer form asks for as it opens. */
    public static void gpsFix() {
        LocationManager lm = app().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.45);
        fix.setLongitude(3.39);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the LocationService the form started and waits for the licence refusal that follows the fix. */
    public static void awaitLicenceRefusal() {
        Intent[] location = new Intent[1];
        waitFor("location service", () -> (location[0] = shadowOf(app()).getNextStartedService()) != null
                && location[0].getComponent().getClassName().equals(LocationService.class.getName()));
        Robolectric.buildService(LocationService.class, location[0]).create().startCommand(0, 1);
        waitFor("licence answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage().toString().equals(getString(R.string.msg_licenses_not_obtained)));
    }
}
