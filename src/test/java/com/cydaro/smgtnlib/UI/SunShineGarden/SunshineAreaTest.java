/*
 * Runs the sunshine-garden screens under Robolectric against the local school server, checking
 * what each screen builds from the server's data. A teacher login runs before each test. Each test
 * builds an activity, then polls with TestServer.waitFor until the asynchronous request has filled
 * its grid or table, and reads cells through cell. curriculumWith inserts a schedule into the
 * server's shared courseSchedules table for one screen build and always takes it out again, so
 * other tests still see the seeded data.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.ImagePagerActivity;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunshineAreaTest {

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each starts with a fresh token and a cleared database cache,
        // as TestServer.login does.
        TestServer.loginTeacher();
    }

    /**
     * Assumes every row is a TableRow and every cell a TextView, else it throws
     * ClassCastException. A row or column past the end gives null from getChildAt and then a
     * NullPointerException.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void introductionShowsTextAndServedPhotosThatOpenFullScreen() throws Exception {
        GartenIntroduction activity = Robolectric.buildActivity(GartenIntroduction.class).setup().get();
        final GridView photos = (GridView) activity.findViewById(R.id.introduction_photos);
        // The adapter appears only after the photo request completes, so waiting for a count of
        // two both synchronizes with it and checks that two photo URLs arrived.
        TestServer.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        assertTrue(((TextView) activity.findViewById(R.id.introduction_content)).getText().toString()
                .startsWith("Sunshine Kindergarten has six classes"));
        // Item 0 is a URL string, and opening it checks that the link is actually served, not just
        // present.
        try (InputStream photo = new URL((String) photos.getAdapter().getItem(0)).openStream()) {
            assertEquals(0x89, photo.read()); // a PNG
        }

        // Clicking position 1 must open the pager at that index with the whole list of two URLs,
        // not only the clicked one.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayExtra("image_urls").length);
        assertEquals(1, pager.getIntExtra("image_index", -1));
    }

    @Test
    public void curriculumShowsTheWeek() {
        Curriculum activity = Robolectric.buildActivity(Curriculum.class).setup().get();
        final TableLayout table = (TableLayout) activity.findViewById(R.id.curriculumtab);
        // Three rows: a header of the class name and the weekdays, then two time-slot rows. Column
        // 0 holds the time and columns 1 to 5 hold Monday to Friday.
        TestServer.waitFor(() -> table.getChildCount() == 3);
        assertEquals("Sunflower\nClass", cell(table, 0, 0));
        assertEquals("Fri", cell(table, 0, 5));
        assertEquals("09:00", cell(table, 1, 0));
        assertEquals("Music", cell(table, 1, 1));
        assertEquals("Singing", cell(table, 2, 5));
    }

    /** Shows the curriculum with the schedule at index in the server's table, then takes it out. */
    private static TableLayout curriculumWith(int index, JsonObject schedule, int rows) {
        // The list is the server's live table, so the add below changes what the server serves. It
        // synchronizes on the school object, the same lock taken around the removal.
        List<JsonObject> schedules = TestServer.start().school().table("courseSchedules");
        synchronized (TestServer.start().school()) {
            schedules.add(index, schedule);
        }
        try {
            Curriculum activity = Robolectric.buildActivity(Curriculum.class).setup().get();
            final TableLayout table = (TableLayout) activity.findViewById(R.id.curriculumtab);
            // Waiting for the expected row count shows whether the inserted schedule was used or
            // left out, since the table is built asynchronously.
            TestServer.waitFor(() -> table.getChildCount() == rows);
            return table;
        } finally {
            synchronized (TestServer.start().school()) {
                schedules.remove(schedule);
            }
        }
    }

    @Test
    public void curriculumShowsEveryCourseOfADay() {
        JsonArray items = new JsonArray();
        // Six Monday slots, 10:00 to 15:00, plus the header make the seven rows awaited below. The
        // last row, 6, is therefore the 15:00 slot.
        for (int hour = 10; hour < 16; hour++) {
            JsonObject item = new JsonObject();
            item.addProperty("timeSlot", hour + ":00");
            item.addProperty("course", "Course " + hour);
            items.add(item);
        }
        JsonObject monday = new JsonObject();
        monday.addProperty("weekDay", "MON");
        monday.add("courseItem", items);
        JsonObject schedule = new JsonObject();
        schedule.addProperty("kindergartenId", 1);
        schedule.addProperty("className", "Rainbow Class");
        schedule.add("courseTable", new JsonArray());
        schedule.getAsJsonArray("courseTable").add(monday);
        // At index 0 this schedule is first in the server's list, and its rows are expected to be
        // the ones shown instead of the seeded class.
        TableLayout table = curriculumWith(0, schedule, 7);
        assertEquals("15:00", cell(table, 6, 0));
        assertEquals("Course 15", cell(table, 6, 1));
    }

    @Test
    public void curriculumLeavesOutAScheduleThatFailsToParse() {
        // Has neither className nor courseTable, and the table must still come out as the seeded
        // schedule's three rows.
        JsonObject unreadable = new JsonObject();
        unreadable.addProperty("kindergartenId", 1);
        unreadable.addProperty("classId", "Rose");
        TableLayout table = curriculumWith(1, unreadable, 3);
        assertEquals("Sunflower\nClass", cell(table, 0, 0));
    }

    @Test
    public void recipesShowTheMealsAndCosts() {
        Recipes activity = Robolectric.buildActivity(Recipes.class).setup().get();
        final TableLayout lunch = (TableLayout) activity.findViewById(R.id.recipestab_lunch);
        TestServer.waitFor(() -> lunch.getChildCount() == 3);
        assertEquals("Rice and fish", cell(lunch, 1, 0));
        assertEquals("Fish and noodles", cell(lunch, 1, 4));
        // Row 2 holds the costs, formatted with a currency sign and one decimal.
        assertEquals("¥7.5", cell(lunch, 2, 1));
        assertEquals("Porridge", cell((TableLayout) activity.findViewById(R.id.recipestab_breakfast), 1, 1));
    }
}
