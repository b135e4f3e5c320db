/*
 * Checks the whole update path against the local server. With the server's first versions row
 * raised to a newer version, the main screen offers an update. Accepting it returns a result that
 * makes the main screen start the download service, and the service saves the APK and posts a
 * finished notification. Robolectric only records started activities and services, so the test
 * drives each hand-off itself through shadows. The finally puts the version back so other tests
 * see the seeded row.
 */
package com.cydaro.smgtnlib.UI.Version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    @Test
    public void newerServerVersionLeadsToTheDownload() throws Exception {
        // Set before anything runs, so the app sees mounted external storage when it comes to the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestServer.loginTeacher();
        SchoolServer server = TestServer.start();
        JsonObject version = server.school().table("versions").get(0);
        // The row object is the server's own, so this edit is live for the next version check.
        version.addProperty("version", "1.1.0");
        try {
            GardenMain main = Robolectric.buildActivity(GardenMain.class).setup().get();
            TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(VersionUpdate.REQUEST_UPDATE_REMIND, offer.requestCode);

            VersionUpdate update = Robolectric.buildActivity(VersionUpdate.class, offer.intent).setup().get();
            assertEquals("A new version is available: v1.1.0",
                    ((TextView) update.findViewById(R.id.new_version_title)).getText().toString());
            update.onUpdateClick(null);
            // Robolectric doesn't pass results between activities itself, so the update screen's
            // result is delivered to the main screen here.
            shadowOf(main).receiveResult(offer.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());

            Intent download = shadowOf(main).getNextStartedService();
            // Runs the recorded service intent with no flags and start id 1.
            Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            TestServer.waitFor(() -> "Download finished, tap to install".equals(shadowOf(notifications)
                    .getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertEquals("Smart Garden Teacher edition", shadowOf(notifications).getNotification(0)
                    .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The APK is expected under the app's root directory with the row's fileName, byte for
            // byte equal to the server's file at apkPath.
            File apk = new File(SmGtnClientApplication.getRootDir(), version.get("fileName").getAsString());
            assertArrayEquals(Files.readAllBytes(server.school().file(version.get("apkPath").getAsString())),
                    Files.readAllBytes(apk.toPath()));
        } finally {
            version.addProperty("version", "1.0.0");
        }
    }
}
