/*
 * Shows parents' feedback to a teacher and lets the teacher reply to it. The list starts from the
 * local database and is then kept in step with the server through chained requests. Each request
 * also asks for OFFLINE feedback in the same time range, and those entries are removed from the
 * database. Network callbacks post to mHandler, which rebinds the adapter and stops the pull
 * indicators. mHandler may also chain another fetch while the list does not fill the screen.
 * Pull-to-refresh and load-more also check the visible rows in the background, so that items
 * removed on the server disappear here.
 */
package com.cydaro.smgtn.teacher.ui.feedbackmessage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtnlib.UI.Adapter.ContactMessageAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.common.GlobalMessage;
import com.cydaro.smgtnlib.dao.FeedbackDaoHelper;
import com.cydaro.smgtnlib.data.Feedback;
import com.cydaro.smgtnlib.data.SGBaseType.StatusCode;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.InputUtil;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mFeedbacks is replaced or extended by network callbacks, and the adapter is always rebound to it
 * afterwards. replyAtPosition stays -1 unless the comment input is open for an item.
 */
public class FeedbackMessage extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshListView.IPullToRefreshListViewListener,AbsListView.OnScrollListener {
	/**
	 * Both message codes only need to differ from the literal codes 0 to 3 used in mHandler.
	 */
	private static final int MSG_NEW_FEEDBACK = 0x1000001;
	private static final int MSG_DEL_FEEDBACK = 0x1000002;
	private PullToRefreshListView contactMessageList;
	private ContactMessageAdapter<Feedback> mAdapter;
	private FeedbackDaoHelper mDBHelper;
	private List<Feedback> mFeedbacks;
	private HttpManager mHttpManager;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	private EditText comment_edit;
	private LinearLayout mCommentInput;
	private int replyAtPosition = -1;
	private int prevFirstItem = -1;
	private int prevItemCount = -1;
	/**
	 * Set to false after the first successful fetch with results, so that fetch replaces the list
	 * loaded from the database instead of adding to it.
	 */
	private boolean firstUpdate = true;
	/**
	 * Set to false after the first refresh, so only that refresh asks for the first page instead
	 * of items newer than the list head.
	 */
	private boolean searchLatest = true;
	
	@Override
	public void onCreate(Bundle savedBd){
		super.onCreate(savedBd);
		setContentView(R.layout.contact_message);

		//setCommon ui title info
		Button mTitleBtnBack = findViewById(R.id.title_btn_back);
		mTitleBtnBack.setVisibility(View.VISIBLE);
		mTitleBtnBack.setOnClickListener(this);
		TextView mTitleText = findViewById(R.id.title_text);
		mTitleText.setText(R.string.mail_list_parentint_feedback);
		
		mCommentInput = findViewById(R.id.comment_input_layout);
		mCommentInput.setVisibility(View.GONE);
		
		comment_edit = findViewById(R.id.comment_edit);
		Button comment_send = findViewById(R.id.comment_send);
		comment_send.setOnClickListener(this);
		
		// load the list view
		contactMessageList = findViewById(R.id.contact_message_list);
		mDBHelper = new FeedbackDaoHelper("FeedbackMessage");
		mFeedbacks = getFeedbacks();
		mAdapter = new ContactMessageAdapter<Feedback>(this, mFeedbacks, false, this);
		
		contactMessageList.setAdapter(mAdapter);
		contactMessageList.setPullLoadEnable(true);
		
		contactMessageList.setOnScrollListener(this);
		contactMessageList.setOnItemClickListener(this);
		contactMessageList.setPullToRefreshListViewListener(this);
		
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		
		// Opening this screen counts as reading every pending feedback notice.
		UnReadPushMsgCountPrefs.getInstance().setUnReadFeedbackCount(0);
	}
	
	@Override
	public void onLayoutLoaded() {
		Slog.d("SmartGarden","onLayoutLoaded");
		// Starts the pull-to-refresh, which calls back into onRefresh.
		contactMessageList.refresh();
	}
	
	private List<Feedback> getFeedbacks(){
		return mDBHelper.queryAll();
	}
	
	/**
	 * With a null status no filter is sent, so the server decides which states come back.
	 * Otherwise the status is sent as its string form.
	 */
	private SGHttpCommonPacket getPacket(StatusCode status){
		HttpParameters httpParams = new HttpParameters();
		if (status != null){
			httpParams.put("feedbackStatCd", "" + status);
		}
		return new SGHttpCommonPacket("/json/feedback/getFeedbacks.json", Method.GET, httpParams);
	}
	
	/**
	 * The ids go in the request body as decimal strings, and the query parameters stay empty.
	 */
	private SGHttpCommonPacket getReplyPacket(long feedbackId, String msg, long parentId){
		HttpParameters httpParams = new HttpParameters();
		HashMap<String,String> content = new HashMap<String,String>();
		content.put("feedbackId", new StringBuilder(String.valueOf(feedbackId)).toString());
		content.put("messageText", msg);
		content.put("parentId", new StringBuilder(String.valueOf(parentId)).toString());
		return new SGHttpCommonPacket("/json/feedback/saveTeacherReply.do", Method.POST, httpParams, null, content);
	}
	
	/**
	 * Uses the create time of the last list item as the second bound, the same slot
	 * syncDeletedFeedbacks fills with its end date. An empty list leaves both bounds null.
	 */
	private SGHttpCommonPacket getLoadMorePacket(StatusCode status){
		Date startTime = null;
		if (mFeedbacks != null && mFeedbacks.size() > 0){
			startTime = new Date(mFeedbacks.get(mFeedbacks.size() - 1).getCreateTime());
		}
		SGHttpCommonPacket pkt = getPacket(status);	
		pkt.setTimeSelection(null, startTime);
		return pkt;
	}
	
	/**
	 * Uses the create time of the first list item as the first bound, the slot
	 * syncDeletedFeedbacks fills with its begin date.
	 */
	private SGHttpCommonPacket getRefreshPacket(StatusCode status){
		Date startTime = null;
		if (mFeedbacks != null && mFeedbacks.size() > 0){
			startTime = new Date(mFeedbacks.get(0).getCreateTime());
		}
		SGHttpCommonPacket pkt = getPacket(status);
		pkt.setTimeSelection(startTime, null);
		return pkt;
	}
	
	/**
	 * Orders newest first. Explicit comparisons avoid the overflow that subtracting two long times
	 * could cause. Equal times keep their order, since Collections.sort is stable.
	 */
	private void sort(List<Feedback> feedbacks){
		Comparator<Feedback> comp = new Comparator<Feedback>(){
			@Override
			public int compare(Feedback lhs, Feedback rhs) {
				long lTime = lhs.getCreateTime();
				long rTime = rhs.getCreateTime();
				if (lTime > rTime) {
					return -1;
				} else if (lTime == rTime) {
					return 0;
				} else {
					return 1;
				}
			}	
		};
		Collections.sort(feedbacks, comp);
	}
	
	/**
	 * Works on the given list itself and returns it. Callers run it after the database insert, so
	 * OFFLINE entries are still stored but are not shown.
	 */
	private List<Feedback> trimOfflineFeedback(List<Feedback> feedbacks){
		Iterator<Feedback> iterator = feedbacks.iterator();
		while (iterator.hasNext()){
			Feedback feedback = iterator.next();
			if (feedback.getStatusCode() == StatusCode.OFFLINE){
				iterator.remove();
			}
		}
		return feedbacks;
	}
	
	/**
	 * Returns right after the first removal, so the for-each loop never goes on over a list it has
	 * just changed.
	 */
	private void  deleteFeedback(long feedbackId){
		if (mFeedbacks == null || mFeedbacks.size() <= 0){
			SGAppLog.d("deleteFeedback", "not found in feedbacklist");
			return;
		}
		
		for (Feedback feedback : mFeedbacks){
			if (feedback.getFeedbackId() == feedbackId){
				mFeedbacks.remove(feedback);
				return;
			}
		}
		SGAppLog.d("deleteFeedback", "not found in feedbacklist");
	}
	
	/**
	 * Items touched in the last 30 seconds are skipped. Every other item is stamped with the
	 * current time, and their create times set the range to check. endTime takes the first stale
	 * item's create time and beginTime the last one's. Stale items created at 50000 and 20000 give
	 * a range of 19000 to 51000 after widening by 1000 ms on each side. A single stale item gives
	 * a range 2000 ms wide around it. The whole sublist is written to the database, even when
	 * nothing is stale.
	 */
	private void syncDeletedFeedbacks(List<Feedback> feedbacks ){
		long beginTime = 0;
		long endTime = 0;
		Time time = new Time();
		time.setToNow();
		for (int i = 0; i < feedbacks.size() ; i++){
			Feedback feedback = feedbacks.get(i);
			long lastUpdate = feedback.getLastUpdateTime();
			if (time.toMillis(true) - lastUpdate < 30 * 1000){
				//updated within the last 30 seconds
				continue;
			}
			feedback.setLastUpdateTime(time.toMillis(true));
			if (endTime == 0){
				endTime = feedback.getCreateTime();
			} else {
				beginTime = feedback.getCreateTime();
			}		
		}
		mDBHelper.bulkInsert(feedbacks);
		// No stale item was found, so there is nothing to ask the server about.
		if (endTime == 0){
			return;
		}
		if (beginTime == 0){
			beginTime = endTime;
		}
		endTime += 1000;
		beginTime -= 1000;
		Date endDate = new Date(endTime);
		Date beginDate = new Date(beginTime);
		SGHttpCommonPacket pkt = getPacket(StatusCode.OFFLINE);
		pkt.setTimeSelection(beginDate, endDate);
		mCoHttpEgMgr.putHttpEngine(pkt, this, new HttpCallback<SGHttpCommonPacket>(){
			@Override
			public void onSuccess(int id, SGHttpCommonPacket result) {
				boolean needUpdateList = false;
				if (result.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
					JSONObject jObject = result.getResponseJsonObj();
					JSONArray jArray = jObject.optJSONArray("feedbacks");
					
					if (jArray != null && jArray.length() > 0){
						for (int i = 0; i < jArray.length(); i++) {
							try {
								Feedback feedback = Feedback.fromJson(jArray.get(i).toString());
								// An entry is removed from the in-memory list only when a database
								// row was actually deleted, and only that triggers a list rebuild.
								long row = mDBHelper.delete(feedback.getFeedbackId());
								if (row > 0){
									needUpdateList = true;
									deleteFeedback(feedback.getFeedbackId());
								} else {
									SGAppLog.d("deleteFeedback", "not found in db");
								}
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
							
						}
					}
				}
				
				if (needUpdateList){
					mHandler.obtainMessage(MSG_DEL_FEEDBACK).sendToTarget();
				}
			}
			
			@Override
			public void onFail(int id, SGHttpCommonPacket result, SGHttpException e) {
				// do nothing
			}
		});
	}
	
	/**
	 * Each call runs on a new single-thread executor, shut down once its one task is in. The
	 * background reads a copy of mFeedbacks taken on the main thread, which changes the list. The
	 * header row is position 0, so data rows start at position 1. Positions are clamped so subList
	 * stays in range: 12 items with positions 4 to 15 sync subList(3, 12). Nothing is synced when
	 * first is not below last.
	 */
	private void updateVisibleItems(){
		final List<Feedback> shownFeedbacks = mFeedbacks == null ? null : new ArrayList<Feedback>(mFeedbacks);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		new AsyncTask<Void,Void,Object>(){
			@Override
			protected Object doInBackground(Void... args) {
				List<Feedback> feedbacks = null;
				if (shownFeedbacks != null && shownFeedbacks.size() > 0){
					int firstVisibleItem = Math.max(contactMessageList.getFirstVisiblePosition() - 1, 0);
					if (firstVisibleItem >= shownFeedbacks.size()){
						firstVisibleItem = shownFeedbacks.size() - 1;
					}
					int lastVisibleItem = contactMessageList.getLastVisiblePosition();
					if (lastVisibleItem > shownFeedbacks.size()){
						lastVisibleItem = shownFeedbacks.size();
					}
					if (firstVisibleItem < lastVisibleItem){
						SGAppLog.d("Visible Items",new StringBuilder(String.valueOf(firstVisibleItem)).append(" | ").append(lastVisibleItem).toString());
						feedbacks = shownFeedbacks.subList(firstVisibleItem, lastVisibleItem);
						syncDeletedFeedbacks(feedbacks);
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object obj){
			}
		}.executeOnExecutor(executor, new Void[]{null});
		executor.shutdown();
	}
	
	/**
	 * updatepacket carries the OFFLINE request as its next packet, and that answer comes back
	 * through getNextBasePacket. updateDir decides whether new items go before or after the
	 * current list.
	 */
	private void updateFeedback( SGHttpCommonPacket updatepacket, final int updateDir){
		mCoHttpEgMgr.putHttpEngine(updatepacket, this, new HttpCallback<SGHttpCommonPacket>(){
			@Override
			public void onSuccess(int id, SGHttpCommonPacket rst) {
				SGHttpCommonPacket trimPacket = (SGHttpCommonPacket) rst.getNextBasePacket();
				// OFFLINE entries are removed from the database first, before the main results are
				// inserted.
				if (trimPacket != null && trimPacket.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()){
					JSONObject jObject = trimPacket.getResponseJsonObj();
					JSONArray jArray = jObject.optJSONArray("feedbacks");
					
					if (jArray != null && jArray.length() > 0){
						for (int i = 0; i < jArray.length(); i++) {
							try {
								Feedback feedback = Feedback.fromJson(jArray.get(i).toString());
								mDBHelper.delete(feedback.getFeedbackId());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
							
						}
					}
				}
				
				if (rst.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
					JSONObject jObject = rst.getResponseJsonObj();
					JSONArray jArray = jObject.optJSONArray("feedbacks");
					
					Time time = new Time();
					time.setToNow();
					// One timestamp for the whole batch, so syncDeletedFeedbacks treats these
					// items as just updated for the next 30 seconds.
					long mills = time.toMillis(true);
					
					if (jArray != null && jArray.length() > 0){
						List<Feedback> feedbacks = new ArrayList<Feedback>();
						for (int i = 0; i < jArray.length(); i++) {
							try {
								Feedback feedback = Feedback.fromJson(jArray.get(i).toString());
								feedback.setLastUpdateTime(mills);
								feedbacks.add(feedback);
								SGAppLog.d("getFeedback",feedback.toString());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						// Entries that fail to parse are skipped. The rest are stored, OFFLINE
						// ones included, before trimOfflineFeedback drops those from the shown
						// list.
						mDBHelper.bulkInsert(feedbacks);
						
						trimOfflineFeedback(feedbacks);
						if (firstUpdate){
							mFeedbacks = feedbacks;
							firstUpdate = false;
						} else {
							// ARG_UPDATE_DIR_NEW: refresh (newer items go in front)
							if (updateDir == GlobalMessage.ARG_UPDATE_DIR_NEW){
								feedbacks.addAll(mFeedbacks);
								mFeedbacks = feedbacks;
							} else {
								mFeedbacks.addAll(feedbacks);
							}
						}
						
						// The direction goes with the message, so the handler can ask for more in
						// the same direction.
						mHandler.obtainMessage(MSG_NEW_FEEDBACK,Integer.valueOf(updateDir)).sendToTarget();
						return;
					}
				}
				// nothing new: just stop the refresh indicators
				mHandler.obtainMessage(2).sendToTarget();
				return;
			}
				
			@Override
			public void onFail(int id, SGHttpCommonPacket result, SGHttpException e) {
				// request failed: reload from the local database
				mHandler.obtainMessage(3).sendToTarget();
				return;
			}
		});
	}
	
	public void onReplyClick(View v) {
		Slog.d("SmartGarden", "onReplyClick");
	}

	public void onDeleteClick(View v) {
		Slog.d("SmartGarden", "onDeleteClick");
	}
	
	/**
	 * Stops both indicators, whichever one was running.
	 */
	private void onLoad(){
		contactMessageList.stopRefresh();
		contactMessageList.stopLoadMore();
		contactMessageList.setRefreshTime(System.currentTimeMillis());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{  
		// While the reply input is open, Back only closes it and clears the pending reply. The
		// event is consumed, so the activity stays.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mCommentInput.getVisibility() == View.VISIBLE) {
			replyAtPosition = -1;
			comment_edit.setText("");
			comment_edit.clearComposingText();
			InputUtil.HideKeyboard(comment_edit);
			mCommentInput.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Reads replyAtPosition, which must still point at the chosen item. The item is held in a
	 * final, so later list changes do not change which feedback gets the reply.
	 */
	private void replyFeedback(final String reply){
		final Feedback feedback = mFeedbacks.get(replyAtPosition);
		if (feedback != null){
			final long parentId = feedback.getFromParentId(); 
			final long feedbackId = feedback.getFeedbackId();
			// An id of -1 or 0 is taken as not known to the server, and no request is sent.
			if (feedbackId == -1 || feedbackId == 0){
				return;
			}
			
			SGHttpCommonPacket rplPkt = getReplyPacket(feedbackId, reply, parentId);
			mCoHttpEgMgr.putHttpEngine(rplPkt, this, new HttpCallback<SGHttpCommonPacket>(){
				@Override
				public void onSuccess(int id, SGHttpCommonPacket result) {
					int res = 0;
					if (result.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
						// refresh the ui
						Date date = new Date(System.currentTimeMillis());
						// Stamps the reply with the local time at the moment the server answers.
						feedback.setReply(reply, date);
						mDBHelper.update(feedback);
						mAdapter.setContentList(mFeedbacks);
						mAdapter.notifyDataSetChanged();
						
						res = R.string.settings_label_feedback_reply_success;
					} else {
						res = R.string.settings_label_feedback_reply_failed;
					}
					Toast.makeText(FeedbackMessage.this, res, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFail(int id, SGHttpCommonPacket result, SGHttpException e) {
					Toast.makeText(FeedbackMessage.this, R.string.settings_label_feedback_reply_failed, Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_back:
			finish();
			break;
		case R.id.operateReply:
			Object tag = v.getTag();
			int position = -1;
			// The reply button's tag carries the item position. Without an Integer tag the click
			// is ignored.
			if (tag != null && tag instanceof Integer){
				position = (Integer)tag;
			} else {
				break;
			}
			Slog.d("SmartGarden", "comment_btn position = " + position);
			// An item that already has a reply does not open the input.
			if (mFeedbacks.get(position).hasReply()){
				return;
			}
			comment_edit.requestFocus();
			InputUtil.ShowKeyboard(comment_edit);
			mCommentInput.setVisibility(View.VISIBLE);
			replyAtPosition = position;
			break;
		case R.id.comment_send:
			String reply = comment_edit.getText().toString();
			if (reply != null && !reply.equals("")){
				// Must run before replyAtPosition is reset to -1, since replyFeedback reads it. The
				// input closes at once, before the server answers.
				replyFeedback(reply);
				
				replyAtPosition = -1;
				comment_edit.setText("");
				comment_edit.clearComposingText();
				InputUtil.HideKeyboard(comment_edit);
				mCommentInput.setVisibility(View.GONE);
			}
			break;
		case R.id.operateDelete:
			// Delete has no action here.
			break;
		default:
			return;
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
				// Case 3 reloads from the database, then falls through to stop the indicators.
				// Cases 0, 1 and 2 only stop them.
				case 3:
					// reload from the local database, then stop the indicators
					mFeedbacks = getFeedbacks();
					mAdapter.setContentList(mFeedbacks);
					mAdapter.notifyDataSetChanged();
				case 0:
				case 1:
				case 2:
					onLoad();
					break;
				case MSG_NEW_FEEDBACK:
					SGAppLog.d("UpdateFeedbak",
							new StringBuilder(String
									.valueOf(contactMessageList
											.getFirstVisiblePosition()))
									.append(" | ")
									.append(contactMessageList
											.getLastVisiblePosition())
									.toString());
					// When the last visible position equals the list size, the list does not yet
					// reach past the screen, so another page in the same direction is fetched.
					// This repeats until it does, or until a fetch returns nothing.
					if (contactMessageList.getLastVisiblePosition() == mFeedbacks.size()){
						int direction = (Integer) msg.obj;
						SGHttpCommonPacket updatepacket = null;
						SGHttpCommonPacket trimpacket = null;
						// The follow-up uses the list as updated by the previous fetch, so its
						// time bounds move on each round.
						if (direction == GlobalMessage.ARG_UPDATE_DIR_NEW) {
							updatepacket = getRefreshPacket(null);
							trimpacket = getRefreshPacket(StatusCode.OFFLINE);
						} else {
							updatepacket = getLoadMorePacket(null);
							trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
						}
						updatepacket.next(trimpacket);
						updateFeedback(updatepacket, direction);
					}
					// falls through to refresh the list
				case MSG_DEL_FEEDBACK:
					mAdapter.setContentList(mFeedbacks);
					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		if (searchLatest){
			SGHttpCommonPacket updatepacket = getPacket(null);
			SGHttpCommonPacket trimpacket = getPacket(StatusCode.OFFLINE);
			updatepacket.setRowSelection(1, 10);
			updatepacket.next(trimpacket);
			updateFeedback(updatepacket, GlobalMessage.ARG_UPDATE_DIR_OLD);
			searchLatest = false;
		} else {
			SGHttpCommonPacket updatepacket = getRefreshPacket(null);
			SGHttpCommonPacket trimpacket = getRefreshPacket(StatusCode.OFFLINE);
			updatepacket.next(trimpacket);
			updateFeedback(updatepacket, GlobalMessage.ARG_UPDATE_DIR_NEW);
			updateVisibleItems();
		}
	}

	@Override
	public void onLoadMore() {
		SGHttpCommonPacket updatepacket = getLoadMorePacket(null);
		SGHttpCommonPacket trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
		updatepacket.next(trimpacket);
		updateFeedback(updatepacket, GlobalMessage.ARG_UPDATE_DIR_OLD);
		updateVisibleItems();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Any change in the first visible row closes the reply input and cancels the pending
		// reply. This way a position stored in replyAtPosition is not used after the rows have
		// moved.
		if (prevFirstItem != firstVisibleItem){
			prevFirstItem = firstVisibleItem;
			prevItemCount = visibleItemCount;
			
			replyAtPosition = -1;
			comment_edit.setText("");
			comment_edit.clearComposingText();
			InputUtil.HideKeyboard(comment_edit);
			mCommentInput.setVisibility(View.GONE);
		}
	}
}
