/*
 * Checks the DAO helpers' storage rules under Robolectric. Bulk inserts keep one row per id with
 * the later entry winning, queries list the highest id first, and an OFFLINE entry deletes its
 * row. The database in use follows the user name in UserPrefs, even for a helper created before
 * the name changed.
 */
package com.cydaro.smgtnlib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydaro.smgtnlib.data.Evaluate;
import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGBaseDaoTest {

    private static Evaluate evaluate(long id, String day, String text, String status) {
        // A null status is written as JSON null, otherwise quoted. The text is inserted unescaped,
        // so it must not contain a double quote.
        return Evaluate.fromJson("{\"evaluateId\":" + id + ",\"createDate\":\"2024-01-" + day + " 08:00:00\""
                + ",\"evaluateText\":\"" + text + "\",\"evaluateStatCd\":" + (status == null ? null : "\"" + status + "\"") + "}");
    }

    @Test
    public void upsertKeepsOneRowPerIdListsNewestFirstAndDropsOffline() {
        // The user name picks which database the DAO opens, so it is set first.
        UserPrefs.getInstance().setUserName("upsert");
        EvaluateDaoHelper dao = new EvaluateDaoHelper("EvaluateMessage");
        // Id 1 appears twice and the later, edited entry replaces the first, leaving 2 rows, with
        // id 2 listed before id 1.
        dao.bulkInsert(Arrays.asList(evaluate(1, "01", "old", null), evaluate(2, "03", "newest", "ONLINE"),
                evaluate(1, "02", "edited", "ONLINE")));
        List<Evaluate> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals("newest", all.get(0).getEvaluateText());
        assertEquals("edited", all.get(1).getEvaluateText());

        // An OFFLINE status for an existing id removes that row instead of storing it.
        dao.bulkInsert(Arrays.asList(evaluate(2, "03", "newest", "OFFLINE")));
        assertNull(dao.query(2));
        assertEquals(1, dao.queryAll().size());

        // "id desc" orders by number: 10 comes before 9.
        HomeworkDaoHelper homeworks = new HomeworkDaoHelper("ParentingHomework");
        homeworks.bulkInsert(Arrays.asList(Homework.fromJson("{\"homeworkId\":9}"), Homework.fromJson("{\"homeworkId\":10}")));
        assertEquals(10, homeworks.queryAll().get(0).getHomeworkId());
    }

    @Test
    public void theLoggedInUserNamePicksTheDatabase() {
        UserPrefs prefs = UserPrefs.getInstance();
        prefs.setUserName("alice");
        // The two helpers are made with different tag strings, yet the row is found, so only the
        // user name selects the database.
        new EvaluateDaoHelper("EvaluateMessage").insert(evaluate(7, "01", "alice's", null));
        // A DAO kept across the change of user follows it.
        EvaluateDaoHelper dao = new EvaluateDaoHelper("SGReceiver");
        prefs.setUserName("bob");
        assertNull(dao.query(7));
        prefs.setUserName("alice");
        assertEquals("alice's", dao.query(7).getEvaluateText());
    }
}
