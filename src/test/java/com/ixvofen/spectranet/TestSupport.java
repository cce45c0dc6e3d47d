package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
     * the upload/status workers of any MessengerService ended (the app never stops them, and a
     * worker left running would act on the next test's data).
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
        Activity settings = start(Settings.class, new Intent().putExtra("Form", "2")).get();
        type(settings, R.id.et_onboard_url, "http");
        type(settings, R.id.et_unipack_url, "127.0.0.1");
        type(settings, R.id.et_port, String.valueOf(server.port()));
        click(settings, R.id.btn_submit);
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
        long end = System.currentTimeMillis() + 20000;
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

    /** The text of a view of the latest dialog (the app's alerts use error_msg). */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }
}
