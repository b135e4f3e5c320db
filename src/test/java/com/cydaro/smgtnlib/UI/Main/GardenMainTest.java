/*
 * Tests the teacher's GardenMain: four bottom tabs backed by ViewPager pages, rows that open
 * module screens, unread badges, notifications and sign-out. tab() clicks a tab and idles the main
 * looper so the pager settles, then finds the page by its title text rather than by child index.
 * started() takes the next started activity off the shadow's queue, so each click is followed by
 * exactly one check; otherwise later checks would read the wrong intent.
 */
package com.cydaro.smgtnlib.UI.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtn.teacher.ui.evaluatemessage.EvaluateMessage;
import com.cydaro.smgtn.teacher.ui.feedbackmessage.FeedbackMessage;
import com.cydaro.smgtn.teacher.ui.parentinghomework.ParentingHomework;
import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Announcement.Announcement;
import com.cydaro.smgtnlib.UI.Boot.Launcher;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.ClassmateCircle;
import com.cydaro.smgtnlib.UI.Login.SmartGardenLogin;
import com.cydaro.smgtnlib.UI.MyGarden.MyBaby;
import com.cydaro.smgtnlib.UI.MyGarden.MyFamily;
import com.cydaro.smgtnlib.UI.MyGarden.MyGardenContacts;
import com.cydaro.smgtnlib.UI.MyGarden.MyStudents;
import com.cydaro.smgtnlib.UI.MyGarden.PersonalInformation;
import com.cydaro.smgtnlib.UI.Notification.MessageNotification;
import com.cydaro.smgtnlib.UI.Record.ClockInOutRecord;
import com.cydaro.smgtnlib.UI.Settings.AboutUs;
import com.cydaro.smgtnlib.UI.Settings.GiveFeedback;
import com.cydaro.smgtnlib.UI.Settings.PasswordModifcation;
import com.cydaro.smgtnlib.UI.Settings.SystemSettings;
import com.cydaro.smgtnlib.UI.Settings.UseHelp;
import com.cydaro.smgtnlib.UI.SunShineGarden.Curriculum;
import com.cydaro.smgtnlib.UI.SunShineGarden.DeanMailbox;
import com.cydaro.smgtnlib.UI.SunShineGarden.GartenIntroduction;
import com.cydaro.smgtnlib.UI.SunShineGarden.Recipes;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GardenMainTest {
    /**
     * Parallel arrays: TABS[i] is the tab button whose page carries TITLES[i] as its title.
     */
    private static final int[] TABS = {R.id.layout_mail_list, R.id.layout_sunshine_area,
            R.id.layout_my_garden, R.id.layout_settings};
    private static final int[] TITLES = {R.string.main_mail_list, R.string.main_sunshine_area,
            R.string.main_my_garden, R.string.main_settings};
    private final Application app = RuntimeEnvironment.getApplication();
    private GardenMain main;

    @Before
    public void launch() throws Exception {
        main = Launcher.launchToMain("teacher");
    }

    /** Taps a tab and returns its page. */
    private ViewGroup tab(int i) {
        main.findViewById(TABS[i]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (((TextView) page.findViewById(R.id.title_text)).getText().toString().equals(main.getString(TITLES[i]))) {
                return (ViewGroup) page;
            }
        }
        // Fails the test when no pager child has the expected title.
        throw new AssertionError("no page " + i);
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyRowOpensItsModulesScreen() {
        // The screens each row should open on the first three tabs, in row order; each tab's
        // adapter must hold exactly that many rows.
        Class<?>[][] screens = {
                {ClockInOutRecord.class, EvaluateMessage.class, ParentingHomework.class, Announcement.class,
                        FeedbackMessage.class, ClassmateCircle.class},
                {GartenIntroduction.class, Curriculum.class, Recipes.class, DeanMailbox.class},
                {MyBaby.class, PersonalInformation.class, MyFamily.class, MyStudents.class, MyGardenContacts.class}};
        for (int i = 0; i < screens.length; i++) {
            ListView list = (ListView) tab(i).findViewById(R.id.main_list);
            assertEquals(screens[i].length, list.getAdapter().getCount());
            for (int row = 0; row < screens[i].length; row++) {
                // Clicks the row with the row index as both position and id.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                assertEquals(screens[i][row].getName(), started());
            }
        }
        // Tab 2 was the last one visited, so its icon should be the highlighted drawable.
        assertEquals(R.drawable.bottom_my_garden_highlight,
                shadowOf(((ImageView) main.findViewById(R.id.img_my_garden)).getDrawable()).getCreatedFromResId());

        // The settings page is not a list: row r is child r+1 of the page, and its last child is
        // sign-out, which the test below uses.
        Class<?>[] settings = {GiveFeedback.class, AboutUs.class, UseHelp.class, PasswordModifcation.class,
                SystemSettings.class};
        ViewGroup page = tab(3);
        for (int row = 0; row < settings.length; row++) {
            page.getChildAt(row + 1).performClick();
            assertEquals(settings[row].getName(), started());
        }
    }

    @Test
    public void badgesShowUnreadCountsAndANotificationOpensItsModule() throws Exception {
        // The mail-list badge should show evaluations 2 plus feedback 1, which is 3. The sunshine
        // badge shows the mail count of 4, and my-garden has no count, so its badge is gone. The
        // broadcast followed by an idle looper is what updates them.
        UnReadPushMsgCountPrefs.getInstance().setUnReadEvaluateCount(2);
        UnReadPushMsgCountPrefs.getInstance().setUnReadFeedbackCount(1);
        UnReadPushMsgCountPrefs.getInstance().setUnReadMailCount(4);
        app.sendBroadcast(new Intent(MessageNotification.ACTION_NEW_MESSAGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) main.findViewById(R.id.mail_list_new_message_count)).getText().toString());
        assertEquals("4", ((TextView) main.findViewById(R.id.sunshine_area_new_message_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.my_garden_new_message_count).getVisibility());
        ListView list = (ListView) tab(0).findViewById(R.id.main_list);
        // Row 1 of the first tab carries its own evaluation count of 2.
        TextView evaluations = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.new_message_count);
        assertEquals("2", evaluations.getText().toString());

        // Posts a MAIL notification aimed at DeanMailbox. Sending its content intent starts
        // GardenMain, and passing that intent to onNewIntent makes the main screen open
        // DeanMailbox.
        new MessageNotification().newMessage(app, DeanMailbox.class, Module.MAIL);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(GardenMain.class.getName(), tapped.getComponent().getClassName());
        main.onNewIntent(tapped);
        assertEquals(DeanMailbox.class.getName(), started());
    }

    @Test
    public void signOutReturnsToLogin() {
        ViewGroup page = tab(3);
        // The last child of the settings page signs out, after a confirmation dialog.
        page.getChildAt(page.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sign-out clears the token to the empty string, drops the auth value, cancels the
        // heartbeat alarm, finishes the main screen and starts login.
        assertEquals("", UserPrefs.getInstance().getToken());
        assertNull(HttpManager.getInstance().getAuth());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(main.isFinishing());
        assertEquals(SmartGardenLogin.class.getName(), started());
    }
}
