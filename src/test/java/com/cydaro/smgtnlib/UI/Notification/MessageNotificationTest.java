/*
 * Posts two message notifications with different settings and checks each one's sound and the
 * activity it opens. The sound follows the settings at the time newMessage is called, so changing
 * a preference between the calls gives each notification its own sound.
 */
package com.cydaro.smgtnlib.UI.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.cydaro.smgtn.teacher.ui.feedbackmessage.FeedbackMessage;
import com.cydaro.smgtnlib.UI.Announcement.Announcement;
import com.cydaro.smgtnlib.data.ShP.SettingsPrefs;
import com.cydaro.smgtnlib.network.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    /**
     * Reads the "go_activity" extra from the intent saved in the notification's content
     * PendingIntent; it is the activity class that tapping the notification opens.
     */
    private static Object target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("go_activity");
    }

    @Test
    public void eachNotificationOpensItsOwnModuleAndSoundsPerTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        String bell = "content://media/internal/audio/media/7";
        // Set before the first notification, so the feedback message carries this ringtone.
        SettingsPrefs.getInstance().setRingtoneUri(bell);
        new MessageNotification().newMessage(app, FeedbackMessage.class, Module.FEEDBACK);
        // The reminder is turned off only after the feedback notification, so only the notice
        // comes out silent.
        SettingsPrefs.getInstance().setNewMessageReminder(false);
        new MessageNotification().newMessage(app, Announcement.class, Module.NOTICE);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each module's notification is fetched under the id it was posted with, so both exist
        // side by side instead of one replacing the other.
        Notification feedback = shadowOf(manager).getNotification(0x00020000);
        Notification notice = shadowOf(manager).getNotification(0x00100000);
        assertEquals(Uri.parse(bell), feedback.sound);
        assertNull(notice.sound);
        assertEquals(FeedbackMessage.class, target(feedback));
        assertEquals(Announcement.class, target(notice));
    }
}
