/*
 * Test-side helpers that do what a device and its launcher would do for the app. device sets the
 * clock and registers a media provider. launch builds the launcher intent, and start turns any
 * intent into a set-up activity by its component class name. launchLater and launchToMain first
 * write the preferences a past run leaves and can log a user in. next and logIn follow an intent
 * one screen started into the screen it names, and logIn also passes that screen's result back.
 */
package com.cydaro.smgtnlib.UI.Boot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Login.SmartGardenLogin;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.TestServer;
import com.cydaro.smgtnlib.util.AndroidUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Test helper: does the host's part, starting the app and the screens it asks for. */
public final class Launcher {
    private Launcher() {
    }

    /**
     * The device's part: its clock shows the real time (Robolectric's starts at 1970-01-01 00:00),
     * and it has a media store (MediaProvider).
     */
    public static void device() {
        // Copies the host's current time into the emulated clock, so time-based code sees the real
        // time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Registers the provider under the media store authority, so queries to media URIs reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, holding one notification ringtone, "Bell". It also answers the scan
     * that Android runs on a camera request's output file for an app that targets SDK 29 or lower;
     * here the file keeps its file URI.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection; any URI outside the internal media tree gets
            // an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith("content://media/internal/")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The _id column gets a fixed long id, and every other column gets the text
                    // Bell.
                    row[i] = projection[i].equals("_id") ? (Object) 7L : "Bell";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** The scan of a file, its path in arg, answers with its URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the file URI of the path in arg and ignores method and extras.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same audio type.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the manifest's launcher activity as the home screen does. */
    public static <T extends Activity> T launch() {
        // Device setup runs on every launch, so each launch re-syncs the clock.
        device();
        Context app = RuntimeEnvironment.getApplication();
        // The intent names the activity that the manifest marks as the launcher.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A later run: the guide was seen for this version; with a user name, that user has logged in. */
    public static <T extends Activity> T launchLater(String userName) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before the launch reads them.
        app.getSharedPreferences("boot_show", Context.MODE_PRIVATE).edit().putBoolean("firstboot", false)
                .putString("version", AndroidUtils.getVersion(app)).commit();
        if (userName != null) {
            // Logs in against the test server with a fixed password.
            TestServer.login(userName, "123456");
            // A new process: only the stored account remains.
            HttpManager.getInstance().setAuth(null);
        }
        return launch();
    }

    /** A later run with a token, followed to the main screen. */
    public static <T extends Activity> T launchToMain(String userName) throws Exception {
        Activity splash = launchLater(userName);
        // Waits until the splash screen has started its next activity, then starts that activity.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // Resolves the activity class from the intent's component; a missing class fails the
            // test as an AssertionError.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible.
            return (T) Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity also consumes the intent, unlike peekNextStartedActivity in
        // launchToMain.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Types the account into the login screen, taps log in, runs the progress screen to its end
     * and hands its result back to the login screen; returns the progress screen.
     */
    public static Activity logIn(SmartGardenLogin login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_user_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        // The click must have started the progress screen; its intent is taken here and run.
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity loading = start(request);
        // The progress screen finishes when it is done; its result code and intent are then
        // delivered to the login screen as an activity result.
        TestServer.waitFor(loading::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(loading).getResultCode(),
                shadowOf(loading).getResultIntent());
        return loading;
    }
}
