/*
 * Covers the settings screens: system settings with a ringtone chosen through SelectRingTone, a
 * password change and its effect on the session token, sending feedback, and the about page.
 * Changes are checked in two ways: by reopening a screen so it reads stored preferences, and by
 * reading the server's stored records or sending a request directly with TestServer.
 */
package com.cydaro.smgtnlib.UI.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Boot.Launcher;
import com.cydaro.smgtnlib.data.ShP.SettingsPrefs;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same ringtone uri, registered with the media player below and expected back from
     * preferences.
     */
    private static final Uri BELL = Uri.parse("content://media/internal/audio/media/7");

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, which fires the field's text watchers the same way typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void settingSurvivesReopeningAndPickedRingtoneIsStored() {
        Launcher.device();
        // Registers media info for the ringtone uri, a 100 ms duration and no preparation delay,
        // so ShadowMediaPlayer can prepare and play it when the screen previews it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), BELL),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        SystemSettings settings = open(SystemSettings.class);
        assertEquals("Follow the system", text(settings, R.id.current_ringtone));
        // Toggled once here and expected checked after reopening, which shows the choice is
        // stored.
        settings.findViewById(R.id.prevent_disturb_checkbox).performClick();

        settings.findViewById(R.id.select_ringtone_button).performClick();
        // Pops the ringtone picker's launch so its result can be delivered back to this request.
        ShadowActivity.IntentForResult pickIntent = shadowOf(settings).getNextStartedActivityForResult();
        SelectRingTone pick = Robolectric.buildActivity(SelectRingTone.class, pickIntent.intent).setup().get();
        // Position 1 is the preinstalled entry labeled "Bell", which maps to the registered uri.
        shadowOf((ListView) pick.findViewById(R.id.preinstall_ringtone_list)).performItemClick(1);
        pick.onConfirmClick(null);
        // Delivered as RESULT_OK with the picker's own result intent, after which the label
        // updates at once.
        shadowOf(settings).receiveResult(pickIntent.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("Bell", text(settings, R.id.current_ringtone));

        SystemSettings reopened = open(SystemSettings.class);
        assertTrue(((CheckBox) reopened.findViewById(R.id.prevent_disturb_checkbox)).isChecked());
        // Never touched in this test, so it checks the reminder defaults to on.
        assertTrue(((CheckBox) reopened.findViewById(R.id.new_comment_reminder_checkbox)).isChecked());
        assertEquals("Bell", text(reopened, R.id.current_ringtone));
        assertEquals(BELL.toString(), SettingsPrefs.getInstance().getRingtoneUri());
    }

    @Test
    public void passwordChangeIssuesTheTokenTheNextRequestUsesAndRetiresTheOldPassword() throws Exception {
        // Login returns the session token, kept to show that the change replaces it.
        String oldToken = TestServer.loginTeacher();
        try {
            PasswordModifcation screen = open(PasswordModifcation.class);
            type(screen, R.id.old_password_input, "123456");
            type(screen, R.id.new_password_input, "654321");
            type(screen, R.id.confirm_password_input, "654321");
            screen.onSaveClick(null);
            // The screen finishes only after the server accepts the change.
            TestServer.waitFor(screen::isFinishing);
            assertEquals("The password was changed", ShadowToast.getTextOfLatestToast());
            String newToken = UserPrefs.getInstance().getToken();
            assertNotEquals(oldToken, newToken);
            assertNull(UserPrefs.getInstance().getPassword()); // no password is kept

            SGHttpCommonPacket next = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null);
            // Sent with the token now in use, the request is answered with 200.
            assertTrue(TestServer.send(next));
            assertEquals(200, next.getResultCode());
            HttpManager.getInstance().setAuth(oldToken);
            assertTrue(TestServer.send(next));
            // Under the old token the same request is answered with 205 instead of 200, so the
            // earlier token is retired.
            assertEquals(205, next.getResultCode());

            // The old password no longer logs in (TestServer.login fails its own assertion), while
            // the new one does.
            assertThrows(AssertionError.class, () -> TestServer.login("teacher", "123456"));
            TestServer.login("teacher", "654321");
        } finally {
            // Runs even when an assertion fails, so the teacher record does not keep the
            // passwordHash this test's change left on it.
            TestServer.start().school().find("users", "userName", "teacher").remove("passwordHash");
        }
    }

    @Test
    public void passwordChangeRefusesUnequalNewPasswordsAndAWrongOldOne() throws Exception {
        String token = TestServer.loginTeacher();
        PasswordModifcation screen = open(PasswordModifcation.class);
        type(screen, R.id.old_password_input, "wrong");
        type(screen, R.id.new_password_input, "654321");
        type(screen, R.id.confirm_password_input, "654320");
        screen.onSaveClick(null);
        // The mismatch toast shows even with a wrong old password, so the two new entries are
        // compared before anything else is checked.
        assertEquals("The two new passwords differ", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.confirm_password_input, "654321");
        screen.onSaveClick(null);
        // Once the new entries match, the wrong old password is refused by the server, and the
        // failure toast follows its reply.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Changing the password failed"));
        assertFalse(screen.isFinishing());
        // After a refusal the screen stays open and the session token is unchanged.
        assertEquals(token, UserPrefs.getInstance().getToken());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackIsNot() throws Exception {
        TestServer.loginTeacher();
        GiveFeedback screen = open(GiveFeedback.class);
        screen.onSendClick(null);
        // An empty text shows a prompt, and the screen stays open.
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.feedback_content, "Please add a dark theme");
        screen.onSendClick(null);
        TestServer.waitFor(screen::isFinishing);
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = TestServer.start().school().table("systemFeedbacks");
        // The last stored feedback is compared, so the server's table is expected to append new
        // entries.
        assertEquals("Please add a dark theme", sent.get(sent.size() - 1).get("feedbackText").getAsString());
    }

    @Test
    public void aboutUsShowsTheVersion() {
        assertEquals("Version 1.0.0", text(open(AboutUs.class), R.id.version_text));
    }
}
