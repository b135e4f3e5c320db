/*
 * Tests the login screen reached through the later-run splash, with TestServer checking the
 * credentials. An empty form is refused with an alert dialog, while each server refusal is read
 * from the latest toast after Launcher.logIn submits. In every refused case no next activity may
 * start.
 */
package com.cydaro.smgtnlib.UI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Boot.Launcher;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartGardenLoginTest {
    private SmartGardenLogin login;

    @Before
    public void launch() throws Exception {
        TestServer.start();
        // With no saved token the splash starts login, and Launcher.next builds that started
        // activity.
        login = Launcher.next(Launcher.launchLater(null));
    }

    /**
     * Submits the credentials and returns the newest toast text, which is the screen's refusal
     * message.
     */
    private String refusal(String userName, String password) {
        Launcher.logIn(login, userName, password);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusesEmptyFieldsWrongPasswordWrongTypeAndLockedUsers() {
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals(login.getString(R.string.accountorpwd_null),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        assertEquals(login.getString(R.string.accountorpwd_error), refusal("teacher", "wrong"));
        // "parent" has the right password but a user type this client refuses, and "locked" is
        // refused for its status.
        assertEquals(login.getString(R.string.usertype_error), refusal("parent", "123456"));
        assertEquals(login.getString(R.string.userstatus_lockedr), refusal("locked", "123456"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheNoticeAndCallsTheHotline() {
        login.findViewById(R.id.forget_passwd).performClick();
        ForgetPassword notice = Launcher.next(login);
        assertEquals(login.getString(R.string.forget_password_title),
                ((TextView) notice.findViewById(R.id.title_text)).getText().toString());
        // The hotline entry starts an ACTION_CALL intent with the fixed number as its data.
        notice.findViewById(R.id.hotline_number).performClick();
        Intent call = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }
}
