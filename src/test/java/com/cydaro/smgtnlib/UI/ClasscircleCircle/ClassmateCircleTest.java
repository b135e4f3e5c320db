/*
 * Exercises the class circle screens as the logged-in teacher against the SchoolServer that
 * TestServer starts: listing, commenting, replying, deleting, praising, viewing photos, changing
 * the back wall and publishing. Each test seeds or inspects the server's tables directly through
 * server.school() and opens ClassmateCircle with open(). Because the screen's requests finish
 * asynchronously, every check that depends on them polls with waitFor. row() rebuilds a topic's
 * view from the adapter on each call, so assertions see the list as it is bound now rather than an
 * old view.
 */
package com.cydaro.smgtnlib.UI.ClasscircleCircle;

import static com.cydaro.smgtnlib.network.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.ClassmateCircleShareAdapter;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.Share.PublishedActivity;
import com.cydaro.smgtnlib.UI.Customer.ClassmateCircleListView;
import com.cydaro.smgtnlib.dao.SGDbBuilder;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import schoolserver.SchoolServer;

/** The class circle through its screens against the stand-in server, as the teacher. */
@RunWith(RobolectricTestRunner.class)
public class ClassmateCircleTest {
    /**
     * The server started in logIn, used to seed rows before open() and to check what the screen's
     * requests changed.
     */
    private SchoolServer server;
    private ActivityController<ClassmateCircle> controller;
    private ClassmateCircle activity;
    private ClassmateCircleListView list;

    /**
     * Runs before each test. It starts the server and logs the teacher in, then empties every
     * local table so cached topics from one test never show up in the next.
     */
    @Before
    public void logIn() throws Exception {
        server = TestServer.start();
        TestServer.loginTeacher();
        SGDbBuilder.clearAllTable();
    }

    /**
     * Builds ClassmateCircle through setup() and then delivers window focus, as a shown window
     * would receive it. It then blocks until the seeded comments appear, so every test starts from
     * a filled list.
     */
    private void open() {
        controller = Robolectric.buildActivity(ClassmateCircle.class).setup();
        activity = controller.get();
        list = (ClassmateCircleListView) activity.findViewById(R.id.classmate_circle_share_list);
        controller.windowFocusChanged(true);
        // The seed topic 8003 has its two comments once they are fetched.
        waitFor(() -> text(row(8003)).contains("Thank you, teacher."));
    }

    private ClassmateCircleShareAdapter adapter() {
        // The list wraps its adapter to add header views, so the share adapter is unwrapped; this
        // lets topics be indexed without the header offset.
        return (ClassmateCircleShareAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Searches the adapter linearly for the topic id and returns -1 when it is absent. Tests
     * compare positions to check the order and wait for -1 to see a topic removed.
     */
    private int position(long topicId) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (((Topic) adapter().getItem(i)).getTopicId() == topicId) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a topic as the list shows it now, or null. */
    private View row(long topicId) {
        int position = position(topicId);
        // Passes no convert view, so the row is always built fresh from the adapter's current
        // data.
        return position < 0 ? null : adapter().getView(position, null, list);
    }

    /** All the texts of a view and its children, one per line. */
    private static String text(View view) {
        // A TextView ends the recursion; a group joins its children's texts in order, and any
        // other view yields the empty string. For example, a title plus a comment list of two
        // lines gives three lines.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static View comment(View row, String text) {
        // Searches only the row's comment list, casting each child to TextView and matching on a
        // substring of its shown line, such as "Author: text" or "A replied to B: text". Returns
        // null when no line matches, which the deletion test waits for.
        ViewGroup comments = (ViewGroup) row.findViewById(R.id.comment_detail_list);
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (((TextView) comments.getChildAt(i)).getText().toString().contains(text)) {
                return comments.getChildAt(i);
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // Clicks the positive button of the most recently shown alert dialog, which is the
        // confirmation that the delete actions raise.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View latestPopup() {
        // Returns the content view of the last popup window the app showed, used to reach the
        // buttons of the comment and picture menus.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static JsonObject serverRow(SchoolServer server, String table, String field, long id) {
        return server.school().find(table, field, id);
    }

    /** The camera's part: writes a picture where the request asked for it. */
    private static void takePicture(Activity on, Intent request) throws Exception {
        // Reads the URI the requester put in EXTRA_OUTPUT, creates the parent directories and
        // writes a 40×30 JPEG there. It then delivers RESULT_OK with no data intent, so only the
        // written file carries the picture.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(on).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void listsTopicsWithPhotosPraiseAndComments() {
        open();
        // The three seed topics are expected in descending id order: 8003 above 8002 above 8001.
        assertTrue(position(8003) < position(8002) && position(8002) < position(8001));
        View sports = row(8003);
        assertTrue(text(sports).contains("Sports day photos."));
        assertEquals(3, ((GridView) sports.findViewById(R.id.shared_photos)).getAdapter().getCount());
        assertNotNull(comment(sports, "Lin Mei: Well run, everyone!"));
        assertNotNull(comment(sports, "Zhang Wei replied to Lin Mei: Thank you, teacher."));
        assertEquals("1", ((TextView) row(8001).findViewById(R.id.praise_counter)).getText().toString());
        // The teacher has no photo of her own: the header shows the default one, not as the back wall.
        waitFor(() -> list.userPhoto.getDrawable() != null);
    }

    @Test
    public void commentsOnTopicAndRepliesToComment() {
        open();
        // The row's comment button opens the input for topic 8002; sending adds a plain "author:
        // text" line that the test polls for.
        row(8002).findViewById(R.id.comment_button).performClick();
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("Beautiful colours");
        activity.findViewById(R.id.comment_send).performClick();
        waitFor(() -> comment(row(8002), "Lin Mei: Beautiful colours") != null);

        // Tapping an existing comment starts a reply to its author instead: the input layout
        // becomes visible and the sent text appears as a "replied to" line.
        comment(row(8001), "What a castle!").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_input_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("Thanks to the dads");
        activity.findViewById(R.id.comment_send).performClick();
        waitFor(() -> comment(row(8001), "Lin Mei replied to Zhang Wei: Thanks to the dads") != null);
    }

    @Test
    public void deletesOwnComment() {
        // Seeds a comment written by user 1001, the logged-in teacher, so it counts as her own; it
        // is added before open() so that the first fetch includes it.
        server.school().table("topicComments").add(JsonParser.parseString("{\"commentId\":8190,\"refId\":8002,"
                + "\"idTypeCd\":\"TOPIC\",\"commentText\":\"Mine to delete\",\"createDate\":\"2025-05-13 17:00:00\","
                + "\"userId\":1001,\"businessObjectName\":\"Lin Mei\"}").getAsJsonObject());
        open();
        waitFor(() -> comment(row(8002), "Mine to delete") != null);
        // Tapping one's own comment shows a popup with a delete button, and the deletion only goes
        // ahead after the confirmation dialog.
        comment(row(8002), "Mine to delete").performClick();
        latestPopup().findViewById(R.id.delete_button).performClick();
        confirmDialog();
        waitFor(() -> comment(row(8002), "Mine to delete") == null);
        // The row is gone from the server's table as well, not just from the list.
        assertNull(serverRow(server, "topicComments", "commentId", 8190));
    }

    @Test
    public void praisesAndTakesBackPraise() {
        open();
        // The first click praises: the counter goes from 0 to 1, the topic's own-praise flag is
        // set and the server holds a praise by 1001 on 8002.
        row(8002).findViewById(R.id.praise_button).performClick();
        waitFor(() -> "1".equals(((TextView) row(8002).findViewById(R.id.praise_counter)).getText().toString()));
        assertTrue(((Topic) adapter().getItem(position(8002))).getMyPraiseStatus());
        assertTrue(server.school().table("praises").stream().anyMatch(p -> p.get("refId").getAsLong() == 8002
                && p.get("userId").getAsLong() == 1001));

        // A second click on the same button takes the praise back: the counter returns to 0 and no
        // praise on 8002 remains on the server.
        row(8002).findViewById(R.id.praise_button).performClick();
        waitFor(() -> "0".equals(((TextView) row(8002).findViewById(R.id.praise_counter)).getText().toString()));
        assertTrue(server.school().table("praises").stream().noneMatch(p -> p.get("refId").getAsLong() == 8002));
    }

    @Test
    public void deletesTopic() {
        // Seeds an ONLINE topic with no images before open(), so that the first fetch lists it.
        server.school().table("topics").add(JsonParser.parseString("{\"topicId\":8090,\"userId\":2001,"
                + "\"userName\":\"Wang Fang\",\"topicText\":\"To be deleted\",\"createDate\":\"2025-05-14 12:00:00\","
                + "\"topicStatCd\":\"ONLINE\",\"topicImages\":[]}").getAsJsonObject());
        open();
        waitFor(() -> position(8090) >= 0);
        row(8090).findViewById(R.id.classmate_circle_item_delete).performClick();
        confirmDialog();
        waitFor(() -> position(8090) < 0);
        // Deleting keeps the server row but sets its status to OFFLINE, while the list drops the
        // topic.
        assertEquals("OFFLINE", serverRow(server, "topics", "topicId", 8090).get("topicStatCd").getAsString());
    }

    @Test
    public void opensPhotoFullScreen() throws Exception {
        open();
        GridView photos = (GridView) row(8003).findViewById(R.id.shared_photos);
        // Builds the second photo's cell and sends it a down and an up at the same instant and
        // point, which the view handles as a tap.
        View second = photos.getAdapter().getView(1, null, photos);
        long now = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The pager receives all three image URLs; the second one is fetched over HTTP to check
        // that the server returns it as a PNG.
        String[] urls = intent.getStringArrayExtra("image_urls");
        assertEquals(3, urls.length);
        HttpURLConnection photo = (HttpURLConnection) new URL(urls[1]).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/png", photo.getContentType());

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Built from the same intent, the pager shows "2/3", so the tapped index 1 travels in the
        // intent and is shown counting from one.
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void changesBackWallFromCameraThroughCrop() throws Exception {
        open();
        // The back wall opens the picture popup. Choosing the camera starts a capture for a
        // result, and once the picture is written a crop request follows, which also expects a
        // file at its EXTRA_OUTPUT.
        list.backWall.performClick();
        latestPopup().findViewById(R.id.item_popupwindows_camera).performClick();
        takePicture(activity, shadowOf(activity).getNextStartedActivityForResult().intent);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        takePicture(activity, crop);

        // Success is signalled by a toast; after it, the teacher's server row names a background
        // image file that the server holds.
        waitFor(() -> "The back wall picture is saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject teacher = serverRow(server, "users", "userId", 1001);
        assertNotNull(server.school().file(teacher.get("backgroundImage").getAsString()));
    }

    @Test
    public void publishesTopicWithPhotoAndListsIt() throws Exception {
        open();
        // The title bar's next button starts PublishedActivity, which Robolectric does not run on
        // its own, so it is built from the started intent.
        activity.findViewById(R.id.title_btn_next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();

        ((EditText) publish.findViewById(R.id.edit_mood)).setText("Our new garden");
        GridView pictures = (GridView) publish.findViewById(R.id.noScrollgridview);
        // Clicking the grid's first cell opens the add-picture popup. After one photo the grid has
        // two cells: the photo plus one other cell.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        latestPopup().findViewById(R.id.item_popupwindows_camera).performClick();
        takePicture(publish, shadowOf(publish).getNextStartedActivityForResult().intent);
        assertEquals(2, pictures.getAdapter().getCount());

        publish.findViewById(R.id.activity_selectimg_send).performClick();
        // Sending finishes the publish screen. The new topic is then expected first in the list,
        // with one image whose file the server holds.
        waitFor(publish::isFinishing);
        waitFor(() -> adapter().getCount() > 0 && "Our new garden".equals(((Topic) adapter().getItem(0)).getTopicText()));
        Topic topic = (Topic) adapter().getItem(0);
        assertEquals(1, topic.getImageCount());
        assertNotNull(server.school().file(topic.getImagesInfo().get(0).getImagePath()));
    }
}
