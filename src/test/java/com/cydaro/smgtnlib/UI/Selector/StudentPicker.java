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
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import schoolserver.School;

/**
 * Test helper: the teacher's class with two students on the server and in the local database
 * (as the main screen fills it), and a pick in SelectStudents handed back to the screen that
 * opened it.
 */
public final class StudentPicker {
    public static final long CLASS_ID = 401;
    public static final long[] STUDENT_IDS = {2001, 2002};

    private StudentPicker() {
    }

    public static void seedClass() {
        School school = TestServer.start().school();
        JsonObject clazz = row(school, "classes", "classId", "{classId: 401, className: 'Sunflower class', teacherId: 1001, KindergartenId: 1}");
        new ClassDaoHelper("test").insert(Clazz.fromJson(clazz.toString()));
        StudentDaoHelper students = new StudentDaoHelper("test");
        students.insert(Student.fromJson(row(school, "students", "studentId", "{studentId: 2001, studentName: 'Tom Li', classId: 401,"
                + " className: 'Sunflower class', parentId: 3001, parentName: 'Li Hua', sexCd: 'M'}").toString()));
        students.insert(Student.fromJson(row(school, "students", "studentId", "{studentId: 2002, studentName: 'Amy Wang', classId: 401,"
                + " className: 'Sunflower class', parentId: 3002, parentName: 'Wang Fang', sexCd: 'F'}").toString()));
    }

    /** The server's row of that id, added when the school has none. */
    private static JsonObject row(School school, String table, String idField, String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        JsonObject found = school.find(table, idField, row.get(idField).getAsString());
        if (found == null) {
            school.table(table).add(row);
            found = row;
        }
        return found;
    }

    /**
     * Opens the SelectStudents the screen started, taps the rows at the given flat positions of
     * its list (0: the class's checkbox, 1 and on: its students), taps done and hands the result
     * back to the screen.
     */
    public static void pick(Activity screen, int... rows) {
        ShadowActivity shadow = shadowOf(screen);
        Intent started = shadow.getNextStartedActivity();
        SelectStudents select = Robolectric.buildActivity(SelectStudents.class, started).setup().get();
        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.my_students_list);
        for (int row : rows) {
            View view = list.getChildAt(row - list.getFirstVisiblePosition());
            if (row == 0) {
                view.findViewById(R.id.select).performClick();
            } else {
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
            }
        }
        select.findViewById(R.id.title_btn_next).performClick();
        shadow.receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }
}
