/*
 * Checks the evaluation screen against the test server: a message sent to picked students appears
 * at the top of the list, and empty text or no picked student is refused both in the app and by
 * the server. openLoaded logs in, fills the local student list for the picker, opens the screen
 * and waits until a seeded message has loaded, so every test starts from a loaded list. indexOf
 * reads the adapter behind the list's header wrapper. send types into the comment box, taps a
 * button and drains the main looper so that the click's toast and posted work happen before the
 * asserts.
 */
package com.cydaro.smgtn.teacher.ui.evaluatemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtn.teacher.ui.parentinghomework.ParentingHomework;
import com.cydaro.smgtnlib.UI.Adapter.ContactMessageAdapter;
import com.cydaro.smgtnlib.UI.Selector.StudentPicker;
import com.cydaro.smgtnlib.data.Evaluate;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EvaluateMessageTest {
    /**
     * These three are set anew by openLoaded before each test.
     */
    private EvaluateMessage screen;
    private ListView list;
    private ContactMessageAdapter<?> adapter;

    @Before
    public void openLoaded() throws Exception {
        TestServer.loginTeacher();
        StudentPicker.fillLocal();
        ActivityController<EvaluateMessage> controller = Robolectric.buildActivity(EvaluateMessage.class).setup();
        // Gives the window focus, as a screen shown on a device would have.
        controller.windowFocusChanged(true);
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.contact_message_list);
        // The list wraps its adapter in a HeaderViewListAdapter because of header or footer views;
        // the wrapped adapter holds only the messages, so its indexes skip those views.
        adapter = (ContactMessageAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestServer.waitFor(() -> indexOf("Amy finished her painting carefully.") >= 0);
    }

    /**
     * Returns -1 when no loaded message has exactly this text.
     */
    private int indexOf(String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Evaluate) adapter.getItem(i)).getMessageText().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void send(Activity screen, int button, String text) {
        ((EditText) screen.findViewById(R.id.comment_edit)).setText(text);
        screen.findViewById(button).performClick();
        // Runs the tasks the click posted, so the toast exists when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void evaluationToTwoPickedStudentsIsListed() {
        screen.findViewById(R.id.evaluate_at).performClick();
        StudentPicker.pick(screen, 1, 2);
        send(screen, R.id.comment_send, "Sang a song for the class.");
        // Waits until the new text is at both row 0 and row 1, one row per picked student, with at
        // least two older rows below them.
        TestServer.waitFor(() -> indexOf("Sang a song for the class.") == 0 && adapter.getCount() >= 4
                && ((Evaluate) adapter.getItem(1)).getMessageText().equals("Sang a song for the class."));
        String to = "";
        // Joins the recipient labels of the two new rows with semicolons, so the assert holds
        // whichever student comes first.
        for (int i = 0; i < 2; i++) {
            to += ((TextView) adapter.getView(i, null, list).findViewById(R.id.messegeFrom)).getText() + ";";
        }
        assertTrue(to, to.contains("@Tom Li;") && to.contains("@Amy Wang;"));
        assertEquals(screen.getString(R.string.settings_label_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTextOrNoStudentIsRefused() {
        // Text made only of blanks counts as empty. With real text but nobody picked, the student
        // warning comes instead.
        send(screen, R.id.comment_send, " ");
        assertEquals(screen.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        send(screen, R.id.comment_send, "Well done.");
        assertEquals(screen.getString(R.string.please_seleceted_student), ShadowToast.getTextOfLatestToast());

        // The homework screen gives its own warning when neither a class nor a student is picked;
        // ShadowToast reports the latest toast from any activity.
        ActivityController<ParentingHomework> homework = Robolectric.buildActivity(ParentingHomework.class).setup();
        send(homework.get(), R.id.homework_send, "Bring a leaf.");
        assertEquals(screen.getString(R.string.please_seleceted_student_or_class), ShadowToast.getTextOfLatestToast());

        // The server refuses an evaluation to no student, and homework without text.
        HashMap<String, String> body = new HashMap<String, String>();
        // The evaluation body has text but names no student.
        body.put("messageText", "Well done.");
        SGHttpCommonPacket evaluate = new SGHttpCommonPacket("/json/evaluate/saveTeacherEvaluate.do", Method.POST, new HttpParameters(), null, body);
        body = new HashMap<String, String>();
        // The homework body names a class but carries no text.
        body.put("oprType", "1");
        body.put("atClass", "" + StudentPicker.CLASS_ID);
        SGHttpCommonPacket assign = new SGHttpCommonPacket("/json/homework/savehomework.do", Method.POST, new HttpParameters(), null, body);
        TestServer.send(evaluate);
        TestServer.send(assign);
        // The server answers each of these refused requests with 204.
        assertEquals(204, evaluate.getResultCode());
        assertEquals(204, assign.getResultCode());
    }
}
