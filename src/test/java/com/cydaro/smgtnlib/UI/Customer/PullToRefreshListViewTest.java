/*
 * Checks PullToRefreshListView on its own. The list holds three strings wrapped by its header and
 * footer, and it is measured and laid out at 480×800 so that touch positions mean real distances.
 * The listener appends "refresh" or "more" to calls, and each test compares that log with an exact
 * sequence, so extra callbacks fail as well as missing ones.
 */
package com.cydaro.smgtnlib.UI.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import com.cydaro.smgtnlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * Ordered log of listener callbacks, created fresh for each test instance.
     */
    private final List<String> calls = new ArrayList<>();
    private PullToRefreshListView list;

    @Before
    public void setUp() {
        list = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        list.setPullToRefreshListViewListener(new PullToRefreshListView.IPullToRefreshListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        // Fixed exact measure specs give the header and rows real sizes before any touch is sent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private String hint() {
        return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
    }

    private void touch(int action, float y) {
        // Builds an event at x=100 and the given y and passes it straight to onTouchEvent,
        // skipping dispatch. It recycles the event afterwards because MotionEvent instances are
        // pooled.
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        list.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void refreshAndPullReachTheListener() {
        // The hint shows loading while refreshing and returns to the pull prompt after
        // stopRefresh. The expected log holds two "refresh" entries in all, from refresh() and the
        // two drags of 290 and 20 pixels.
        list.refresh();
        assertEquals("Loading…", hint());
        list.stopRefresh();
        assertEquals("Pull down to refresh", hint());
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(List.of("refresh", "refresh"), calls);
    }

    @Test
    public void footerLoadsMoreOnlyWhenEnabled() {
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // The footer click is expected to be ignored before setPullLoadEnable(true). After that,
        // two clicks yield a single "more" while loading, and stopLoadMore lets the last click
        // load again, for two entries in all.
        footer.performClick();
        list.setPullLoadEnable(true);
        footer.performClick();
        footer.performClick();
        list.stopLoadMore();
        footer.performClick();
        assertEquals(List.of("more", "more"), calls);
    }

    @Test
    public void headerIsPositionZeroAndNotAnItem() {
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // With one header, item "a" sits at position 1, and the count of 5 is the header, three
        // items and the footer. Both ends are disabled, so they do not act as items.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals(5, list.getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(4));
        // The click listener receives the position counted with the header, so clicking position 1
        // reports 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(List.of(1), clicked);
    }
}
