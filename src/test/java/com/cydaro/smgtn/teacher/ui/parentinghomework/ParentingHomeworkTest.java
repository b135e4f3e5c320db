/*
 * Tests the homework list, its comments, praise, and the detail screen. find and text read the
 * adapter behind the list's header wrapper, and text binds a fresh row view to read one field, so
 * both need list and adapter set by the test first. The first test follows one path: seeded
 * homework with comments, unfolding them, assigning new homework to a class, row recycling, and
 * praise given and taken back, checking the server tables along the way. The others cover a
 * commenter name that holds a dollar sign, a recycled comment row losing its photo, and the detail
 * screen built from an index extra.
 */
package com.cydaro.smgtn.teacher.ui.parentinghomework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtnlib.UI.Adapter.CommentAdapter;
import com.cydaro.smgtnlib.UI.Adapter.ParentingHomeworkAdapter;
import com.cydaro.smgtnlib.UI.Selector.StudentPicker;
import com.cydaro.smgtnlib.dao.HomeworkCommentDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import schoolserver.School;

@RunWith(RobolectricTestRunner.class)
public class ParentingHomeworkTest {
    /**
     * list and adapter are set by each test that opens the homework screen; find and text depend
     * on them.
     */
    private ListView list;
    private ParentingHomeworkAdapter adapter;

    /**
     * Returns the first row whose homework matches, or -1.
     */
    private int find(Predicate<Homework> which) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test((Homework) adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new view for the row on each call, so it reads what the adapter binds now rather
     * than a stale view on screen.
     */
    private String text(int row, int id) {
        return ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void homeworkForAClassIsListedWithCommentsAndPraised() throws Exception {
        TestServer.loginTeacher();
        StudentPicker.fillLocal();
        ActivityController<ParentingHomework> controller = Robolectric.buildActivity(ParentingHomework.class).setup();
        controller.windowFocusChanged(true);
        ParentingHomework screen = controller.get();
        list = (ListView) screen.findViewById(R.id.homework_list);
        adapter = (ParentingHomeworkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The parents' comments on the seeded homework come with the list.
        HomeworkCommentDaoHelper cached = new HomeworkCommentDaoHelper("test");
        // Waits for both the row and the locally stored comments for 6001, since the comment
        // counter below depends on those comments having arrived.
        TestServer.waitFor(() -> find(h -> h.getHomeworkId() == 6001) >= 0 && cached.query(6001) != null);
        // Runs posted UI work so the row shows the loaded count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(find(h -> h.getHomeworkId() == 6001), R.id.comment_counter));
        // Tapping the homework unfolds them.
        int position = find(h -> h.getHomeworkId() == 6001) + list.getHeaderViewsCount();
        // getChildAt counts only the views on screen, starting at the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        ListView comments = (ListView) row.findViewById(R.id.comment_detail_list);
        // Comments start folded.
        assertEquals(View.GONE, comments.getVisibility());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Advances the looper's clock by one second so that delayed posts from the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals("Tom drew the dragon page.",
                ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_content)).getText());

        screen.findViewById(R.id.assignment_at).performClick();
        // Picks the picker's first entry, which is the class; the row later shows "@" followed by
        // the class name.
        StudentPicker.pick(screen, 0);
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("Find three round things at home.");
        screen.findViewById(R.id.homework_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new homework appears at row 0.
        TestServer.waitFor(() -> find(h -> "Find three round things at home.".equals(h.getHomeworktext())) == 0);
        School school = TestServer.start().school();
        String className = school.find("classes", "classId", StudentPicker.CLASS_ID).get("className").getAsString();
        assertEquals("@" + className, text(0, R.id.at_target));
        // Bound into the row that showed homework 6001, the new homework shows none of its comments.
        View recycled = adapter.getView(0, adapter.getView(find(h -> h.getHomeworkId() == 6001), null, list), list);
        assertEquals(0, ((ListView) recycled.findViewById(R.id.comment_detail_list)).getAdapter().getCount());

        Homework homework = (Homework) adapter.getItem(0);
        // Two rounds: the first tap praises (expected count 1) and the second withdraws it (count
        // 0). The loop variable is both the expected count and, through mine, the expected own
        // praise status.
        for (int praised = 1; praised >= 0; praised--) {
            adapter.getView(0, null, list).findViewById(R.id.praise_button).performClick();
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final boolean mine = praised == 1;
            TestServer.waitFor(() -> homework.getMyPraiseStatus() == mine);
            assertEquals("" + praised, text(0, R.id.praise_counter));
            // The server's praises table must hold exactly that many entries for this homework.
            assertEquals(praised, school.table("praises").stream()
                    .filter(p -> p.get("refId").getAsLong() == homework.getHomeworkId()).count());
        }
    }

    @Test
    public void commenterNameWithADollarSignIsShown() throws Exception {
        // The name holds a dollar sign, which a regex replacement string would treat as a group
        // reference; the test checks that the name is shown as is.
        JsonObject comment = JsonParser.parseString("{\"commentId\":7090,\"refId\":6002,"
                + "\"idTypeCd\":\"HOMEWORK\",\"commentText\":\"We counted 14.\",\"createDate\":\"2025-05-15 19:00:00\","
                + "\"userId\":3001,\"businessObjectName\":\"Li $Hua\",\"userTypeCd\":\"PARENT\"}").getAsJsonObject();
        TestServer.start().school().table("homeworkComments").add(comment);
        try {
            TestServer.loginTeacher();
            ActivityController<ParentingHomework> controller = Robolectric.buildActivity(ParentingHomework.class).setup();
            controller.windowFocusChanged(true);
            list = (ListView) controller.get().findViewById(R.id.homework_list);
            adapter = (ParentingHomeworkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            HomeworkCommentDaoHelper cached = new HomeworkCommentDaoHelper("test");
            TestServer.waitFor(() -> find(h -> h.getHomeworkId() == 6002) >= 0 && cached.query(6002) != null);
            ListView comments = (ListView) adapter.getView(find(h -> h.getHomeworkId() == 6002), null, list).findViewById(R.id.comment_detail_list);
            assertEquals("Li $Hua", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.personName)).getText().toString());
        } finally {
            // Removes the added comment from the shared table even if the test fails.
            TestServer.start().school().table("homeworkComments").remove(comment);
        }
    }

    @Test
    public void recycledCommentRowWithoutPhotoShowsTheDefault() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG built in memory is stored on the server; storeFile returns the path placed
        // in the first comment's omitPath.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String photo = TestServer.start().school().storeFile("dad.png", png.toByteArray());
        // The first comment has a photo and the second has none.
        List<Comment> comments = Comment.fromJson("[{\"omitPath\":\"" + photo + "\",\"businessObjectName\":\"Li Hua\"},"
                + "{\"businessObjectName\":\"Wang Fang\"}]", new TypeToken<List<Comment>>() {}.getType());
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        CommentAdapter commentAdapter = new CommentAdapter(RuntimeEnvironment.getApplication(), comments, true);
        // Row 0's photo loads asynchronously, and the wait ends once a bitmap drawable is set.
        View row = commentAdapter.getView(0, null, parent);
        ImageView personPhoto = (ImageView) row.findViewById(R.id.personPhoto);
        TestServer.waitFor(() -> personPhoto.getDrawable() instanceof BitmapDrawable);
        // Reusing row 0's view for row 1, which has no photo, must reset the image to the default
        // avatar instead of keeping the loaded bitmap.
        commentAdapter.getView(1, row, parent);
        assertEquals(R.drawable.icon_avatar_32, shadowOf(personPhoto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailShowsTheHomeworkOfTheIndexWithItsComments() {
        // The index extra selects which homework the detail screen shows.
        Intent intent = new Intent().putExtra("index", 1);
        ParentingHomeworkDetail screen = Robolectric.buildActivity(ParentingHomeworkDetail.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.homework_detail_list);
        // Three rows: the homework itself and, as its counter shows, two comments, the last one at
        // position 2.
        assertEquals(3, list.getAdapter().getCount());
        View task = list.getAdapter().getView(0, null, list);
        assertEquals("黎小娟", ((TextView) task.findViewById(R.id.person_name)).getText().toString());
        assertEquals("@杨晓芸", ((TextView) task.findViewById(R.id.at_personname)).getText().toString());
        // Month, day, hour, minute and second appear without zero padding.
        assertEquals("2014-6-16 Mon 11:0:0", ((TextView) task.findViewById(R.id.release_time)).getText().toString());
        assertEquals("(2)", ((TextView) task.findViewById(R.id.commentaryCountTxt)).getText().toString());
        View comment = list.getAdapter().getView(2, null, list);
        assertEquals("您太客气了！晓芸最近表现不错！",
                ((TextView) comment.findViewById(R.id.homework_commentary_content)).getText().toString());
    }
}
