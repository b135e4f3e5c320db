/*
 * Tests the feedback screen against the test server. One test finds the seeded feedback 8002 in
 * the list and replies to it through the row's reply button and the shared comment box. It then
 * checks the row, the toast and the stored record on the server. The other test adds a feedback
 * whose date cannot be parsed and checks that the list still shows only the two good entries; its
 * finally block removes that entry so later tests see the seeded table unchanged.
 */
package com.cydaro.smgtn.teacher.ui.feedbackmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtnlib.UI.Adapter.ContactMessageAdapter;
import com.cydaro.smgtnlib.data.Feedback;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageTest {

    @Test
    public void replyToParentsFeedbackIsShown() throws Exception {
        TestServer.loginTeacher();
        ActivityController<FeedbackMessage> controller = Robolectric.buildActivity(FeedbackMessage.class).setup();
        controller.windowFocusChanged(true);
        FeedbackMessage screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.contact_message_list);
        ContactMessageAdapter<?> adapter = (ContactMessageAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Two rows means the seeded feedback has loaded.
        TestServer.waitFor(() -> adapter.getCount() >= 2);
        int row = 0;
        // The seeded row is found by its id, not by a fixed position.
        while (((Feedback) adapter.getItem(row)).getFeedbackId() != 8002) {
            row++;
        }
        // The wait below polls this same object, so it passes once the screen updates the item in
        // place.
        Feedback feedback = (Feedback) adapter.getItem(row);

        // The reply button in a freshly built row view opens the screen's comment input box.
        adapter.getView(row, null, list).findViewById(R.id.operateReply).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_input_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("See you on Friday at noon.");
        screen.findViewById(R.id.comment_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(feedback::hasReply);

        // A fresh view for the row shows what the adapter binds now, which is the reply layout and
        // its text.
        View shown = adapter.getView(row, null, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.reply_layout).getVisibility());
        assertEquals("See you on Friday at noon.", ((TextView) shown.findViewById(R.id.reply_content)).getText().toString());
        assertEquals(screen.getString(R.string.settings_label_feedback_reply_success), ShadowToast.getTextOfLatestToast());
        assertEquals("See you on Friday at noon.",
                TestServer.start().school().find("feedbacks", "feedbackId", 8002).get("commentText").getAsString());
    }

    @Test
    public void anEntryThatFailsToParseIsSkipped() throws Exception {
        // A createDate of "soon" is not a date, so parsing this entry fails.
        JsonObject bad = JsonParser.parseString("{\"feedbackId\":8090,\"createDate\":\"soon\",\"teacherId\":1001,"
                + "\"parentId\":3001,\"feedbackText\":\"Unreadable\",\"feedbackStatCd\":\"ONLINE\"}").getAsJsonObject();
        TestServer.start().school().table("feedbacks").add(bad);
        try {
            TestServer.loginTeacher();
            ActivityController<FeedbackMessage> controller = Robolectric.buildActivity(FeedbackMessage.class).setup();
            controller.windowFocusChanged(true);
            ListView list = (ListView) controller.get().findViewById(R.id.contact_message_list);
            // Counts rows on the raw adapter minus header and footer views; a count of 2 means the
            // bad entry was dropped while the rest still loaded.
            TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        } finally {
            // Removes the entry from the shared table even if the wait fails.
            TestServer.start().school().table("feedbacks").remove(bad);
        }
    }
}
