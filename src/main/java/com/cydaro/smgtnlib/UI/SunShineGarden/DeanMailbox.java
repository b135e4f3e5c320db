/*
 * Shows a mailbox backed by a local mail database and synced with a server: a user can write a new
 * mail, and a kindergarten user can reply to one. mMails is read from the database at start and is
 * the list the adapter shows. Pull-to-refresh and load-more send a getMails request with a chained
 * request for offline mails; the returned mails are written to the database, merged into mMails,
 * and reach the screen through mHandler. On scroll, visible mails last synced 30000 ms or more ago
 * are asked for again by date window, so mails gone offline are dropped and mails whose comment
 * state changed are replaced. Network callbacks report to mHandler by message code, and the
 * handler redraws the list, stops the refresh indicators or toasts a reply's result.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.DeanMailAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.common.GlobalMessage;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.dao.MailDaoHelper;
import com.cydaro.smgtnlib.data.Mail;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.UserType;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own click, item-click, pull-to-refresh and scroll listener, so every list event
 * and button press in the screen is routed into the methods below.
 */
public class DeanMailbox extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshListView.IPullToRefreshListViewListener, AbsListView.OnScrollListener{
	private DeanMailAdapter mAdapter;
	/**
	 * Expected in newest-first order: getRefreshPacket takes its head and getLoadMorePacket its
	 * tail as time bounds, and sort orders it by descending create date.
	 */
	private List<Mail> mMails;
	/**
	 * Stays true until the first onRefresh, which asks without a time bound; later refreshes are
	 * bounded by the head of mMails.
	 */
	private boolean searchLatest = true;
	/**
	 * Stays true until a load returns at least one mail; that result replaces mMails instead of
	 * being merged into it.
	 */
	private boolean firstUpdate = true;
	private HttpManager mHttpManager = HttpManager.getInstance();
	private ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
			.getConcurrentEngineManager();
	private LinearLayout new_mail_layout;
	private PullToRefreshListView mail_list;
	private EditText mail_title,mail_content;
	
	private LinearLayout mCommentInput;
	private EditText comment_edit;
	// 用于判断回复目标是否改变
	private long prevFocusMailId = -1;
	private long prevFocusParentId = -1;
	/**
	 * The mail and parent that a reply goes to. Both are -1 while the comment input is hidden.
	 */
	private long focusMailId = -1;
	private long focusParentId = -1;
	private MailDaoHelper mDBHelper;
	private TextView list_empty_indicate;
	/**
	 * These codes lie well above 0, 1 and 2, the plain load-ended codes that mHandler also
	 * handles.
	 */
	private static final int MSG_NEW_MAIL = 0x01000001;
	private static final int MSG_REPLY_SUCCESS = 0x01000002;
	private static final int MSG_REPLY_FAILED = 0x01000003;
	private static final int MSG_DEL_MAIL = 0x01000004;
	private static final int MSG_NEW_COMMENT = 0x01000005;
	// 用于判断是否连续滑动
	private int prevFirstVisibleItem = -1;
	private int prevVisibleItemCount = -1;

	/**
	 * A null status adds no mailStatCd parameter, so the request covers mails of every status.
	 * Otherwise the parameter is the status's string form, as in the OFFLINE trim requests.
	 */
	private SGHttpCommonPacket getPacket(SGBaseType.StatusCode status) {
		HttpParameters parameters = new HttpParameters();
		if(status != null){
			parameters.put("mailStatCd", "" + status );
		}
		return new SGHttpCommonPacket(
				"/json/mail/getMails.json", Method.GET,
				parameters);
	}
	
	/**
	 * Starts a refresh once the layout exists, which fills the list from the server on top of the
	 * cached mails.
	 */
	@Override
	public void onLayoutLoaded() {
		Slog.d("SmartGarden", "onLayoutLoaded");
		mail_list.refresh();
	}

	private List<Mail> getMails(){
		return mDBHelper.queryAll();
	}
	
	
	/**
	 * The typed text is cleared only when the target mail or parent differs from the last one
	 * opened. hideEditLayout does not reset the prev ids, so a draft survives closing and
	 * reopening the input on the same mail.
	 */
	private void showEditLayout(int position){
		Mail mail = mMails.get(position);
		focusMailId = mail.getMailId();
		focusParentId = mail.getParentId();
		if(prevFocusMailId != focusMailId || prevFocusParentId != focusParentId){
			comment_edit.setText("");
		}
		comment_edit.requestFocus();
		InputUtil.ShowKeyboard(comment_edit);
		mCommentInput.setVisibility(View.VISIBLE);
		prevFocusMailId = focusMailId;
		prevFocusParentId = focusParentId;
	}
	

	/**
	 * Scrolling calls this with false, which keeps the draft. A successful reply calls it with
	 * true, which clears it.
	 */
	private void hideEditLayout(boolean clearEditContent){
		if(clearEditContent){
			comment_edit.setText("");
			comment_edit.clearComposingText();
		};
		InputUtil.HideKeyboard(comment_edit);
		mCommentInput.setVisibility(View.GONE);
		focusMailId = -1;
		focusParentId = -1;
	}
	
	/**
	 * Uses the create date of the head, the newest mail, as the lower time bound. With an empty
	 * list no bound is set, so the request is not limited by time.
	 */
	private SGHttpCommonPacket getRefreshPacket(SGBaseType.StatusCode status) {
		Date startDate = null;
		if (mMails != null && mMails.size() > 0) {
			startDate = new Date(mMails.get(0).getCreateDate());
		}
		SGHttpCommonPacket packet = getPacket(status);
		packet.setTimeSelection(startDate, null);
		return packet;
	}

	/**
	 * Uses the create date of the tail, the oldest mail, as the upper time bound, so the server
	 * returns only older mails. With an empty list no bound is set.
	 */
	private SGHttpCommonPacket getLoadMorePacket(SGBaseType.StatusCode status) {
		Date endDate = null;
		if (mMails != null && mMails.size() > 0) {
			endDate = new Date(mMails.get(mMails.size() - 1).getCreateDate());
		}
		SGHttpCommonPacket packet = getPacket(status);
		packet.setTimeSelection(null, endDate);
		return packet;
	}

	/**
	 * Sends the title and text in a POST body. The list is not changed locally; on success a
	 * head-bounded refresh fetches the new mail.
	 */
	private void sendMail(String mailTitle, String mailText) {
		HttpParameters parameters = new HttpParameters();
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("mailText", mailText);
		body.put("mailTitle", mailTitle);
		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/mail/saveMail.do", Method.POST,
				parameters, null, body);
		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {
							// Tagged ARG_UPDATE_DIR_NEW, so after the first load the fetched mails
							// are put in front of mMails.
							updateMails(getRefreshPacket(null),GlobalMessage.ARG_UPDATE_DIR_NEW);
						    showToast(R.string.dean_mailbox_send_success);
						} else {
					
							showToast(R.string.dean_mailbox_send_failed);
						}
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
						showToast(R.string.dean_mailbox_send_failed);
					}

				});
	}

	/**
	 * Sends the reply text with the current focus ids. On success the replied mail is re-read from
	 * the database and force-synced so its new comment state is fetched; the result goes to
	 * mHandler as a message because the input and toast are UI work.
	 */
	private void replyMail(String messageText) {
		HttpParameters parameters = new HttpParameters();
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("mailId", "" + focusMailId);
		body.put("messageText", messageText);
		body.put("parentId", "" + focusParentId);
		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/mail/savePrincipalReply.do", Method.POST,
				parameters, null, body);
		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {
							List<Mail> mails = new ArrayList<Mail>();
							// focusMailId is read again here, when the answer arrives, not when
							// the reply was sent.
							Mail mail = mDBHelper.query(focusMailId);
							if (mail != null) {
								mails.add(mail);
								syncMails(mails, true);
							}
							mHandler.obtainMessage(MSG_REPLY_SUCCESS)
									.sendToTarget();
						} else {
							mHandler.obtainMessage(MSG_REPLY_FAILED)
									.sendToTarget();
						}
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
						mHandler.obtainMessage(MSG_REPLY_FAILED).sendToTarget();
					}

				});
	}

	/**
	 * Orders by descending create date. For example, mails created at 200 and 100 compare as -1,
	 * so the one at 200 comes first.
	 */
	private  void sort(List<Mail> mails){
		Comparator<Mail> comparator = new Comparator<Mail>() {     
            @Override     
            public int compare(Mail lhs, Mail rhs) {     
                long t1 =  lhs.getCreateDate();     
                long t2 =  rhs.getCreateDate();   
                return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1); 
            }   
        }; 	
        Collections.sort(mails,comparator);
	}
	
	/**
	 * Removes the first mail with this id and returns at once. Continuing the for-each loop after
	 * remove would throw ConcurrentModificationException.
	 */
	private void deleteMail(long mailId){
		if(mMails != null && mMails.size() > 0){
			for(Mail mail : mMails){
				if(mail.getMailId() == mailId){
					mMails.remove(mail);
					return;
				}
			}
		}	
		SGAppLog.d("deleteMail", "not found in maillist");
	}
	/**
	 * Marks the mails that are due for a sync and writes them all back to the database, then asks
	 * the server for one date window covering the marked mails. The window is queried twice
	 * through chained packets: once for OFFLINE mails, which get deleted, and once for all
	 * statuses, whose mails replace changed entries.
	 */
	private void syncMails(List<Mail> mails , boolean force){
		long beginTime = 0;
		long endTime = 0;
		Time time = new Time();
	    time.setToNow();
		for(int i = 0;i < mails.size();i++){
			Mail mail = mails.get(i);
			long lastUpdateTime = mail.getLastUpdateTime();
			// force skips the age check. Otherwise a mail is due when 30000 ms or more have passed
			// since its lastUpdateTime.
			if(force || time.toMillis(true) - lastUpdateTime >= 30000L){
				mail.setLastUpdateTime(time.toMillis(true));
				// With the input newest first, endTime takes the first due mail's date and
				// beginTime the last one's. Example: due mails created at 5000, 4000 and 3000 give
				// endTime 5000 and beginTime 3000.
				if(endTime == 0){
					endTime = mail.getCreateDate();
				}
				else{
					beginTime = mail.getCreateDate();
				}
			}
		}
		// Every mail passed in is written, but only the due ones carry a new lastUpdateTime.
		mDBHelper.bulkInsert(mails);
		
		// endTime still 0 means no mail was due, so no request is sent.
		if(endTime == 0){
			return;
		}
			if(beginTime == 0){
				beginTime = endTime;
			}
			// Widens the window by 1000 ms on each side. Example: 3000..5000 becomes 2000..6000; a
			// single due mail at 5000 gives 4000..6000.
			endTime += 1000;
			beginTime -= 1000;
		Date endDate = new Date(endTime);
			Date beginDate = new Date(beginTime);
			SGHttpCommonPacket syncPacket = getPacket(SGBaseType.StatusCode.OFFLINE);
			syncPacket.setDateSelection(beginDate, endDate);
			SGHttpCommonPacket packet = getPacket(null);
			packet.setDateSelection(beginDate, endDate);
			// The all-status packet is chained after the OFFLINE one, and its answer is read in
			// onSuccess through getNextBasePacket.
			syncPacket.next(packet);
			
			mCoHttpEgMgr.putHttpEngine(syncPacket, this, new HttpCallback<SGHttpCommonPacket>() {

				@Override
				public void onSuccess(int id, SGHttpCommonPacket packet) {
					JSONArray jArray;
					boolean needUpdateList = false;
					int msgwhat = 0;
					SGHttpCommonPacket next = (SGHttpCommonPacket) packet.getNextBasePacket();
					if(packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
						jArray = packet.getResponseJsonObj().optJSONArray("mails");
						if(jArray != null && jArray.length() > 0) {
							for(int i = 0; i < jArray.length(); i ++) {
								try {
									Mail mail = Mail.fromJson(jArray.get(i).toString());
									// A mail is taken out of mMails only when a database row was
									// really deleted. needUpdateList then leads to a MSG_DEL_MAIL
									// redraw.
									if(mDBHelper.delete(mail.getMailId())>0){
										needUpdateList = true;
										deleteMail(mail.getMailId());
									}
									else{
										SGAppLog.d("deleteMail", "not found in db");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if(needUpdateList){
							msgwhat = MSG_DEL_MAIL;
							needUpdateList = false;
						}
						if(next!=null && next.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
							jArray = next.getResponseJsonObj().optJSONArray("mails");
							if(jArray != null && jArray.length() > 0) {
								for(int i = 0; i < jArray.length(); i ++) {
									try {
										Mail mail = Mail.fromJson(jArray.get(i).toString());
										Mail mailCache = mDBHelper.query(mail.getMailId());
										// A mail is stored and swapped into mMails when it is
										// missing from the database or its hasComment differs from
										// the cached copy. The old entry is removed, the new one
										// appended, and the sort below restores the order.
										if(mailCache == null||mailCache.hasComment() != mail.hasComment()){
											needUpdateList = true;
											mDBHelper.insert(mail);
											deleteMail(mail.getMailId());
											mMails.add(mail);
										}
										else{
											SGAppLog.d("updateComment", "not found in db");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// MSG_NEW_COMMENT overrides MSG_DEL_MAIL when both happen; mHandler treats
						// the two the same way.
						if(needUpdateList){
							sort(mMails);
							msgwhat = MSG_NEW_COMMENT;
						}
						if(msgwhat != 0){
							mHandler.obtainMessage(msgwhat).sendToTarget();
						}
					}
					
				}

				@Override
				public void onFail(int id, SGHttpCommonPacket packet,SGHttpException e) {
					
				}			
			});								
	}

	private void updateVisibleItems(){
		// The background reads a copy taken here, on the main thread, which alone changes mMails,
		// so a load or a sync answer can't change it while it is read.
		final List<Mail> mailList = mMails == null ? null : new ArrayList<Mail>(mMails);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				if(mailList != null && mailList.size() > 0){
					// The list's header row is position 0, so mails start at position 1.
					int begin = Math.max(mail_list.getFirstVisiblePosition() - 1, 0);
					// Example: with 5 mails and positions 3..7 visible, begin is 2 and end is 7,
					// clamped to 5, so mails at indexes 2..4 are synced.
					if(begin >= mailList.size()){
						begin = mailList.size()-1;
					}
					int end = mail_list.getLastVisiblePosition();
					if(end > mailList.size()){
						end = mailList.size();
					}
					// begin < end fails when nothing but the header or footer rows is in view, and
					// then no sync is made.
					if(begin < end){
						SGAppLog.d("Visible Items", begin + " | " + end);	
						List<Mail> mails = mailList.subList(begin, end);
						syncMails(mails,false);		
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {}

		}.executeOnExecutor(executor, new Void[] { null });
		// The one task still runs to its end; then the executor's thread ends too.
		executor.shutdown();
	}
	// updateDir: 536870912 为下拉刷新, 536870913 为上拉加载
	public void updateMails(SGHttpCommonPacket packet,final int updateDir) {
		// Requests with row selection (1, 10). The chained trim packet's OFFLINE mails are deleted
		// from the database only; mMails and the screen change only through the main packet's
		// mails.
		packet.setRowSelection(1, 10);
		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						JSONArray jArray; 
						// The trim answer is handled first, whether or not the main request
						// succeeded.
						SGHttpCommonPacket trimPacket = (SGHttpCommonPacket)packet.getNextBasePacket();
						if(trimPacket!=null && trimPacket.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
							jArray = trimPacket.getResponseJsonObj().optJSONArray("mails");
							if(jArray != null && jArray.length() > 0) {
								for(int i = 0; i < jArray.length(); i ++) {
									try {
										Mail mail = Mail.fromJson(jArray.get(i).toString());
										mDBHelper.delete(mail.getMailId());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {
							jArray = packet.getResponseJsonObj().optJSONArray("mails");
							Time time = new Time();
						    time.setToNow();
						    long mills = time.toMillis(true);
							if (jArray != null && jArray.length() > 0) {
								List<Mail> mails = new ArrayList<Mail>();
								for (int i = 0; i < jArray.length(); i++) {
									try {
										Mail mail = Mail.fromJson(jArray.get(i)
												.toString());
										// Every mail in this batch gets the same sync stamp, so
										// the scroll sync leaves them alone for 30000 ms.
										mail.setLastUpdateTime(mills);
										mails.add(mail);
										SGAppLog.d("getMail", mail.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								mDBHelper.bulkInsert(mails);
								// The first successful load replaces the list outright. After
								// that, ARG_UPDATE_DIR_NEW puts the new mails in front of the old ones, and
								// any other direction appends them.
								if(firstUpdate){
									mMails = mails;
									firstUpdate = false;
								}else if(updateDir == GlobalMessage.ARG_UPDATE_DIR_NEW){
									mails.addAll(mMails);
									mMails = mails;
								}
								else{
									mMails.addAll(mails);
								}
								mHandler.obtainMessage(MSG_NEW_MAIL,updateDir)
								.sendToTarget();
								return;
							}
						}
						// An empty answer or a failed request sends code 2, which only stops the
						// refresh and load indicators. firstUpdate then stays true.
						mHandler.obtainMessage(2).sendToTarget();
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
						mHandler.obtainMessage(2).sendToTarget();
					}
				});
	}


	/**
	 * Created on the main thread with no looper argument, so it runs on the main looper. That is
	 * where the adapter, views and toasts are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onLoad();
				break;
			case 1:
				onLoad();
				break;
			case 2:
				onLoad();
				break;
			case MSG_NEW_MAIL:
				SGAppLog.d("UpdateMail", mail_list.getFirstVisiblePosition()+" | "+ mail_list.getLastVisiblePosition());
				// Equality means the last mail is in view, given the header at position 0, so
				// another fetch in the same direction is chained at once. Example: 10 mails with
				// position 10 visible fetch again.
				if(mail_list.getLastVisiblePosition() == mMails.size()){
					int dir = (Integer)msg.obj;
					SGHttpCommonPacket updatepacket ;
					SGHttpCommonPacket trimpacket;
					if(dir == GlobalMessage.ARG_UPDATE_DIR_NEW){
						updatepacket = getRefreshPacket(null);
						trimpacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
					}else{
						updatepacket = getLoadMorePacket(null);
						trimpacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
					}
					updatepacket.next(trimpacket);
					updateMails(updatepacket,dir);
				}
			// MSG_NEW_MAIL falls through to here with no break, so a new batch also updates the
			// adapter, the empty indicator and the load indicators.
			case MSG_DEL_MAIL:		
			case MSG_NEW_COMMENT:
				mAdapter.setItems(mMails);
				if(isEmptyList(mAdapter.getItems())){
					list_empty_indicate.setVisibility(View.VISIBLE);
				}else{
					list_empty_indicate.setVisibility(View.GONE);
				}
				onLoad();
				break;
			case MSG_REPLY_SUCCESS:
				hideEditLayout(true);
				Toast.makeText(DeanMailbox.this, R.string.settings_label_feedback_reply_success, 
					        Toast.LENGTH_LONG).show();
				break;
			case MSG_REPLY_FAILED:
				Toast.makeText(DeanMailbox.this, R.string.settings_label_feedback_reply_failed, 
					        Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Ends both the pull-down and the load-more indicators and stamps the current time as the
	 * refresh time.
	 */
	private void onLoad() {
		mail_list.stopRefresh();
		mail_list.stopLoadMore();
		mail_list.setRefreshTime(System.currentTimeMillis());
	}

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.sunshine_garden_dean_mailbox);
		mHttpManager = HttpManager.getInstance();	
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		mDBHelper = new MailDaoHelper("DeanMailbox");
		// Cached mails are loaded before initView, so the adapter and the empty indicator start
		// from the database contents.
		mMails = getMails();
		initView();
		// 清除邮件未读计数
		UnReadPushMsgCountPrefs.getInstance().setUnReadMailCount(0);
	}

	private void initView() {
		Button btn_reply = findViewById(R.id.comment_send);
		btn_reply.setOnClickListener(this);
		new_mail_layout = findViewById(R.id.new_mail_layout);
		mail_title = findViewById(R.id.mail_title);
		mail_content = findViewById(R.id.mail_content);
		
		
		mail_list = findViewById(R.id.mail_list);		
		list_empty_indicate = findViewById(R.id.list_empty_indicate);
		mCommentInput = findViewById(R.id.comment_input_layout);
		mCommentInput.setVisibility(View.GONE);
		comment_edit = findViewById(R.id.comment_edit);
		// The adapter gets this activity as a click listener, and its reply buttons reach onClick
		// with their position in the tag.
		mAdapter = new DeanMailAdapter(this, mMails,this);
		mail_list.setAdapter(mAdapter);
		mail_list.setPullLoadEnable(true);
		mail_list.setOnItemClickListener(this);
		mail_list.setOnScrollListener(this);
		mail_list.setPullToRefreshListViewListener(this);
		// The same empty check runs in mHandler and onAddMailClick, so the indicator follows each
		// change to the list.
		if(isEmptyList(mAdapter.getItems())){
			list_empty_indicate.setVisibility(View.VISIBLE);
		}else{
			list_empty_indicate.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Both actions are limited to kindergarten users. Other users' clicks on these ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.deanMailOperateReply
			&& SmGtnClientApplication.getUserType() == UserType.KINDERGARTEN){
			try{
				// Any exception here, such as a tag that is not an Integer, ends the click with no
				// input shown.
				int position = (Integer)v.getTag();	 
				Slog.d("SmartGarden", "deanMailOperateReply position="+position);
				showEditLayout(position);
			}catch(Exception ex){
				
			}
		}else if(v.getId() == R.id.comment_send
				&& SmGtnClientApplication.getUserType() == UserType.KINDERGARTEN){
			String reply = comment_edit.getText().toString();
			// An empty reply is not sent, and the input stays open.
			if(reply == null || reply.equals("")){
				return;
			}
			replyMail(reply);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public void onTitleBackClick(View v) {
		finish();
	}

	/**
	 * Toggles the new-mail form. Opening it clears both fields and sets the empty indicator to
	 * INVISIBLE; closing it restores the indicator from the adapter's items.
	 */
	public void onAddMailClick(View v) {
		if (new_mail_layout.getVisibility() != View.VISIBLE) {
			mail_title.setText("");
			mail_content.setText("");
			new_mail_layout.setVisibility(View.VISIBLE);
			list_empty_indicate.setVisibility(View.INVISIBLE);
		} else {
			new_mail_layout.setVisibility(View.GONE);
			if(isEmptyList(mAdapter.getItems())){
				list_empty_indicate.setVisibility(View.VISIBLE);
			}else{
				list_empty_indicate.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The fields are cleared and the form hidden right after the request is queued, before the
	 * server answers. The outcome is shown only by the toast in sendMail.
	 */
	private void sendNewMail(String title,String content){
		mail_title.setText("");
		mail_content.setText("");
		sendMail(title, content);
		new_mail_layout.setVisibility(View.GONE);
	}
	private String title ;
	private String content;
	public void onSendClick(View v) {
		title = mail_title.getText().toString();
		content = mail_content.getText().toString();
		// An empty title is not rejected. A dialog asks, and OK sends the mail with that title.
		if(isEmptyStr(title)){
			new AlertDialog.Builder(this)
	        .setTitle(R.string.app_notify)
	        .setMessage(R.string.dean_mailbox_title_empty)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendNewMail(title, content);
				}})
	        .setNegativeButton(R.string.cancel, null)
	        .create()
	        .show();
		}else{
			sendNewMail(title, content);
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Runs only when the first visible item and the visible count both differ from the last
		// call. The draft input is then hidden and the newly visible mails are synced.
		if(prevFirstVisibleItem != firstVisibleItem && prevVisibleItemCount != visibleItemCount){
			prevFirstVisibleItem = firstVisibleItem;
			prevVisibleItemCount = visibleItemCount;
			hideEditLayout(false);
			updateVisibleItems();
		}
	}	
	

	@Override
	public void onRefresh() {
		// The first refresh asks for the newest ten mails with no time bound. It is tagged
		// ARG_UPDATE_DIR_OLD, but firstUpdate makes its result replace mMails. Later refreshes ask only for
		// mails newer than the head of the list.
		if(searchLatest){
			SGHttpCommonPacket updatepacket = getPacket(null);
			SGHttpCommonPacket trimpacket = getPacket(SGBaseType.StatusCode.OFFLINE);
			updatepacket.setRowSelection(1, 10);
			updatepacket.next(trimpacket);
			updateMails(updatepacket,GlobalMessage.ARG_UPDATE_DIR_OLD);
			searchLatest = false;
		}else{
			SGHttpCommonPacket updatepacket = getRefreshPacket(null);
			SGHttpCommonPacket trimpacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
			updatepacket.next(trimpacket);
			updateMails(updatepacket,GlobalMessage.ARG_UPDATE_DIR_NEW);
			// Syncs the visible mails at once, so comments and deletions show without waiting for
			// a scroll.
			updateVisibleItems();
		}

	}

	/**
	 * Fetches mails older than the tail and appends them. Its trim packet uses the same upper
	 * bound, so offline mails in that range are removed from the database.
	 */
	@Override
	public void onLoadMore() {
			SGHttpCommonPacket updatepacket = getLoadMorePacket(null);
			SGHttpCommonPacket trimpacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
			updatepacket.next(trimpacket);
			updateMails(updatepacket,GlobalMessage.ARG_UPDATE_DIR_OLD);
			updateVisibleItems();
	}

}
