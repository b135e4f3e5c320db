/*
 * Tests the announcement list against the test server's notices table: the first page,
 * pull-to-refresh, load more, skipping an unparsable notice, and filtering by a date range picked
 * in the selector screen. logIn logs in before each test. Tests that add rows hold the school
 * object's lock while changing the shared table and remove the rows in finally, so the five seeded
 * notices are what the next test sees.
 */
package com.cydaro.smgtnlib.UI.Announcement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.DateAreaSelector.DateAreaSelector;
import com.cydaro.smgtnlib.data.Notice;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.School;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Before
    public void logIn() throws Exception {
        TestServer.loginTeacher();
    }

    /**
     * Reads the titles from the adapter inside the header wrapper, in list order.
     */
    static List<String> titles(ListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Notice) adapter.getItem(i)).getNoticeTitle());
        }
        return titles;
    }

    /**
     * nanoTime gives each added notice its own id within the run, and the title doubles as the
     * text.
     */
    private static JsonObject notice(String title, String createDate) {
        JsonObject notice = new JsonObject();
        notice.addProperty("noticeId", System.nanoTime());
        notice.addProperty("kindergartenId", 1);
        notice.addProperty("noticeStatCd", "ONLINE");
        notice.addProperty("createDate", createDate);
        notice.addProperty("noticeTitle", title);
        notice.addProperty("noticeText", title);
        return notice;
    }

    @Test
    public void listsRefreshesAndLoadsMore() {
        ActivityController<Announcement> controller = Robolectric.buildActivity(Announcement.class).setup();
        controller.windowFocusChanged(true);
        final ListView list = (ListView) controller.get().findViewById(R.id.announcement_list);
        // The first page holds the five seeded notices, newest first, as the refresh below bears
        // out.
        TestServer.waitFor(() -> titles(list).size() == 5);
        assertEquals(Arrays.asList("Sports day", "Spring outing", "Fire drill", "Praise", "Holiday"), titles(list));

        List<JsonObject> notices = TestServer.start().school().table("notices");
        // One notice is dated now and one is older than every seeded notice; a refresh should
        // bring only the first to the top, and load more only the second to the end.
        JsonObject newest = notice("Newest", School.now());
        JsonObject oldest = notice("Oldest", "2013-01-01 08:00:00");
        // Holds the school object's lock while changing its shared list.
        synchronized (TestServer.start().school()) {
            notices.add(newest);
            notices.add(oldest);
        }
        try {
            // Scrolls to the top first, where pull-to-refresh starts.
            list.setSelection(0);
            ((com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView) list).refresh();
            TestServer.waitFor(() -> titles(list).get(0).equals("Newest"));
            controller.get().onLoadMore();
            // Seven rows: the five seeded ones, the new one, and the old one fetched with the next
            // page.
            TestServer.waitFor(() -> titles(list).size() == 7);
            assertEquals("Oldest", titles(list).get(6));
        } finally {
            synchronized (TestServer.start().school()) {
                notices.remove(newest);
                notices.remove(oldest);
            }
        }
    }

    @Test
    public void aNoticeThatFailsToParseIsLeftOut() {
        List<JsonObject> notices = TestServer.start().school().table("notices");
        // Slashes instead of dashes in the date make this notice fail to parse; the list must
        // still show the other five.
        JsonObject unreadable = notice("Unreadable", "2014/06/15 08:00:00");
        synchronized (TestServer.start().school()) {
            notices.add(unreadable);
        }
        try {
            ActivityController<Announcement> controller = Robolectric.buildActivity(Announcement.class).setup();
            controller.windowFocusChanged(true);
            final ListView list = (ListView) controller.get().findViewById(R.id.announcement_list);
            TestServer.waitFor(() -> titles(list).size() == 5);
            assertEquals(Arrays.asList("Sports day", "Spring outing", "Fire drill", "Praise", "Holiday"), titles(list));
        } finally {
            synchronized (TestServer.start().school()) {
                notices.remove(unreadable);
            }
        }
    }

    /**
     * Opens the selector's date dialog from the given text view, sets the wheels and confirms.
     * month is the month wheel's 1 to 12 value, not the 0-based month.
     */
    private static void pickDate(DateAreaSelector selector, int viewId, int year, int month, int day) {
        selector.findViewById(viewId).performClick();
        // The latest dialog is the one the click just opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(day);
        dialog.findViewById(R.id.buttonsure).performClick();
    }

    @Test
    public void dateRangePickedInSelectorFiltersTheList() {
        Announcement announcement = Robolectric.buildActivity(Announcement.class).setup().get();
        announcement.onSelectTimeClick(null);
        ShadowActivity.IntentForResult request = shadowOf(announcement).getNextStartedActivityForResult();
        DateAreaSelector selector = Robolectric.buildActivity(DateAreaSelector.class, request.intent).setup().get();
        // Picks a range covering one whole month, with 6 as the month wheel value.
        pickDate(selector, R.id.start_date_text, 2014, 6, 1);
        pickDate(selector, R.id.end_date_text, 2014, 6, 30);
        assertEquals("2014-06-01", ((TextView) selector.findViewById(R.id.start_date_text)).getText().toString());
        // Confirming ends the selector with RESULT_OK and puts the range in its result intent.
        selector.findViewById(R.id.date_area_confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();

        // Hands that result to the announcement screen as if the selector had returned, which
        // reloads the list for the range.
        shadowOf(announcement).receiveResult(request.intent, Activity.RESULT_OK, result);
        final ListView list = (ListView) announcement.findViewById(R.id.announcement_list);
        // Only the two seeded notices dated inside the range remain.
        TestServer.waitFor(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("Fire drill", "Praise"), titles(list));
        // The range label uses an unpadded month and day, unlike the selector's padded text.
        assertEquals("2014-6-1 to 2014-6-30",
                ((TextView) announcement.findViewById(R.id.time_area_ind)).getText().toString());
    }
}
