/*
 * Shows a list of notices: it starts with those stored in a local database, then refreshes them
 * from a server and keeps the two in step. A pull-to-refresh, a load-more or a chosen date range
 * builds a GET packet bounded by the dates of the newest or oldest shown notice. A second packet
 * asking for OFFLINE notices over the same bounds is chained to it. The HTTP callbacks delete
 * OFFLINE notices from the database, store new ones, merge them into mNoticeList and post messages
 * to mHandler. mHandler refreshes the adapter and stops the loading indicators. Scrolling
 * re-checks notices not updated for 30 seconds against the server and removes any that have gone
 * OFFLINE.
 */
package com.cydaro.smgtnlib.UI.Announcement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.AnnouncementAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.UI.DateAreaSelector.DateAreaSelector;
import com.cydaro.smgtnlib.common.GlobalMessage;
import com.cydaro.smgtnlib.dao.NoticeDaoHelper;
import com.cydaro.smgtnlib.data.Notice;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * onItemClick and onScrollStateChanged are empty; of the list callbacks only onScroll, onRefresh
 * and onLoadMore act.
 */
public class Announcement extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshListView.IPullToRefreshListViewListener,
		AbsListView.OnScrollListener {
	private static final int DATE_AREA_SELECT_REQUEST = 1;
	/**
	 * These two values differ from 0 and 1, which the handler treats as plain stop-loading
	 * messages.
	 */
	private static final int MSG_NEW_NOTICE = 0x1000001;
	private static final int MSG_DEL_NOTICE = 0x1000002;
	public static final String ACTION_NEW_NOTICE = "com.cydaro.smgtnlib.UI.Announcement.NEW_NOTICE";

	private PullToRefreshListView announcementList;
	private List<Notice> mNoticeList;
	private AnnouncementAdapter mAdapter;
	private TextView time_area_ind;
	/**
	 * True from a date range being chosen until the handler consumes the answer to that range's
	 * request; while true, onRefresh sends nothing and the handler shows a database range query.
	 */
	private boolean selMode = false;
	/**
	 * Makes the first onRefresh a plain first-page search; every later refresh asks for notices
	 * newer than the newest shown.
	 */
	private boolean searchRefresh = true;
	/**
	 * Set until the first non-empty, successful answer outside selMode, which replaces the
	 * database-loaded list instead of merging into it.
	 */
	private boolean firstUpdate = true;
	/**
	 * Chosen range, widened in onActivityResult to run from 00:00:00 of the first day to 23:59:59
	 * of the last.
	 */
	private Date mSelBeginDate, mSelEndDate;

	private HttpManager mHttpManager;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	private NoticeDaoHelper mDBHelper;

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.announcement);

		announcementList = findViewById(R.id.announcement_list);
		time_area_ind = findViewById(R.id.time_area_ind);

		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
				.getConcurrentEngineManager();

		mDBHelper = new NoticeDaoHelper("Announcement");
		// The adapter starts on the stored notices, so the list shows content before any network
		// answer.
		mNoticeList = getNotices();
		mAdapter = new AnnouncementAdapter(Announcement.this, mNoticeList);
		announcementList.setAdapter(mAdapter);

		announcementList.setPullLoadEnable(true);
		announcementList.setOnItemClickListener(this);
		announcementList.setOnScrollListener(this);
		announcementList.setPullToRefreshListViewListener(this);

		// Opening this screen counts every pushed notice as read.
		UnReadPushMsgCountPrefs.getInstance().setUnReadNoticeCount(0);
	}

	@Override
	public void onLayoutLoaded() {
		Slog.d("SmartGarden", "onLayoutLoaded");
		announcementList.refresh();
	}

	/**
	 * A null status leaves out the noticeStatCd parameter, so the search covers all statuses;
	 * otherwise the status's string form filters it.
	 */
	private SGHttpCommonPacket getPacket(SGBaseType.StatusCode status) {
		HttpParameters parameters = new HttpParameters();
		if (status != null) {
			parameters.put("noticeStatCd", status + "");
		}
		return new SGHttpCommonPacket("/json/notice/searchNotices.json",
				Method.GET, parameters);
	}

	private List<Notice> getNotices() {
		return mDBHelper.queryAll();
	}

	/**
	 * mNoticeList is kept newest first, so the last notice's date is the upper bound for older
	 * notices; an empty list gives no bound at all.
	 */
	private SGHttpCommonPacket getLoadMorePacket(SGBaseType.StatusCode status) {
		Date endDate = null;
		if (mNoticeList != null && mNoticeList.size() > 0) {
			endDate = mNoticeList.get(mNoticeList.size() - 1).getDate();
		}
		SGHttpCommonPacket packet = getPacket(status);
		packet.setDateSelection(null, endDate);
		return packet;
	}

	/**
	 * Uses the first, newest notice's date as the lower bound; with an empty list the request has
	 * no date bound.
	 */
	private SGHttpCommonPacket getRefreshPacket(SGBaseType.StatusCode status) {
		Date beginDate = null;
		if (mNoticeList != null && mNoticeList.size() > 0) {
			beginDate = mNoticeList.get(0).getDate();
		}
		SGHttpCommonPacket packet = getPacket(status);
		packet.setDateSelection(beginDate, null);
		return packet;
	}

	/**
	 * Removes in place through the iterator, so the list passed in is changed and then returned.
	 */
	private List<Notice> trimOfflineNotice(List<Notice> notices) {
		Iterator<Notice> iterator = notices.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getStatusCode() == SGBaseType.StatusCode.OFFLINE) {
				iterator.remove();
			}
		}
		return notices;
	}

	/**
	 * Replaces by id and appends. For example, dest [A, B] with src [B', C] becomes [A, B', C],
	 * and sort then restores date order.
	 */
	private void merge(List<Notice> dest, List<Notice> src) {
		for (Notice ns : src) {
			for (Notice nd : dest) {
				if (nd.getNoticeId() == ns.getNoticeId()) {
					// The break right after remove leaves the for-each before it can advance over
					// the changed list.
					dest.remove(nd);
					break;
				}
			}
			dest.add(ns);
		}
	}

	/**
	 * Sorts newest first by create time; notices created at 9000 and 5000 end up in that order.
	 */
	private void sort(List<Notice> notices) {
		Comparator<Notice> comparator = new Comparator<Notice>() {
			@Override
			public int compare(Notice lhs, Notice rhs) {
				long t1 = lhs.getCreateTime(), t2 = rhs.getCreateTime();
				return t1 > t2 ? -1 : (t1 == t2) ? 0 : 1;
			}
		};
		Collections.sort(notices, comparator);
	}

	/**
	 * Returns right after the first match, so the loop never continues over the changed list; an
	 * empty list or no match only logs.
	 */
	private void deleteNotice(long noticeId) {
		if (mNoticeList != null && mNoticeList.size() > 0) {
			for (Notice n: mNoticeList) {
				if (n.getNoticeId() == noticeId ) {
					mNoticeList.remove(n);
					return;
				}
			}
		}
		SGAppLog.d("deleteNotice", "not found in noticelist");
	}

	/**
	 * Finds notices whose last check is at least 30 seconds old and stamps them with the current
	 * time. It then asks the server which OFFLINE notices fall inside their create-time span and
	 * deletes those from the database and from mNoticeList.
	 */
	private void syncDeletedNotices(List<Notice> notices) {
		long beginTime = 0, endTime = 0;

		Time time = new Time();
		time.setToNow();

		// In newest-first order, the first stale notice sets endTime and each later stale one
		// overwrites beginTime. Stale create times 50000, 30000 and 20000 give end 50000 and begin
		// 20000.
		for (int i = 0; i < notices.size(); i++) {
			Notice notice = notices.get(i);
			long lastUpdateTime = notice.getLastUpdateTime();
			// update if not updated within the last 30 seconds
			if (time.toMillis(true) - lastUpdateTime >= 30 * 1000) {
				// The list is a shallow copy, so this stamp lands on the same Notice objects that
				// mNoticeList holds.
				notice.setLastUpdateTime(time.toMillis(true));
				if (endTime == 0)
					endTime = notice.getCreateTime();
				else
					beginTime = notice.getCreateTime();
			}
		}
		// Writes every given notice back, so the new stamps reach the database even when no
		// request follows.
		mDBHelper.bulkInsert(notices);

		// endTime of 0 means no notice was stale; a single stale notice gives a span that starts
		// and ends at its own create time.
		if (endTime == 0) {
			return;
		}
		else if (beginTime == 0) {
			beginTime = endTime;
		}
		// let beginTime <= creatTime <= endTime
		endTime = endTime + 1000;
		beginTime = beginTime - 1000;

		Date endDate = new Date(endTime);
		Date beginDate = new Date(beginTime);
		SGHttpCommonPacket packet = getPacket(SGBaseType.StatusCode.OFFLINE);
		packet.setDateSelection(beginDate, endDate);

		mCoHttpEgMgr.putHttpEngine(packet, Announcement.this,
				new HttpCallback<SGHttpCommonPacket>() {
					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {

							JSONArray jArray = packet.getResponseJsonObj()
									.optJSONArray("notices");
							Notice notice;
							boolean needUpdateList = false;
							if (jArray != null && jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									try {
										notice = Notice.fromJson(jArray.get(i)
												.toString());
										// A notice is dropped from the shown list only when the
										// database delete removed a row, and only then is a redraw
										// posted.
										if (mDBHelper.delete(notice.getNoticeId()) > 0 ) {
											needUpdateList = true;
											deleteNotice(notice.getNoticeId());
										} else {
											SGAppLog.d("deleteNotice", "not found in db");
										}
									} catch (JSONException | JsonParseException e) {
										e.printStackTrace();
									}
								}
							}
							if (needUpdateList) {
								mHandler.obtainMessage(MSG_DEL_NOTICE)
										.sendToTarget();
							}
						}
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
					}
				});
	}

	/**
	 * Positions are clamped to the list size and used as a half-open range. For 5 notices with
	 * first 8 and last 9, this yields first 4 and end 5, so only one notice is synced.
	 */
	private void updateVisibleItems() {
		// The background reads a copy taken here, on the main thread, which alone changes
		// mNoticeList, so a load or a sync answer can't change it while it is read.
		final List<Notice> noticeList = mNoticeList == null ? null : new ArrayList<Notice>(mNoticeList);
		// Each call gets its own single-thread executor, so this task doesn't wait behind other
		// AsyncTasks on the default serial executor.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				int first;
				int end;
				if (noticeList == null || noticeList.size() <= 0) {
					return null;
				}
				// The list's header row is position 0, so notices start at position 1.
				first = Math.max(announcementList.getFirstVisiblePosition() - 1, 0);
				// Keeps first a valid index even when the header position exceeds the notice
				// count.
				if (first >= noticeList.size()) {
					first = noticeList.size() - 1;
				}
				// Visible position p holds notice index p-1, so p itself is the exclusive end of
				// the sublist.
				end = announcementList.getLastVisiblePosition();
				if (end > noticeList.size()) {
					end = noticeList.size();
				}
				if (first >= end) {
					return null;
				}
				SGAppLog.d("Visible Items", first + " | " + end);
				List<Notice> notices = noticeList.subList(first, end);
				syncDeletedNotices(notices);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
			}
		}.executeOnExecutor(executor, (Void) null);
		// The one task still runs to its end; then the executor's thread ends too.
		executor.shutdown();
	}

	/**
	 * Sends the packet and its chained packet together. One callback first applies the chained
	 * OFFLINE list to the database, then handles the main answer. Every outcome ends in one
	 * handler message, which ends loading.
	 */
	private void updateNotice(SGHttpCommonPacket packet, final int updateDir) {
		mCoHttpEgMgr.putHttpEngine(packet, Announcement.this,
				new HttpCallback<SGHttpCommonPacket>() {
					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						JSONArray jArray;
						List<Notice> noticeList = new ArrayList<Notice>();
						SGHttpCommonPacket trimPacket = (SGHttpCommonPacket) packet
								.getNextBasePacket();

						// update deleted notice in db
						if (trimPacket != null
								&& trimPacket.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
										.getValue()) {
							jArray = trimPacket.getResponseJsonObj()
									.optJSONArray("notices");
							Notice notice;
							if (jArray != null && jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									try {
										notice = Notice.fromJson(jArray.get(i)
												.toString());
										mDBHelper.delete(notice.getNoticeId());
									} catch (JSONException | JsonParseException e) {
										e.printStackTrace();
									}
								}
							}
						}

						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {
							jArray = packet.getResponseJsonObj().optJSONArray(
									"notices");

							Time time = new Time();
							long mills;

							time.setToNow();
							// Every parsed notice gets the same stamp, so syncDeletedNotices skips
							// them for the next 30 seconds. An entry that fails to parse is
							// printed and skipped.
							mills = time.toMillis(true);
							if (jArray != null && jArray.length() > 0) {

								// parse notices
								for (int i = 0; i < jArray.length(); i++) {
									try {
										Notice notice = Notice.fromJson(jArray
												.get(i).toString());
										notice.setLastUpdateTime(mills);
										noticeList.add(notice);
										SGAppLog.d("GetNotice", notice.toString());
									} catch (JSONException | JsonParseException e) {
										e.printStackTrace();
									}
								}
								if (!selMode) {
									// The full parsed list, OFFLINE entries included, is stored;
									// only the in-memory list drops them next.
									mDBHelper.bulkInsert(noticeList);
									trimOfflineNotice(noticeList);
									if (firstUpdate) {
										// Assigning a new list object here is why the handler
										// passes mNoticeList to the adapter again.
										mNoticeList = noticeList;
										firstUpdate = false;
									}
									else {
										merge(mNoticeList, noticeList);
										sort(mNoticeList);
									}
									mHandler.obtainMessage(
											MSG_NEW_NOTICE, updateDir)
											.sendToTarget();
									// Returning here skips MSG_UPDATE_DONE, which otherwise ends loading
									// with the list unchanged.
									return;
								}
								else {
									// Stored so that the handler's range query over the DB shows
									// them. This message carries no direction. The handler reads
									// one only outside selMode.
									mDBHelper.bulkInsert(noticeList);
									mHandler.obtainMessage(MSG_NEW_NOTICE)
											.sendToTarget();
								}
							}

						}
						// MSG_UPDATE_DONE covers a non-success result or an empty notice array.
						// MSG_UPDATE_FAILED covers a failed request.
						mHandler.obtainMessage(GlobalMessage.MSG_UPDATE_DONE)
								.sendToTarget();
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
						mHandler.obtainMessage(GlobalMessage.MSG_UPDATE_FAILED)
								.sendToTarget();
					}
				});
	}

	private static final int MSG_TOGGLE_REFRESHING = 0;
	/**
	 * Runs on the thread that created the activity and turns each update outcome into list and
	 * indicator changes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SGAppLog.d("Announcement", "recv msg "+msg.what);
			switch (msg.what) {
			case MSG_NEW_NOTICE:
				// A date-range answer shows the database's stored notices for the range, not the
				// parsed answer itself, and leaves selMode.
				if (selMode) {
					List<Notice> list = mDBHelper.queryBetween(mSelBeginDate,
							mSelEndDate);
					mNoticeList.clear();
					if (list != null) {
						mNoticeList.addAll(list);
					}
					selMode = false;
				}
				else {
					//load full list
					SGAppLog.d("UpdateNotice",
							announcementList.getFirstVisiblePosition()
									+ " | "
									+ announcementList.getLastVisiblePosition());
					// When the row at position size, the last notice's row behind the header, is
					// visible, another request in the same direction is sent. Loading thus repeats
					// until the screen is filled or an answer comes back empty.
					if (announcementList.getLastVisiblePosition() == mNoticeList.size() ) {
						int dir = (Integer) msg.obj;
						SGHttpCommonPacket updatepacket;
						SGHttpCommonPacket trimpacket;
						// ARG_UPDATE_DIR_NEW selects the refresh bounds; any other value selects load-more
						// bounds. msg.obj must carry the Integer direction, or the unboxing fails.
						if (dir == GlobalMessage.ARG_UPDATE_DIR_NEW) {
							updatepacket = getRefreshPacket(null);
							trimpacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
						} else {
							updatepacket = getLoadMorePacket(null);
							trimpacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
						}
						// The OFFLINE request rides along as the next packet, and updateNotice
						// reads it through getNextBasePacket.
						updatepacket.next(trimpacket);
						updateNotice(updatepacket, dir);
					}
				}
			// MSG_NEW_NOTICE has no break, so it continues into this case; both paths hand the
			// list to the adapter and stop loading.
			case MSG_DEL_NOTICE:
				mAdapter.setContentList(mNoticeList);
				mAdapter.notifyDataSetChanged();
				onLoad();
				break;
			// Messages 0 and 1 only stop the loading indicators.
			case 1:
			case MSG_TOGGLE_REFRESHING:
				onLoad();
				break;
			// In selMode this is the only place an empty or unsuccessful date-range answer shows
			// the stored notices for the range.
			case GlobalMessage.MSG_UPDATE_DONE:
				if (selMode) {
					List<Notice> list = mDBHelper.queryBetween(mSelBeginDate,
							mSelEndDate);
					mNoticeList.clear();
					if (list != null) {
						mNoticeList.addAll(list);
					}
					selMode = false;
					mAdapter.setContentList(mNoticeList);
					mAdapter.notifyDataSetChanged();
				}
				onLoad();
				break;
			case GlobalMessage.MSG_UPDATE_FAILED:
				if (selMode) {
					List<Notice> list = mDBHelper.queryBetween(mSelBeginDate,
							mSelEndDate);
					mNoticeList.clear();
					if (list != null) {
						mNoticeList.addAll(list);
					}
					selMode = false;
				} else {
					// Outside selMode a failed request falls back to the whole stored list.
					mNoticeList = getNotices();
				}
				mAdapter.setContentList(mNoticeList);
				mAdapter.notifyDataSetChanged();
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	public void onReplyClick(View v) {
		Slog.d("SmartGarden", "onReplyClick");

	}

	public void onDeleteClick(View v) {
		Slog.d("SmartGarden", "onDeleteClick");
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever is running, and records now
	 * as the refresh time.
	 */
	private void onLoad() {
	    announcementList.stopRefresh();
	    announcementList.stopLoadMore();
	    announcementList.setRefreshTime(System.currentTimeMillis());
	}


	/**
	 * Both title buttons route here; the next button opens the same date selector as
	 * onSelectTimeClick.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_btn_back) {
			finish();
		} else if (viewId == R.id.title_btn_next) {
			Intent dateSelectIntent = new Intent(this, DateAreaSelector.class);
			startActivityForResult(dateSelectIntent, DATE_AREA_SELECT_REQUEST);
		}

	}

	public void onTitleBackClick(View v) {
		finish();
	}

	public void onSelectTimeClick(View v) {
		Intent dateSelectIntent = new Intent(this, DateAreaSelector.class);
		startActivityForResult(dateSelectIntent, DATE_AREA_SELECT_REQUEST);
	}

	/**
	 * Time.month counts from 0, so January, stored as 0, prints as 1.
	 */
	private String genDateAreaIndicatorString(long start, long end) {
		Time startT = new Time();
		startT.set(start);
		Time endT = new Time();
		endT.set(end);

		return getString(R.string.date_area_indicator, startT.year,
				startT.month + 1, startT.monthDay, endT.year, endT.month + 1,
				endT.monthDay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled selection changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DATE_AREA_SELECT_REQUEST:
				long start = data.getLongExtra("date_area_start", 0);
				long end = data.getLongExtra("date_area_end", 0);
				Time time = new Time();
				time.set(start);
				// Moves the start back to the start of its day, so notices from that whole day
				// match.
				time.hour = 0;
				time.minute = 0;
				time.second = 0;
				mSelBeginDate = new Date(time.toMillis(true));
				time.set(end);
				// Moves the end to the last second of its day, so the end day is included too.
				time.hour = 23;
				time.minute = 59;
				time.second = 59;
				time_area_ind.setText(genDateAreaIndicatorString(start, end));
				time_area_ind.setVisibility(View.VISIBLE);
				mSelEndDate = new Date(time.toMillis(true));
				// Clearing first leaves the list empty until the range answer arrives.
				mNoticeList.clear();
				mAdapter.setContentList(mNoticeList);
				mAdapter.notifyDataSetChanged();
				// Any onRefresh call made while selMode is true sends nothing, so only the range
				// request below runs.
				selMode = true;

				SGHttpCommonPacket packet = getPacket(null);
				packet.setDateSelection(mSelBeginDate, mSelEndDate);
				packet.setRowSelection(1, 10);
				announcementList.refresh();
				// The direction is not read for this answer, because the handler's selMode branch
				// ignores msg.obj.
				updateNotice(packet, GlobalMessage.ARG_UPDATE_DIR_OLD);
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// The date indicator is cleared because a plain refresh leaves any chosen range.
		if (!selMode) {
			SGHttpCommonPacket updatepacket;
			SGHttpCommonPacket trimpacket;
			time_area_ind.setText("");
			time_area_ind.setVisibility(View.INVISIBLE);
			// The first refresh asks for rows 1 to 10 with no date bounds and passes the older
			// direction. If the screen is not yet full, the handler then keeps loading older
			// notices.
			if (searchRefresh) {
				updatepacket = getPacket(null);
				trimpacket = getPacket(SGBaseType.StatusCode.OFFLINE);
				updatepacket.setRowSelection(1, 10);
				updatepacket.next(trimpacket);
				updateNotice(updatepacket, GlobalMessage.ARG_UPDATE_DIR_OLD);
				searchRefresh = false;
			} else {
				updatepacket = getRefreshPacket(null);
				trimpacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
				updatepacket.next(trimpacket);
				updateNotice(updatepacket, GlobalMessage.ARG_UPDATE_DIR_NEW);
				// A refresh also re-checks the visible notices for ones that went OFFLINE.
				updateVisibleItems();
			}
		}
	}

	@Override
	public void onLoadMore() {
		SGHttpCommonPacket updatepacket;
		SGHttpCommonPacket trimpacket;
		time_area_ind.setText("");
		time_area_ind.setVisibility(View.INVISIBLE);
		updatepacket = getLoadMorePacket(null);
		trimpacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
		updatepacket.next(trimpacket);
		updateNotice(updatepacket, GlobalMessage.ARG_UPDATE_DIR_OLD);
		updateVisibleItems();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Starting at -1 makes the first onScroll with real positions sync.
	 */
	private int prevFirstVisibleItem = -1;
	private int prevVisibleItemCount = -1;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Both values must change. Going from first 0 with 8 visible to first 1 with 8 visible
		// does not sync, while going to first 1 with 9 visible does.
		if (prevFirstVisibleItem != firstVisibleItem &&
				prevVisibleItemCount != visibleItemCount) {
			prevFirstVisibleItem = firstVisibleItem;
			prevVisibleItemCount= visibleItemCount;
			updateVisibleItems();
		}
	}
}
