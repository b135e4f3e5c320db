/*
 * Exercises the dean mailbox for two roles: a teacher sees only their own mails with replies and
 * sends a new one, and the principal replies to a parent's mail. The list's adapter sits inside a
 * HeaderViewListAdapter, so the helpers unwrap it and search mails by title. The user type set by
 * the principal test is global, which is why it is cleared after every test.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.DeanMailAdapter;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.Mail;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeanMailboxTest {

    @After
    public void clearUserType() {
        // The principal test sets KINDERGARTEN on the application, so it is cleared here and later
        // tests start without it.
        SmGtnClientApplication.setUserType(null);
    }

    private static DeanMailAdapter adapter(ListView list) {
        // The list adds header rows, so its adapter is a HeaderViewListAdapter around the mail
        // adapter.
        return (DeanMailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The position of the mail with this title, or -1. */
    private static int find(ListView list, String title) {
        // A linear scan over the current mails; the positions it returns change after each reload.
        for (int i = 0; i < adapter(list).getCount(); i++) {
            if (((Mail) adapter(list).getItem(i)).getMailTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The array carries the list out to the caller next to the returned activity, and the lambda
     * reads it through the array.
     */
    private static DeanMailbox open(final ListView[] list) {
        ActivityController<DeanMailbox> controller = Robolectric.buildActivity(DeanMailbox.class).setup();
        // Gives the window focus, as a screen shown on a device would receive.
        controller.windowFocusChanged(true);
        list[0] = (ListView) controller.get().findViewById(R.id.mail_list);
        // Waits for a mail that both roles can see, which marks the first load as done.
        TestServer.waitFor(() -> find(list[0], "New toys") >= 0);
        return controller.get();
    }

    @Test
    public void teacherListsOwnMailsWithRepliesAndSendsOne() throws Exception {
        TestServer.loginTeacher();
        final ListView[] list = new ListView[1];
        DeanMailbox activity = open(list);
        // Another parent's mail is absent from the teacher's list.
        assertEquals(-1, find(list[0], "Lunch")); // another parent's mail
        // A null convertView makes the adapter inflate a fresh row, so its fields reflect the mail
        // at that position.
        View row = adapter(list[0]).getView(find(list[0], "New toys"), null, list[0]);
        assertEquals("New blocks arrive next week.", text(row, R.id.reply_content));
        assertEquals("Zhao Hua", text(row, R.id.reply_title));
        // The reply control is present but invisible for a teacher.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.deanMailOperateReply).getVisibility());

        activity.onAddMailClick(null);
        ((EditText) activity.findViewById(R.id.mail_title)).setText("Parents' evening");
        ((EditText) activity.findViewById(R.id.mail_content)).setText("Could it start at seven?");
        activity.onSendClick(null);
        // The new mail appears at position 0, so new mails are listed first.
        TestServer.waitFor(() -> find(list[0], "Parents' evening") == 0);
        assertEquals("Could it start at seven?", text(adapter(list[0]).getView(0, null, list[0]), R.id.content));
    }

    @Test
    public void principalRepliesAndTheReplyShows() throws Exception {
        TestServer.login("principal", "123456");
        // Set after login and before the screen opens, so the screen shows the principal's reply
        // controls.
        SmGtnClientApplication.setUserType(UserType.KINDERGARTEN);
        final ListView[] list = new ListView[1];
        DeanMailbox activity = open(list);
        final int position = find(list[0], "Lunch");
        View row = adapter(list[0]).getView(position, null, list[0]);
        assertFalse(((Mail) adapter(list[0]).getItem(position)).hasComment());
        // Tapping reply on a row shows the shared comment input at the bottom of the screen.
        row.findViewById(R.id.deanMailOperateReply).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_input_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.comment_edit)).setText("More fruit from Monday on.");
        activity.findViewById(R.id.comment_send).performClick();
        // The position is searched again on each poll, because the reload after sending may move
        // the mail.
        TestServer.waitFor(() -> ((Mail) adapter(list[0]).getItem(find(list[0], "Lunch"))).hasComment());
        row = adapter(list[0]).getView(find(list[0], "Lunch"), null, list[0]);
        assertEquals("More fruit from Monday on.", text(row, R.id.reply_content));
        assertEquals("Zhao Hua", text(row, R.id.reply_title));
        // The comment input hides again once the reply is sent.
        assertEquals(View.GONE, activity.findViewById(R.id.comment_input_layout).getVisibility());
    }
}
