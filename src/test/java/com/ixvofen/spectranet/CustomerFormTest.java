package com.ixvofen.spectranet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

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

@RunWith(RobolectricTestRunner.class)
public class CustomerFormTest {
    private KycServer server;

    @Before
    public void setUp() throws Exception {
        grantPermissions();
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as agent1 and walks Dashboard → NewForm → ValidateNIN to the form's start intent. */
    private Intent formIntent() {
        Activity reg = start(Registration.class, null).get();
        pointAt(server);
        type(reg, R.id.et_userName, "agent1");
        type(reg, R.id.et_mobilenumber, "08031110001");
        type(reg, R.id.et_emailid, "agent1@kyc.local");
        type(reg, R.id.et_street, "1 Marina");
        type(reg, R.id.et_city, "Lagos");
        click(reg, R.id.btn_register);
        Intent[] next = new Intent[1];
        waitFor("login", () -> (next[0] = nextStarted(reg)) != null);
        Activity login = Robolectric.buildActivity(Login.class, next[0]).setup().get();
        type(login, R.id.et_username, "agent1");
        type(login, R.id.et_password, "Agent@123");
        click(login, R.id.btn_login);
        waitFor("dashboard", () -> (next[0] = nextStarted(login)) != null);
        System.out.println("LOGIN -> " + next[0]);
        MessengerService svc = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MessengerService.class), svc.onBind(null));
        Activity dash = Robolectric.buildActivity(Dashboard.class, next[0]).setup().get();
        idle();
        GridView grid = dash.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        idle();
        Intent nf = nextStarted(dash);
        System.out.println("DASH -> " + nf);
        Activity newForm = Robolectric.buildActivity(NewForm.class, nf).setup().get();
        ListView lv = newForm.findViewById(R.id.lv_newform);
        waitFor("jobs", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        shadowLayout(lv);
        lv.getChildAt(0).performClick();
        waitFor("nin screen", () -> (next[0] = nextStarted(newForm)) != null);
        System.out.println("NEWFORM -> " + next[0]);
        Activity nin = Robolectric.buildActivity(ValidateNIN.class, next[0]).setup().get();
        type(nin, R.id.et_nin, "12345678901");
        click(nin, R.id.btn_submit);
        waitFor("form", () -> (next[0] = nextStarted(nin)) != null);
        System.out.println("NIN -> " + next[0] + " " + next[0].getExtras());
        return next[0];
    }

    private static void shadowLayout(ListView lv) {
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 3000);
    }

    @Test
    public void explore() {
        Intent i = formIntent();
        CustomerForm form = Robolectric.buildActivity(CustomerForm.class, i).setup().get();
        idle();
        System.out.println("FORM ok");
    }
}
