/*
 * Prepares a class and its students in the local database from the server's seed, then plays a
 * student selection on the SelectStudents screen a test screen launched. fillLocal must run before
 * the screen under test opens SelectStudents, which lists students from the local database. pick
 * consumes that screen's pending launch and feeds its real result code and intent back.
 */
package com.cydaro.smgtnlib.UI.Selector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.network.TestServer;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import schoolserver.School;

/**
 * Test helper: the teacher's class with its two students in the local database (as the main
 * screen fills it), and a pick in SelectStudents handed back to the screen that opened it.
 */
public final class StudentPicker {
    /** The teacher's class whose two students are Tom Li and Amy Wang in the server's seed. */
    public static final long CLASS_ID = 11;

    /**
     * Only static helpers, so no instances.
     */
    private StudentPicker() {
    }

    /** Stores the class and its students locally, as the main screen does after login. */
    public static void fillLocal() {
        School school = TestServer.start().school();
        new ClassDaoHelper("test").insert(Clazz.fromJson(school.find("classes", "classId", CLASS_ID).toString()));
        StudentDaoHelper students = new StudentDaoHelper("test");
        for (JsonObject student : school.table("students")) {
            // Students are read by their stored classId; a seed student without classId would
            // throw here.
            if (student.get("classId").getAsLong() == CLASS_ID) {
                students.insert(Student.fromJson(student.toString()));
            }
        }
    }

    /**
     * Opens the SelectStudents the screen started, taps the rows at the given flat positions of
     * its list (0: the class's checkbox, 1 and on: its students), taps done and hands the result
     * back to the screen.
     */
    public static void pick(Activity screen, int... rows) {
        ShadowActivity shadow = shadowOf(screen);
        // Pops the plain launch (not one for a result), so it must be the screen's next started
        // activity.
        Intent started = shadow.getNextStartedActivity();
        SelectStudents select = Robolectric.buildActivity(SelectStudents.class, started).setup().get();
        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.my_students_list);
        for (int row : rows) {
            // getChildAt counts only laid-out rows, so the flat position is shifted by the first
            // visible one; a row scrolled out of view gives null and fails on the next call.
            View view = list.getChildAt(row - list.getFirstVisiblePosition());
            if (row == 0) {
                // Row 0 is the class header; its checkbox is tapped instead of the row, so the
                // group does not expand or collapse.
                view.findViewById(R.id.select).performClick();
            } else {
                // Student rows go through the list's item click with their flat position and id,
                // as a tap would.
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
            }
        }
        select.findViewById(R.id.title_btn_next).performClick();
        // Hands back whatever result code and intent SelectStudents set, so a cancelled pick
        // reaches the screen as it is.
        shadow.receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }
}
