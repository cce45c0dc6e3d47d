package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;

import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.TemplateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.KycServer;

import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (issue 4): reached through Registration and Login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private KycServer server;

    @Before
    public void setUp() throws Exception {
        grantPermissions();
        server = startServer();
        // Robolectric binds no real service: hand the bind the service's own binder.
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MessengerService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void entersDashboardOnlineAndOpensItsScreens() {
        Dashboard dash = login();
        assertNotNull(TemplateManager.getNameFormFields("Spectranet").get("first_name"));
        assertEquals("[\"RT\",\"LT\"]", settings().getAppSetting("FINGER_PRINTS_CONFIG_SPECTRA"));
        assertEquals(MessengerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        tap(dash, R.id.gridview, 3);
        assertEquals(Logs.class.getName(), nextStarted(dash).getComponent().getClassName());
        shadowOf(dash).clickMenuItem(android.R.id.home);
        tap(dash, R.id.list1, 4);
        assertEquals(CustomReport.class.getName(), nextStarted(dash).getComponent().getClassName());
    }

    @Test
    public void logsOutWithBackAndLogsInAgain() {
        Dashboard dash = login();
        dash.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals(getString(R.string.common_alert_logout), dialogText(R.id.error_msg));
        clickDialog(R.id.btn_ok);
        waitFor("dashboard closed", dash::isFinishing);
        login();
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the device once (as a user does on the launcher), then logs in as agent1. */
    private Dashboard login() {
        Activity first = start(Registration.class, null).get();
        if (!settings().getAppSetting("REGISTERED").equals("true")) {
            pointAt(server);
            type(first, R.id.et_userName, "agent1");
            type(first, R.id.et_mobilenumber, "08031110001");
            type(first, R.id.et_emailid, "agent1@kyc.local");
            type(first, R.id.et_street, "1 Allen Avenue");
            type(first, R.id.et_city, "Ikeja");
            click(first, R.id.btn_register);
        }
        Activity login = startNext(first, "login screen");
        type(login, R.id.et_username, "agent1");
        type(login, R.id.et_password, "Agent@123");
        click(login, R.id.btn_login);
        Dashboard dash = (Dashboard) startNext(login, "dashboard");
        waitFor("property map", () -> !settings().getAppSetting("THREAD_TIME_JOB_UPLOAD").isEmpty()
                && shadowOf(app()).peekNextStartedService() != null);
        return dash;
    }

    private static Activity startNext(Activity from, String what) {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
        idle();
        return a;
    }

    private static void tap(Activity a, int listId, int position) {
        AbsListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void clickDialog(int id) {
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick());
        idle();
    }

    private static AppSettings settings() {
        return new AppSettings(app());
    }

    private static String getString(int id) {
        return app().getString(id);
    }
}
