/*
 * Gives the row adapters an abstract BaseAdapter to extend, plus static helpers that any list code
 * can call. They build a relative-time label from a timestamp, the text of a comment line and an
 * @-prefixed name, and they size a ListView to fit every row. The helpers keep no state and read
 * their strings from the Context passed in.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;

/**
 * Base of the list adapters, with the text helpers their rows share.
 */
public abstract class MyAdapter extends BaseAdapter
{
	/**
	 * How long ago millis was: "just now" under a minute (and for times ahead of the clock), then
	 * minutes, hours, days, and the date from 30 days on.
	 */
	public static String genDeltaTimeString(Context context, long millis)
	{
		// A negative delta, from a time ahead of the clock, is below a minute, so it takes the
		// first branch.
		long delta = System.currentTimeMillis() - millis;
		if (delta < DateUtils.MINUTE_IN_MILLIS)
			return context.getString(R.string.just_a_moment_ago);
		if (delta < DateUtils.HOUR_IN_MILLIS)
			return context.getString(R.string.before_minutes_format, delta / DateUtils.MINUTE_IN_MILLIS);
		if (delta < DateUtils.DAY_IN_MILLIS)
			return context.getString(R.string.before_hours_format, delta / DateUtils.HOUR_IN_MILLIS);
		// DAY_IN_MILLIS is a long, so the product is computed in long arithmetic.
		if (delta < 30 * DateUtils.DAY_IN_MILLIS)
			return context.getString(R.string.before_days_format, delta / DateUtils.DAY_IN_MILLIS);
		return DateFormat.format("yyyy-MM-dd", millis).toString();
	}

	/** A comment row: "from: content", or "from reply to: content" when to is given. */
	public static CharSequence genCommentString(Context context, String from, String to, String content)
	{
		String text = from;
		// An empty to is treated the same as null, so no reply wording is added.
		if (to != null && to.length() > 0)
			text += " " + context.getString(R.string.app_reply) + " " + to;
		return text + context.getString(R.string.app_colon) + content;
	}

	public static void genAtFormat4TextView(Context context, TextView textView, String at)
	{
		// A null name leaves the view empty rather than showing a lone "@".
		textView.setText(at == null ? "" : "@" + at);
	}

	/**
	 * Sets the list's height to that of all its items and dividers, so it shows whole inside a
	 * scrolling parent; returns that height (0 and unchanged without an adapter).
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;
		int height = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			// Each row is built fresh, with no recycled view, just to measure it, so the cost
			// grows with the item count.
			View item = adapter.getView(i, null, listView);
			// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows, so 3 rows add 2 divider heights. The max keeps an empty
		// list from adding a negative one.
		height += listView.getDividerHeight() * Math.max(0, count - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		return height;
	}
}
