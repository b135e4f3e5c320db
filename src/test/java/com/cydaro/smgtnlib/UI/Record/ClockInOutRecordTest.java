/*
 * Loads the clock-in/out records for the default range, switches to a shorter range, and checks
 * that a refused refresh still ends. The list is a PullToRefreshListView whose adapter is wrapped
 * with a header, so counts come from the wrapped adapter. Each step waits on the server reply
 * before asserting.
 */
package com.cydaro.smgtnlib.UI.Record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockInOutRecordTest {

    @Test
    public void showsTheRecordsOfTheChosenRange() throws Exception {
        TestServer.loginTeacher();
        ClockInOutRecord activity = Robolectric.buildActivity(ClockInOutRecord.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.clock_record_list);
        // Seeded: today, twice yesterday, 10 and 40 days ago; a month is shown first.
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);

        // Opens the range chooser as an alert dialog; item 0 is the shortest range.
        activity.onSelectTimeClick(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The shorter range keeps the three recent records and drops those from 10 and 40 days
        // ago.
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        // The label shown is that of the first range in the chooser.
        assertEquals("一星期内", ((TextView) activity.findViewById(R.id.clock_record_text_time)).getText().toString());
        // The message view stays hidden while the list has records.
        assertEquals(View.GONE, activity.findViewById(R.id.clock_record_text_msg).getVisibility());

        // A refresh that the server refuses (an expired session) still ends.
        HttpManager.getInstance().setAuth("expired");
        ((PullToRefreshListView) list).refresh();
        // The hint text belongs to the pull-to-refresh header inside the list, so it is looked up
        // through the list.
        final TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        // The hint returns to its normal string only when the refresh ends, so this wait fails if
        // a refused request leaves the list refreshing.
        TestServer.waitFor(() -> activity.getString(R.string.xlistview_header_hint_normal).equals(hint.getText().toString()));
    }
}
