/*
 * Exercises the launcher's first screens under Robolectric: device registration, the server
 * settings form, online and offline login, forgot password and change password. Tests get a Login
 * screen from registeredLogin(), which registers against the Server rule's server, or from
 * newLogin() once registration has been done. Stopping the rule's server switches the screens to
 * their offline or server-error paths. Values read back through settings() show what each step
 * stored.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register the device, set the server, log in online and offline, forgot and change password. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    @Rule
    public final Server web = new Server();

    @Test
    public void registrationNeedsEveryFieldThenOpensLogin() throws Exception {
        Activity reg = startRegistration();
        // Saving from registration opens settings with Form "1"; fillServer points the app at the
        // rule's server.
        click(reg, R.id.text_save);
        Activity settings = startNext(reg, "settings");
        assertEquals("1", settings.getIntent().getStringExtra("Form"));
        fillServer(settings, web.server);
        type(reg, R.id.et_userName, "nobody");
        click(reg, R.id.btn_register);
        // Only the username is filled, so registering is refused with "is required".
        assertEquals("is required", dialogText(R.id.tv_alertMessage));
        type(reg, R.id.et_mobilenumber, "08031110001");
        type(reg, R.id.et_emailid, "agent1@kyc.local");
        type(reg, R.id.et_street, "1 Allen Avenue");
        type(reg, R.id.et_city, "Ikeja");
        click(reg, R.id.btn_register);
        // With every field filled but an unknown user, the server refuses and REGISTERED stays
        // false.
        waitFor("refusal", () -> "User nobody is not known to the service".equals(dialogText(R.id.tv_alertMessage)));
        assertEquals("false", settings().getAppSetting("REGISTERED"));
        type(reg, R.id.et_userName, "agent1");
        // A stopped server gives txt_error_server; a new one is started and pointed at before the
        // retry, which opens Login and sets REGISTERED to true.
        web.server.stop();
        click(reg, R.id.btn_register);
        waitFor("server error", () -> getString(R.string.txt_error_server).equals(dialogText(R.id.tv_alertMessage)));
        web.server = startServer();
        pointAt(web.server);
        click(reg, R.id.btn_register);
        assertEquals(Login.class.getName(), nextActivity(reg, "login screen").getComponent().getClassName());
        assertEquals("true", settings().getAppSetting("REGISTERED"));
    }

    @Test
    public void settingsFromLoginStoreServerUrls() {
        Activity login = registeredLogin();
        click(login, R.id.tv_setting);
        Activity settings = startNext(login, "settings");
        // An empty unipack URL keeps settings open.
        type(settings, R.id.et_unipack_url, "");
        click(settings, R.id.btn_submit);
        assertFalse(settings.isFinishing());
        type(settings, R.id.et_onboard_url, "http");
        type(settings, R.id.et_unipack_url, "127.0.0.1");
        type(settings, R.id.et_port, "8123");
        click(settings, R.id.btn_submit);
        assertTrue(settings.isFinishing());
        assertEquals("http://127.0.0.1:8123/Uniserve-WebV4", settings().getAppSetting("SettingURL"));
        assertEquals("http://127.0.0.1:8123/ONB_Spectranet", settings().getAppSetting("OnboardURL"));
    }

    @Test
    public void onlineLoginStoresUserAndOpensDashboard() {
        assertEquals(Dashboard.class.getName(), logIn(registeredLogin(), "agent1", "Agent@123").getComponent().getClassName());
        // An online login stores the user id 1001 and marks login_type as online.
        assertEquals("1001", settings().getAppSetting("UserId"));
        assertEquals("online", settings().getAppSetting("login_type"));
    }

    @Test
    public void loginRefusalStaleSessionPasswordChangeAndFirstLogin() {
        Activity login = registeredLogin();
        type(login, R.id.et_username, "agent1");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password is refused with the server's message, and the retry with the right one
        // still succeeds.
        waitFor("refusal", () -> "Invalid Username or Password".equals(dialogText(R.id.tv_alertMessage)));
        logIn(login, "agent1", "Agent@123");
        // The session is still open on the server: Login logs it out and logs in again.
        assertEquals(Dashboard.class.getName(), logIn(newLogin(), "agent1", "Agent@123").getComponent().getClassName());
        // agent2 is sent to ChangePassword, and its name is stored as userName.
        assertEquals(ChangePassword.class.getName(), logIn(newLogin(), "agent2", "Agent@456").getComponent().getClassName());
        assertEquals("agent2", settings().getAppSetting("userName"));
        // A first login opens the same screen (it holds the profile's security-question fields).
        assertEquals(ChangePassword.class.getName(), logIn(newLogin(), "agent3", "Agent@321").getComponent().getClassName());
    }

    @Test
    public void offlineLoginChecksSavedPasswordUpToFiftyTimes() {
        // One online login stores the password for offline use before the server is stopped.
        logIn(registeredLogin(), "agent1", "Agent@123");
        web.server.stop();
        Activity login = newLogin();
        type(login, R.id.et_password, "Wrong@123");
        click(login, R.id.btn_login);
        clickInDialog(R.id.btn_ok);
        assertEquals("Invalid user name or password", toastText());
        // After the offline prompt, a wrong password only gives a toast and starts nothing.
        assertNull(nextStarted(login));
        // Setting the offline counter to 49 lets exactly one more offline login succeed; the next
        // one is refused with the expiry message.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("n_oflineCount", 49).commit();
        type(login, R.id.et_password, "Agent@123");
        click(login, R.id.btn_login);
        clickInDialog(R.id.btn_ok);
        assertEquals(Dashboard.class.getName(), nextActivity(login, "offline dashboard").getComponent().getClassName());
        assertEquals("offline", settings().getAppSetting("login_type"));
        login = newLogin();
        type(login, R.id.et_password, "Agent@123");
        click(login, R.id.btn_login);
        waitFor("cap", () -> "The offline login period has expired. Please log in online.".equals(dialogText(R.id.error_msg)));
    }

    @Test
    public void forgotPasswordAnswersHintAndResetsPassword() {
        Activity login = registeredLogin();
        type(login, R.id.et_username, "agent1");
        click(login, R.id.tv_forgot);
        Activity forgot = startNext(login, "forgot password");
        TextView question = forgot.findViewById(R.id.et_forgotpassword_HintQuestion);
        // The hint question comes from the server, so the test waits for it before answering.
        waitFor("hint question", () -> question.getText().toString().equals("What is the name of your first school?"));
        type(forgot, R.id.et_forgotpassword_HintAnswer, "Unity Primary");
        click(forgot, R.id.btn_submit);
        waitFor("reset", forgot::isFinishing);
        // The regex cuts the new password from the toast, e.g. "Password reset to Abc@12. Log in"
        // yields Abc@12; logging in with it leads to ChangePassword.
        String newPassword = toastText().replaceAll(".*reset to (\\S+)\\..*", "$1");
        assertEquals(ChangePassword.class.getName(), logIn(newLogin(), "agent1", newPassword).getComponent().getClassName());
        // With the server stopped, opening forgot password shows txt_error_server.
        web.server.stop();
        login = newLogin();
        type(login, R.id.et_username, "agent1");
        click(login, R.id.tv_forgot);
        startNext(login, "forgot password");
        waitFor("server error", () -> getString(R.string.txt_error_server).equals(dialogText(R.id.tv_alertMessage)));
    }

    @Test
    public void changePasswordTakesEffect() {
        Activity change = startActivity(logIn(registeredLogin(), "agent2", "Agent@456"));
        type(change, R.id.et_oldpswd, "Agent@456");
        type(change, R.id.et_newpswd, "Agent@789");
        // A confirmation differing only in case is refused with alert_emsg5; the matching one
        // returns to Login, where the old password is now refused.
        type(change, R.id.et_confrmpswd, "agent@789");
        click(change, R.id.btn_submit);
        assertEquals(getString(R.string.alert_emsg5), dialogText(R.id.error_msg));
        type(change, R.id.et_confrmpswd, "Agent@789");
        click(change, R.id.btn_submit);
        Activity login = startNext(change, "login screen");
        type(login, R.id.et_username, "agent2");
        type(login, R.id.et_password, "Agent@456");
        click(login, R.id.btn_login);
        waitFor("refusal", () -> "Invalid Username or Password".equals(dialogText(R.id.tv_alertMessage)));
        assertEquals(Dashboard.class.getName(), logIn(login, "agent2", "Agent@789").getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the device through the launcher screen and returns the Login screen it opens. */
    private Activity registeredLogin() {
        Activity reg = startRegistration();
        register(reg, web.server);
        return startNext(reg, "login screen");
    }

    /** Starts the launcher screen; with its permissions granted it asks for none. */
    private static Activity startRegistration() {
        Activity reg = start(Registration.class, null).get();
        assertNull(shadowOf(reg).getLastRequestedPermission());
        return reg;
    }

    private static Activity newLogin() {
        // Starts Login directly without registering, so callers use it only after a registration
        // earlier in the same test.
        return start(Login.class, null).get();
    }
}
