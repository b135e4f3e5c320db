/*
 * Shows attendance clock times in a pull-to-refresh list, filtered to a chosen recent period.
 * loadRecords fetches the whole record array from the server, caches it in mRecords and passes it
 * to parserRecords. parserRecords clears the adapter and adds each clockTime at or after the
 * period's start. The period index mTimeRange is shared by the selection dialog, the label and
 * every refresh, so changing it re-filters the cache without a network call. Adapter and view
 * updates go through runOnUiThread, so they run on the main thread whichever thread calls
 * parserRecords.
 */
package com.cydaro.smgtnlib.UI.Record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.ClockRecordAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockInOutRecord extends BaseActivity
// 考勤查看
{
	private Button mBtnBack;

	private PullToRefreshListView mListView;

	private TextView mTextMsg;

	private TextView mTextTime;

	private ClockRecordAdapter mAdapter;

	/**
	 * Index of the period: 0 is one week and 1 is two weeks, while anything else in parserRecords
	 * means one month. It starts at 2, the month.
	 */
	private int mTimeRange = 2;

	/**
	 * Whole array from the last successful response, kept so that changing the period re-filters
	 * it without a new request. It is null until the first load succeeds.
	 */
	private JSONArray mRecords;

	private ConcurrentHttpEngineManager mCoHttpEgMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_inout_record);

		mBtnBack = this.findViewById(R.id.title_btn_back);
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) HttpManager.getInstance()
				.getConcurrentEngineManager();
		// setEvent and initList run before loadRecords because its callback uses mListView and,
		// through parserRecords, mAdapter.
		this.setEvent();
		this.initList();
		this.loadRecords();

	}

	private void setEvent() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows a single-choice dialog with mTimeRange preselected. Choosing an item filters the
	 * cached records at once and updates the label, while Cancel changes nothing.
	 */
	public void onSelectTimeClick(View v) {

		new android.app.AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { "一星期内", "两星期内", "一个月内" },
						mTimeRange, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								parserRecords(which);
								dialog.dismiss();
								// Stored after filtering so that a later pull-to-refresh, which
								// calls parserRecords(mTimeRange), applies the same range again.
								mTimeRange = which;
								setTextTime(mTimeRange);

							}
						}).setNegativeButton("取消", null).show();

	}

	private void initList() {
		mTextMsg = findViewById(R.id.clock_record_text_msg);
		mListView = findViewById(R.id.clock_record_list);
		mTextTime = findViewById(R.id.clock_record_text_time);

		mAdapter = new ClockRecordAdapter(this);
		// Only pull-down refresh is used, and it refetches the records, so onLoadMore has nothing
		// to do.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(mAdapter);
		mListView
				.setPullToRefreshListViewListener(new PullToRefreshListView.IPullToRefreshListViewListener() {
					@Override
					public void onRefresh() {
						loadRecords();
					}

					@Override
					public void onLoadMore() {
					}
				});

		setTextTime(mTimeRange);
	}

	/**
	 * Values outside 0 to 2 leave the label unchanged.
	 */
	private void setTextTime(int type) {
		if (type == 0) {
			mTextTime.setText("一星期内");
		} else if (type == 1) {
			mTextTime.setText("两星期内");
		} else if (type == 2) {
			mTextTime.setText("一个月内");
		}
	}

	/**
	 * Each update goes through runOnUiThread, which runs at once on the main thread and otherwise
	 * queues in call order, so the clear always lands before the adds from the same parse.
	 */
	private void clearItem() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// remove all info
				mAdapter.clearTime();

				// adapter data changed, refresh message
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void addItem(final long time) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// add item info
				mAdapter.addTime(time);

				// adapter data changed, refresh message
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setNodataMsg(final boolean noData) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// set message visible
				if (noData)
					mTextMsg.setVisibility(View.VISIBLE);
				else
					mTextMsg.setVisibility(View.GONE);
				// stop refresh
				mListView.stopRefresh();
			}
		});
	}

	private void parserRecords(int type) {

		boolean isNodata = true;

		// Emptied first, so records that are gone from a new answer are no longer shown.
		this.clearItem();

		// With no records loaded yet, or an empty array, the list stays empty and the no-data
		// message is shown.
		if (mRecords != null && mRecords.length() > 0) {

			// The cutoff is local midnight today moved back by the period. For example, at 15:00
			// on a Friday, type 0 gives the midnight that starts the previous Friday, so eight
			// calendar days including today are kept. clockTime must be epoch milliseconds for the
			// comparison to hold.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			if (type == 0) {
				c.add(Calendar.DAY_OF_YEAR, -7);
			} else if (type == 1) {
				c.add(Calendar.DAY_OF_YEAR, -14);
			} else {
				// Any type other than 0 or 1 falls here and goes one calendar month back.
				c.add(Calendar.MONTH, -1);
			}

			long t = c.getTimeInMillis();

			for (int i = 0; i < mRecords.length(); i++) {
				try {
					// A bad or missing entry throws JSONException and only that entry is skipped;
					// the rest are still filtered.
					if (mRecords.getJSONObject(i).getLong("clockTime") >= t) {
						this.addItem(mRecords.getJSONObject(i).getLong(
								"clockTime"));
						isNodata = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Besides the message, this also ends the pull-to-refresh animation on the main thread.
		if (isNodata)
			this.setNodataMsg(true);
		else
			this.setNodataMsg(false);

	}

	/**
	 * Fetches every record and leaves the time filtering to parserRecords. Failures and
	 * non-success result codes leave mRecords and the list unchanged, and end the refresh.
	 */
	private void loadRecords() {

		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/record/getrecord.json", Method.GET, null);

		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
						mListView.stopRefresh();
					}

					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {

						// Non-success codes skip parsing, leaving the current list in place.
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {

							JSONObject json = packet.getResponseJsonObj();

							try {
								mRecords = json.getJSONArray("records");
								parserRecords(mTimeRange);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mListView.stopRefresh();
					}
				});
	}

}
