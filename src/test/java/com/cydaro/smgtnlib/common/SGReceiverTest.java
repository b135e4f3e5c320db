/*
 * Drives the boot receiver and its heartbeat alarm under Robolectric against the local server.
 * bootAndBeat sends the boot broadcast, idles the main looper so the receiver runs, fires the
 * alarm it scheduled and idles again. One test shows that a heartbeat stores new feedback, raises
 * the unread counter and posts a notification. The other shows that a rejected token clears the
 * login, cancels the alarm and disables the receiver.
 */
package com.cydaro.smgtnlib.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cydaro.smgtnlib.dao.FeedbackDaoHelper;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import schoolserver.School;
import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SGReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The system's boot broadcast, then one firing of the alarm it scheduled. */
    private void bootAndBeat() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must run before the scheduled alarm
        // can be looked up.
        shadowOf(getMainLooper()).idle();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void heartbeatWithNewsStoresItemsRaisesTheCounterAndNotifies() throws Exception {
        TestServer.loginTeacher();
        SchoolServer server = TestServer.start();
        // Clears user 1001's poll record so the record the first beat writes can be awaited as
        // proof that the server saw a poll.
        server.school().table("messagePolls").removeIf(poll -> poll.get("userId").getAsString().equals("1001"));
        // The first beat only records the poll time; the feedback added afterwards is what the
        // second beat must report as new.
        bootAndBeat();
        TestServer.waitFor(() -> server.school().find("messagePolls", "userId", "1001") != null);

        Thread.sleep(1100); // the server's dates are to the second; news comes after the first poll
        JsonObject feedback = new JsonObject();
        // A fresh id from the server, so the stored row can be looked up by it below.
        long id = server.school().nextId();
        feedback.addProperty("feedbackId", id);
        feedback.addProperty("createDate", School.now());
        feedback.addProperty("feedbackText", "Tom has a cold today.");
        feedback.addProperty("kindergartenId", 1);
        feedback.addProperty("teacherId", 1001);
        feedback.addProperty("parentId", 3001);
        feedback.addProperty("parentName", "Li Hua");
        feedback.addProperty("isComment", 0);
        feedback.addProperty("feedbackStatCd", "ONLINE");
        server.school().table("feedbacks").add(feedback);
        // An entry that fails to parse is skipped; the rest are still stored.
        JsonObject unreadable = feedback.deepCopy();
        unreadable.addProperty("feedbackId", server.school().nextId());
        // A date that can't be parsed; even with it among the results, the counter must reach
        // exactly one.
        unreadable.addProperty("createDate", "soon");
        server.school().table("feedbacks").add(unreadable);
        try {
            bootAndBeat();
            // Exactly one unread feedback: the valid entry counts and the unreadable one does not.
            TestServer.waitFor(() -> UnReadPushMsgCountPrefs.getInstance().getUnReadFeedbackCount() == 1);
        } finally {
            // Removed even on timeout, so the server's feedback table keeps no broken row for
            // later tests.
            server.school().table("feedbacks").remove(unreadable);
        }
        assertEquals("Tom has a cold today.", new FeedbackDaoHelper("test").query(id).getFeedbackText());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0x00020000);
        assertEquals(" Teacher edition", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Parents' feedback 1 new messages",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notLoggedInStopsTheHeartbeat() throws Exception {
        TestServer.start();
        // A token the server doesn't know, so the heartbeat's request is answered as not logged
        // in.
        UserPrefs.getInstance().setToken("expired");
        bootAndBeat();
        // The app clears the token on that answer. The empty alarm list and the disabled receiver
        // then show that the heartbeat stopped and won't restart on the next boot.
        TestServer.waitFor(() -> UserPrefs.getInstance().getToken().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SGReceiver.class)));
    }
}
