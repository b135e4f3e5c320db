/*
 * Checks two static formatting helpers of MyAdapter with the application context. ago turns an age
 * in milliseconds into a timestamp that far in the past and formats it, so each assert probes one
 * edge of a range.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String ago(long millis) {
        return MyAdapter.genDeltaTimeString(context, System.currentTimeMillis() - millis);
    }

    @Test
    public void relativeTimeAcrossItsRanges() {
        long min = 60_000L, hour = 60 * min, day = 24 * hour;
        // An age under a minute, and a timestamp in the future (a negative age), both read Just
        // now.
        assertEquals("Just now", ago(59_000));
        assertEquals("Just now", ago(-hour));
        // Units are whole and floored: 59 minutes 59 seconds still reads 59 minutes, not an hour.
        assertEquals("1 minutes ago", ago(min + 1000));
        assertEquals("59 minutes ago", ago(hour - 1000));
        assertEquals("1 hours ago", ago(hour));
        assertEquals("23 hours ago", ago(day - 1000));
        assertEquals("1 days ago", ago(day));
        // Below 30 days the text is relative; at 30 days it becomes the date as year-month-day.
        assertEquals("29 days ago", ago(30 * day - 1000));
        long old = System.currentTimeMillis() - 30 * day;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)),
                MyAdapter.genDeltaTimeString(context, old));
    }

    @Test
    public void commentNamesTheRepliedUserOnlyWhenGiven() {
        assertEquals("Ann: hi", MyAdapter.genCommentString(context, "Ann", null, "hi").toString());
        // An empty replied-to name and a null one both give the plain form.
        assertEquals("Ann: hi", MyAdapter.genCommentString(context, "Ann", "", "hi").toString());
        assertEquals("Ann replied to Bob: hi", MyAdapter.genCommentString(context, "Ann", "Bob", "hi").toString());
    }
}
