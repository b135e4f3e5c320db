/*
 * Drives the app's entry flow under Robolectric, with TestServer started first. On a first run the
 * splash shows a four-page guide, and the start button on its last page leads to SmartGardenLogin;
 * a successful login then leads to GardenMain. Launcher helpers build each activity from the one
 * before it, so each test walks the screens in the order the app opens them. The results are read
 * from shared singletons: UserPrefs for the token, HttpManager for the auth value and the shadowed
 * AlarmManager for the heartbeat.
 */
package com.cydaro.smgtnlib.UI.Boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Login.SmartGardenLogin;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.dao.UserInfoDaoHelper;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SmartGardenBootShowTest {

    /**
     * Looks up the shadow of the application's AlarmManager on every call, so each check sees the
     * alarms scheduled at that moment.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void firstRunGuideLeadsToLoginAndTheMainScreen() {
        TestServer.start();
        SmartGardenBootShow boot = Launcher.launch();
        ViewPager guide = (ViewPager) boot.findViewById(R.id.smart_garden_show_viewpager);
        assertEquals(4, guide.getAdapter().getCount());
        // Moves to the last of the four pages and idles the main looper so the page change settles
        // before the start button on that page is clicked.
        guide.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        boot.findViewById(R.id.boot_show_Btn_start).performClick();

        SmartGardenLogin login = Launcher.next(boot);
        // Launcher.logIn fills in and submits the form and returns the login activity; a result
        // code of 1 on its shadow is what a successful login sets here.
        assertEquals(1, shadowOf(Launcher.logIn(login, "teacher", "123456")).getResultCode());
        assertNull(UserPrefs.getInstance().getPassword()); // no password is kept
        GardenMain main = Launcher.next(login);

        // The main screen hands the new token on, starts the heartbeat and fills the teacher's
        // classes and students (the request needs the token).
        assertEquals(UserPrefs.getInstance().getToken(), HttpManager.getInstance().getAuth());
        // A pending alarm shows that opening the main screen scheduled the heartbeat.
        assertNotNull(alarms().peekNextScheduledAlarm());
        // The students are stored asynchronously, so this polls until all four are present; the
        // class table is read only after that wait.
        TestServer.waitFor(() -> new StudentDaoHelper("test").queryAll().size() == 4);
        assertEquals(2, new ClassDaoHelper("test").queryAll().size());
    }

    @Test
    public void laterRunGoesToLoginWithoutTokenAndWithOneRefreshesAndOpensMain() throws Exception {
        TestServer.start();
        // Passing null starts the splash as a later run with no saved token: its pager holds one
        // page, not four, and it starts SmartGardenLogin directly.
        Activity splash = Launcher.launchLater(null);
        assertEquals(1, ((ViewPager) splash.findViewById(R.id.smart_garden_show_viewpager)).getAdapter().getCount());
        assertEquals(SmartGardenLogin.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A principal: the teacher client admits the kindergarten's account.
        GardenMain main = Launcher.launchToMain("principal");
        assertEquals(UserType.KINDERGARTEN, SmGtnClientApplication.getUserType());
        // Waits until the user info record with id 1010 has been stored locally.
        TestServer.waitFor(() -> new UserInfoDaoHelper("test").query(1010) != null);

        // The heartbeat still fires its poll under the principal's user type: with a stale token
        // the server's "not logged in" stops it.
        UserPrefs.getInstance().setToken("stale");
        // Firing the scheduled alarm by hand runs one poll, which carries the stale token set just
        // above.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The token becomes the empty string once the server refuses the stale one, and only after
        // that is no alarm expected to remain.
        TestServer.waitFor(() -> "".equals(UserPrefs.getInstance().getToken()));
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
