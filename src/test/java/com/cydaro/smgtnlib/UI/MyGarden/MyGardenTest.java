/*
 * Drives the garden screens (a child's profile, one's own or another user's profile, family,
 * students, contacts and friend requests) through Robolectric against the TestServer seed. Each
 * test logs in, builds an activity, waits for the server's asynchronous reply to reach the views,
 * acts as a user would, and then checks both the screen and the server's stored rows. Sub-screens
 * opened for a result are never really run. The helpers pop the pending intent and hand back a
 * RESULT_OK, so each such step consumes exactly one started activity, in the order the screen
 * started them.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.ClassStudentsInfo;
import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** The my-garden screens against the stand-in server (seed: schoolserver/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class MyGardenTest {

    /**
     * Casts to TextView, so an id of another view type throws ClassCastException. toString means
     * the result is never null, which lets callers compare it with equals directly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls through TestServer.waitFor instead of asserting at once, because the screens fill
     * their views only when the server's reply arrives after setup().
     */
    private static void waitText(Activity a, int id, String expected) {
        TestServer.waitFor(() -> expected.equals(text(a, id)));
    }

    /** Clicks the row around a value view (its android:onClick). */
    private static void clickRow(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    /**
     * Reads the server's current record whose field equals the value, so a test can check what a
     * screen actually saved rather than what it shows.
     */
    private static JsonObject row(String table, String field, Object value) {
        return TestServer.start().school().find(table, field, value);
    }

    /** Hands the screen's next started activity a RESULT_OK with the given data. */
    private static Intent answer(Activity a, Intent data) {
        // Pops the next intent started for a result, so each call consumes one pending launch. A
        // second answer for the same launch would reach the next one instead.
        ShadowActivity shadow = shadowOf(a);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        // Delivers the result to the screen's onActivityResult as if the sub-screen had finished
        // with RESULT_OK. The started intent is returned so the caller can check which screen or
        // action was launched.
        shadow.receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    private static Intent edited(String value) {
        // Builds the data TextEdit returns, with the edited text under KEY_EDITCONTENT, which the
        // screen reads back as the new value.
        return new Intent().putExtra(TextEdit.KEY_EDITCONTENT, value);
    }

    /** The shown row of that name, or null. */
    private static View listRow(ListView list, String name) {
        // Lays out the rows from the adapter's current data on every lookup, because the lists
        // reload after server replies and earlier child views go stale.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the name exactly. A row without a contact_name view would throw here rather
            // than be skipped.
            if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void myBabyNicknameAndBirthdayAreSavedAndShownOnReopening() throws Exception {
        TestServer.loginTeacher();
        MyBaby baby = Robolectric.buildActivity(MyBaby.class).setup().get();
        // The name arrives with the server's reply, so it is waited for. Once it shows, the
        // birthday from the same reply can be asserted directly.
        waitText(baby, R.id.person_name, "Lily Lin");
        assertEquals("2020-05-12", text(baby, R.id.birthday));

        clickRow(baby, R.id.nickername);
        // One click both launches the editor and, through answer, returns "Lulu" to the screen;
        // the launch intent is then checked for the editor class and the current nickname as its
        // prefill.
        Intent editor = answer(baby, edited("Lulu"));
        assertEquals(TextEdit.class.getName(), editor.getComponent().getClassName());
        assertEquals("Lily", editor.getStringExtra(TextEdit.KEY_EDITCONTENT));
        // Saving is asynchronous, so this polls the stored babies row for studentId 4001 until its
        // nickName changes.
        TestServer.waitFor(() -> "Lulu".equals(row("babies", "studentId", 4001).get("nickName").getAsString()));

        // The wheel offers the last ten years up to the device's clock, this year; take the newest.
        clickRow(baby, R.id.birthday);
        // The birthday row's click shows the date wheel as a dialog; getLatestDialog picks it up
        // because no other dialog opened after it.
        Dialog wheel = ShadowDialog.getLatestDialog();
        NumberPicker years = (NumberPicker) wheel.findViewById(com.pelmero.time.R.id.year);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), years.getMaxValue());
        // The expected string is the year picker's maximum plus "-03-04", which matches the month
        // 3 and day 4 set on the pickers below.
        String birthday = years.getMaxValue() + "-03-04";
        years.setValue(years.getMaxValue());
        ((NumberPicker) wheel.findViewById(com.pelmero.time.R.id.month)).setValue(3);
        ((NumberPicker) wheel.findViewById(com.pelmero.time.R.id.day)).setValue(4);
        wheel.findViewById(com.pelmero.time.R.id.buttonsure).performClick();
        // startsWith allows the stored birthDay to carry more after the date, such as a time part.
        TestServer.waitFor(() -> row("babies", "studentId", 4001).get("birthDay").getAsString().startsWith(birthday));

        // A fresh instance has to load from the server, so it proves both values were stored
        // rather than only left in the first screen's views.
        MyBaby again = Robolectric.buildActivity(MyBaby.class).setup().get();
        waitText(again, R.id.nickername, "Lulu");
        assertEquals(birthday, text(again, R.id.birthday));
    }

    @Test
    public void myOwnProfileSavesAFieldTheGenderAndANewPortrait() throws Exception {
        TestServer.login("Chen Hua", "123456");
        PersonalInformation me = Robolectric.buildActivity(PersonalInformation.class).setup().get();
        waitText(me, R.id.person_name, "Chen Hua");
        // The waits below re-read this same object instead of calling row again, so they depend on
        // the server changing the stored record in place.
        JsonObject user = row("users", "userName", "Chen Hua");

        clickRow(me, R.id.telephone);
        answer(me, edited("555-7777"));
        TestServer.waitFor(() -> "555-7777".equals(user.get("contactNumber").getAsString()));

        // SelectGender gets the shown label and preselects it; picking male saves "M".
        clickRow(me, R.id.person_gender);
        // peek leaves the launch queued, so the answer call further down can still consume it with
        // the gender screen's result.
        Intent toGender = shadowOf(me).peekNextStartedActivityForResult().intent;
        SelectGender gender = Robolectric.buildActivity(SelectGender.class, toGender).setup().get();
        // The profile shows female, and SelectGender receives that label and preselects it, so the
        // female radio is checked on arrival.
        assertTrue(((RadioButton) gender.findViewById(R.id.female_radio)).isChecked());
        gender.findViewById(R.id.male_radio).performClick();
        // Called directly, the way the layout's onClick would call it; the view argument is not
        // needed here.
        gender.onConfirmClick(null);
        // Forwards SelectGender's own result intent to the profile, as if that screen had
        // finished.
        answer(me, shadowOf(gender).getResultIntent());
        TestServer.waitFor(() -> "M".equals(user.get("sexCd").getAsString()));
        assertEquals("Male", text(me, R.id.person_gender));

        // A blank 320×320 RGB image is written as a JPEG at the crop output, giving the upload a
        // file that decodes.
        cropPortrait(me, new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB));
        // omitPath appears on the user record only after the upload is stored, and the server then
        // holds a file under that path.
        TestServer.waitFor(() -> user.has("omitPath"));
        assertNotNull(TestServer.start().school().file(user.get("omitPath").getAsString()));

        // A second crop whose file no decoder reads leaves no recycled picture on the portrait.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        cropPortrait(me, null);
        Drawable shown = ((ImageView) me.findViewById(R.id.portrait)).getDrawable();
        // The portrait may show a drawable that is not a BitmapDrawable, such as a placeholder;
        // that counts as passing, and so does a bitmap that is still usable.
        Bitmap drawn = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        assertTrue(drawn == null || !drawn.isRecycled());
    }

    /**
     * Portrait: camera, then crop (the device's part, writing the image or, with null, bytes no
     * image decoder reads, is handed back here), then upload.
     */
    private static void cropPortrait(Activity a, BufferedImage image) throws Exception {
        // Tapping the portrait shows a popup window of picture sources; the next statement taps
        // its camera entry.
        a.findViewById(R.id.portrait).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // Consumes the camera launch with a RESULT_OK and no data, and checks it was an image
        // capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, null).getAction());
        // peek keeps the crop launch queued for the final answer, after its output file has been
        // written.
        Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in EXTRA_OUTPUT; the test writes to that path
        // itself in place of the device's crop screen.
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (image != null) {
            ImageIO.write(image, "jpg", output);
        } else {
            // Three bytes that no image decoder accepts, used for the failed-decode case.
            Files.write(output.toPath(), new byte[] {1, 2, 3});
        }
        // Finishing the crop with RESULT_OK makes the screen read the output file and start the
        // upload.
        answer(a, null);
    }

    @Test
    public void myPortraitIsNotPickedBeforeMyProfileCame() throws Exception {
        TestServer.login("Chen Hua", "123456");
        // While the server is held, the profile's request gets no answer; nothing is cached after login.
        synchronized (TestServer.start().school()) {
            // Built inside the lock, so the profile request stays unanswered for the whole block.
            PersonalInformation me = Robolectric.buildActivity(PersonalInformation.class).setup().get();
            me.findViewById(R.id.portrait).performClick();
            // The popup lookup is application-wide, so this passes only because no popup was shown
            // earlier in this test.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        }
    }

    @Test
    public void aContactOpensThatUsersProfileReadOnly() throws Exception {
        TestServer.loginTeacher();
        MyGardenContacts contacts = Robolectric.buildActivity(MyGardenContacts.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // The list fills from the server, so the test polls until that row is laid out.
        TestServer.waitFor(() -> listRow(list, "Zhao Gang") != null);
        assertEquals(View.GONE, contacts.findViewById(R.id.list_empty_indicate).getVisibility());
        // getPositionForView maps the shown row back to its adapter position, so the click lands
        // on that contact whatever the list order.
        shadowOf(list).performItemClick(list.getPositionForView(listRow(list, "Zhao Gang")));
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the assertion instead of throwing.
        assertEquals(1002L, intent.getLongExtra(PersonalInformation.USER_ID_KEY, 0));

        // Built with the contact's intent, so the screen loads that user instead of the logged-in
        // one.
        PersonalInformation other = Robolectric.buildActivity(PersonalInformation.class, intent).setup().get();
        waitText(other, R.id.person_name, "Zhao Gang");
        assertEquals("555-0102", text(other, R.id.telephone));
        clickRow(other, R.id.telephone);
        // The telephone row starts no editor for someone else's profile, which is what makes the
        // screen read-only.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void myFamilyListsTheMembers() throws Exception {
        TestServer.loginTeacher();
        MyFamily family = Robolectric.buildActivity(MyFamily.class).setup().get();
        ListView list = (ListView) family.findViewById(R.id.my_family_list);
        // The two members arrive with the server's reply; populateItems then lays out their rows
        // so the first child can be read.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("Lin Mei", ((TextView) first.findViewById(R.id.person_name)).getText().toString());
        assertEquals("Female", ((TextView) first.findViewById(R.id.gender)).getText().toString());
    }

    @Test
    public void myStudentsShowEachClassExpandedWithItsStudents() throws Exception {
        TestServer.loginTeacher();
        // The students screen reads the local database, so classes 11 and 12 and their students
        // are inserted directly and no wait is needed.
        ClassDaoHelper classes = new ClassDaoHelper("test");
        classes.insert(Clazz.fromJson("{\"classId\":11,\"className\":\"Sunflower\"}"));
        classes.insert(Clazz.fromJson("{\"classId\":12,\"className\":\"Rose\"}"));
        StudentDaoHelper students = new StudentDaoHelper("test");
        students.insert(Student.fromJson("{\"studentId\":21,\"studentName\":\"Tom\",\"classId\":11}"));
        students.insert(Student.fromJson("{\"studentId\":22,\"studentName\":\"Amy\",\"classId\":12,\"sexCd\":\"F\"}"));
        students.insert(Student.fromJson("{\"studentId\":23,\"studentName\":\"Ben\",\"classId\":12}"));

        // Built after the inserts, because it reads them once on setup.
        MyStudents screen = Robolectric.buildActivity(MyStudents.class).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.my_students_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // The group order is not assumed; the test picks whichever of the two groups holds "Rose".
        int rose = "Rose".equals(((ClassStudentsInfo) adapter.getGroup(0)).name) ? 0 : 1;
        // A TreeSet sorts the names, so the expected string does not depend on child order.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < adapter.getChildrenCount(rose); i++) {
            // A null convertView makes the adapter inflate a fresh row for each child.
            View child = adapter.getChildView(rose, i, false, null, list);
            names.add(((TextView) child.findViewById(R.id.student_name)).getText().toString());
        }
        assertEquals("[Amy, Ben]", names.toString());
    }

    @Test
    public void searchedContactsAgreeAndRefuseActOnTheShownRow() throws Exception {
        TestServer.loginTeacher();
        MyGardenContacts contacts = Robolectric.buildActivity(MyGardenContacts.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // Three contacts come with the server's reply.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);

        ((EditText) contacts.findViewById(R.id.contact_search_text)).setText("bo");
        // Filtering happens at once on the text change, and "bo" leaves a single row.
        assertEquals(1, list.getAdapter().getCount());
        listRow(list, "Bob Li").findViewById(R.id.agree_button).performClick();
        // The shown row's request (friendId 3002) becomes AGREE, 3005 reads AGREE too, and Anna's
        // request 3001 stays INVITED, so only the shown row's request changed.
        TestServer.waitFor(() -> "AGREE".equals(row("friends", "friendId", 3002).get("friendStatCd").getAsString()));
        assertEquals("AGREE", row("friends", "friendId", 3005).get("friendStatCd").getAsString());
        assertEquals("INVITED", row("friends", "friendId", 3001).get("friendStatCd").getAsString());

        // The reload keeps the search: Bob alone, a friend now (no buttons).
        TestServer.waitFor(() -> listRow(list, "Bob Li").findViewById(R.id.agree_button).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getCount());
        // Back to the whole list: Anna's request is refused and drops off.
        ((EditText) contacts.findViewById(R.id.contact_search_text)).setText("");
        // Clearing the text brings back all three rows, including the contact who is now a friend.
        assertEquals(3, list.getAdapter().getCount());
        listRow(list, "Anna Wang").findViewById(R.id.refusal_button).performClick();
        // The refused request drops out on reload, leaving two rows, and its stored status becomes
        // REFUSE.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("REFUSE", row("friends", "friendId", 3001).get("friendStatCd").getAsString());
    }

    @Test
    public void addFriendSearchesAUserAndSendsARequest() throws Exception {
        TestServer.loginTeacher();
        AddFriend add = Robolectric.buildActivity(AddFriend.class).setup().get();
        ((EditText) add.findViewById(R.id.contact_search_text)).setText("chen");
        // The search runs only on the button, not on typing, and its result arrives from the
        // server.
        add.findViewById(R.id.contact_search_button).performClick();
        ListView list = (ListView) add.findViewById(R.id.contacts_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, add.findViewById(R.id.list_empty_indicate).getVisibility());
        View chen = listRow(list, "Chen Hua");
        // The waiting marker stays hidden until a request is sent.
        assertEquals(View.GONE, chen.findViewById(R.id.wait_confirm).getVisibility());

        chen.findViewById(R.id.request_button).performClick();
        // The row is looked up again on each poll, because the reload after sending rebuilds the
        // views.
        TestServer.waitFor(() -> listRow(list, "Chen Hua").findViewById(R.id.wait_confirm).getVisibility() == View.VISIBLE);
        // The new friend record for user 1003 is stored with INVITE.
        assertEquals("INVITE", row("friends", "friendUserId", 1003).get("friendStatCd").getAsString());
    }
}
