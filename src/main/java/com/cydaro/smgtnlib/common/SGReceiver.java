package com.cydaro.smgtnlib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cydaro.smgtnlib.UI.Announcement.Announcement;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.ClassmateCircle;
import com.cydaro.smgtnlib.UI.Notification.MessageNotification;
import com.cydaro.smgtnlib.UI.SunShineGarden.DeanMailbox;
import com.cydaro.smgtnlib.dao.EvaluateDaoHelper;
import com.cydaro.smgtnlib.dao.FeedbackDaoHelper;
import com.cydaro.smgtnlib.dao.HomeworkDaoHelper;
import com.cydaro.smgtnlib.dao.MailDaoHelper;
import com.cydaro.smgtnlib.dao.NoticeDaoHelper;
import com.cydaro.smgtnlib.dao.TopicDaoHelper;
import com.cydaro.smgtnlib.data.Evaluate;
import com.cydaro.smgtnlib.data.Feedback;
import com.cydaro.smgtnlib.data.HBMessage;
import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.data.Mail;
import com.cydaro.smgtnlib.data.Notice;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.Module;
import com.cydaro.smgtnlib.network.SGHttpBasePacket.HttpResponseResult;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.AndroidUtils;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the heartbeat alarm and boot broadcasts. Each heartbeat polls for new-message counts,
 * fetches the affected modules, stores them locally and updates unread counts and notifications.
 */
public class SGReceiver extends BroadcastReceiver {

	private HttpManager mHttpMgr;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	
	public SGReceiver() {
		SGAppLog.d("SGReceiver", "Constructor");
	}

	/**
	 * Each COMMENT module adds to the same counter as its parent module. Module types not listed
	 * leave all counters unchanged.
	 */
	private void increaseMessageCount(Module type, int count) {
		UnReadPushMsgCountPrefs sp = UnReadPushMsgCountPrefs.getInstance();
		switch(type) {
		case HOMEWORK:
		case HOMEWORK_COMMENT:
			sp.unReadHomeworkCountIncrease(count);
			break;
		case FEEDBACK:
		case FEEDBACK_COMMENT:
			sp.unReadFeedbackCountIncrease(count);			
			break;
		case EVALUATE:
		case EVALUATE_COMMENT:
			sp.unReadEvaluateCountIncrease(count);
			break;
		case NOTICE:			
			sp.unReadNoticeCountIncrease(count);
			break;
		case MAIL:
			sp.unReadMailCountIncrease(count);
			break;
		case TOPIC:
		case TOPIC_COMMENT:
			sp.unReadTopicCountIncrease(count);
			break;
		}
	}
	
	/**
	 * Counting happens only when the user is not already looking at the target screen. If the app
	 * is on top and that activity is showing, the count is neither stored nor broadcast.
	 */
	private void updateMessageCount(Context cxt, Class<?> targetClass, Module type, int count) {
		if(!AndroidUtils.isTopApp()) {
			// not top app, count message & display message notification
			increaseMessageCount(type, count);
			// display message notification
			MessageNotification mn = new MessageNotification(); 
			// The application context is used here, not the receiver's context.
			mn.newMessage(SmGtnClientApplication.getContext(), targetClass, type);
		} else if(!AndroidUtils.isTopActivity(targetClass)) {
			// top app, not top activity, count message, send new message broadcast.
			increaseMessageCount(type, count);
			// Lets screens that are open, but not the target, react to the new message. The module
			// travels in the "message_module" extra.
			Intent intent = new Intent("com.cydaro.smgtnlib.UI.Notification.NEW_MESSAGE");
			intent.putExtra("message_module", type);
			cxt.sendBroadcast(intent);
		}
	}
	
	/**
	 * Runs at the start of every request. It reapplies the token currently in UserPrefs, so a
	 * token changed or cleared since the last call takes effect.
	 */
	private void init() {
		mHttpMgr = HttpManager.getInstance();
		mHttpMgr.setAuth(UserPrefs.getInstance().getToken());
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpMgr.getConcurrentEngineManager();
	}
	
	private void updateEvaluate(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/evaluate/getEvaluates.json", Method.GET, params);
		
		final EvaluateDaoHelper mDBHelper = new EvaluateDaoHelper("SGReceiver");
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("evaluates");
					
					// The unread count is still updated when the response has no entries, because
					// it comes from the heartbeat.
					if (jArray != null && jArray.length() > 0) {
						List<Evaluate> evaluates = new ArrayList<Evaluate>();

						for (int i = 0; i < jArray.length(); ++i) {
							try {
								evaluates.add(Evaluate.fromJson(jArray.get(i).toString()));
								SGAppLog.d("GetEvaluates", evaluates.get(evaluates.size() - 1).toString());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						// Entries that fail to parse are left out of the insert. The rest are
						// still stored.
						mDBHelper.bulkInsert(evaluates);
					}					
					// The target screen for evaluations is looked up through the application's UI
					// parameters by key. Mail, notice and topic use fixed classes instead.
					Class<?> targetClass = ((SmGtnClientApplication) cxt.getApplicationContext()).getUIPara("smgtn_evaluate").getTargetClass();
					updateMessageCount(cxt, targetClass, type, count);
				}
			}

			// A failed fetch leaves counters and notifications untouched. This heartbeat's count
			// for the module is not kept for a later attempt.
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}
			
		});
	}
	
	private void updateFeedback(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/feedback/getFeedbacks.json", Method.GET, params);
		
		final FeedbackDaoHelper mDBHelper = new FeedbackDaoHelper("SGReceiver");
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("feedbacks");
					if (jArray != null && jArray.length() > 0) {
						List<Feedback> feedbacks = new ArrayList<Feedback>();

						for (int i = 0; i < jArray.length(); ++i) {
							try {
								feedbacks.add(Feedback.fromJson(jArray.get(i).toString()));
								SGAppLog.d("getFeedback", feedbacks.get(feedbacks.size() - 1).toString());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						mDBHelper.bulkInsert(feedbacks);
					}	
					
					Class<?> targetClass = ((SmGtnClientApplication) cxt.getApplicationContext()).getUIPara("smgtn_feedback").getTargetClass();
					updateMessageCount(cxt, targetClass, type, count);
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}
			
		});
	}
	
	private void updateHomework(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/homework/gethomework.json", Method.GET, params);
		
		final HomeworkDaoHelper mDBHelper = new HomeworkDaoHelper("SGReceiver");
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {
			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("homeworks");
					if (jArray != null && jArray.length() > 0) {
						List<Homework> homeworklist = new ArrayList<Homework>();
						
						for (int i = 0; i < jArray.length(); ++i) {
							try {
								homeworklist.add(Homework.fromJson(jArray.get(i).toString()));
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							};
						}
						mDBHelper.bulkInsert(homeworklist);
					}
					
					Class<?> targetClass = ((SmGtnClientApplication) cxt.getApplicationContext()).getUIPara("smgtn_homework").getTargetClass();
					updateMessageCount(cxt, targetClass, type, count);
				}
			}	
			
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}	
		});	
	}
	
	public void updateMails(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/mail/getMails.json", Method.GET, params);
		
		final MailDaoHelper mDBHelper = new MailDaoHelper("SGReceiver");
		// Only the row selection (1, 10) of mails is requested.
		pack.setRowSelection(1, 10);
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("mails");
					if (jArray != null && jArray.length() > 0) {
						List<Mail> mails = new ArrayList<Mail>();

						for (int i = 0; i < jArray.length(); ++i) {
							try {
								mails.add(Mail.fromJson(jArray.get(i).toString()));
								SGAppLog.d("getMail", mails.get(mails.size() - 1).toString());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						mDBHelper.bulkInsert(mails);
					}
					
					Class<?> targetClass = DeanMailbox.class;
					updateMessageCount(cxt, targetClass, type, count);					
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}
			
		});
	}
	
	private void updateNotice(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/notice/searchNotices.json", Method.GET, params);
		
		final NoticeDaoHelper mDBHelper = new NoticeDaoHelper("SGReceiver");
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				List<Notice> noticeList = new ArrayList<Notice>();
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("notices");
					if (jArray != null && jArray.length() > 0) {

						for (int i = 0; i < jArray.length(); ++i) {
							try {
								noticeList.add(Notice.fromJson(jArray.get(i).toString()));
								SGAppLog.d("GetNotice", noticeList.get(noticeList.size() - 1).toString());
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						mDBHelper.bulkInsert(noticeList);
					}
					
					Class<?> targetClass = Announcement.class;
					updateMessageCount(cxt, targetClass, type, count);
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}
			
		});	
	}

	private void updateTopics(final Context cxt, final Module type, final int count) {
		init();
		HttpParameters params = new HttpParameters();
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/studentCircle/getTopics.json", Method.GET, params);
		final TopicDaoHelper mDBHelper = new TopicDaoHelper("SGReceiver");
		// Topics use a smaller row selection, (1, 5), than mails.
		pack.setRowSelection(1, 5);
		mCoHttpEgMgr.putHttpEngine(pack, cxt, new HttpCallback<SGHttpCommonPacket>() {
			
			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("topics");
					if (jArray != null && jArray.length() > 0) {
						List<Topic> topics = new ArrayList<Topic>();

						for (int i = 0; i < jArray.length(); ++i) {
							try {
								topics.add(Topic.fromJson(jArray.get(i).toString()));
							} catch (JSONException | JsonParseException e) {
								e.printStackTrace();
							}
						}
						mDBHelper.bulkInsert(topics);
					}
					Class<?> targetClass = ClassmateCircle.class;
					updateMessageCount(cxt, targetClass, type, count);
				}
			}
			
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}	
		});
	}
	
	private void sendHeartBeatMessage(final Context context) {
	    init();
		// The count in each message entry, not the number of rows fetched later, drives the unread
		// counters.
		SGHttpCommonPacket pack = new SGHttpCommonPacket("/json/message/getMessages.json", Method.GET, null);
		mCoHttpEgMgr.putHttpEngine(pack, context, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (HttpResponseResult.SUCCESS.getValue())) {
					JSONObject json = packet.getResponseJsonObj();
					int count = json.optInt("count");
					// When count is 0 or missing, nothing is fetched and no counters change.
					if(count > 0) {
						JSONArray jArray = json.optJSONArray("messages");
						List<HBMessage> messageList = new ArrayList<HBMessage>();
						
						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); ++i) {
								try {
									messageList.add(HBMessage.fromJson(jArray.getString(i)));
								} catch (JSONException | JsonParseException e) {
									e.printStackTrace();
								};
							}
						}
						for(int i = 0; i < messageList.size(); i++) {
							HBMessage msg = messageList.get(i);
							Module module = msg.getModuleType();
							int moduleCount = msg.getCount();
							// Entries whose module cannot be mapped are skipped. The rest each
							// start their own request.
							if(module == null) continue;
								
							SGAppLog.d("SGReceiver", module.getValue() + " :" + msg.getCount());
							
							// A module and its COMMENT variant share one fetch routine. If both
							// appear in one heartbeat, the same list is fetched twice and both
							// counts are added.
							switch(module) {
							case HOMEWORK:
							case HOMEWORK_COMMENT:
								updateHomework(context, module, moduleCount);
								break;
							case FEEDBACK:
							case FEEDBACK_COMMENT:
								updateFeedback(context, module, moduleCount);
								break;
							case EVALUATE:
							case EVALUATE_COMMENT:
								updateEvaluate(context, module, moduleCount);
								break;
							case NOTICE:
								updateNotice(context, module, moduleCount);
								break;
							case MAIL:
								updateMails(context, module, moduleCount);
								break;
							case TOPIC:
							case TOPIC_COMMENT:
								updateTopics(context, module, moduleCount);
								break;
							}	
						}
					}
				} else if(packet.getResultCode() == (HttpResponseResult.NOT_LOGIN.getValue())) {
					 // 用户未登录，取消心跳
					 SmGtnClientApplication.cancelHeartBeatAlarm();
					 SmGtnClientApplication.setComponentEnableSetting(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
					 
					 // Clearing both the in-memory auth and the stored token means a later init()
					 // sends no token until the user logs in again.
					 HttpManager.getInstance().setAuth("");
					 UserPrefs.getInstance().setToken("");
				}
			}
			
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				
			}	
		});
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SGAppLog.d("SGReceiver", action + "");
		// Broadcasts without an action are only logged.
		if(action != null) {
			// The heartbeat action name ends with the client type, as the alarm is scheduled, so
			// only the alarm for this client fires a poll. Alarms built with another suffix are ignored.
			if(action.equals("com.cydaro.smgtnlib.common.ACTION_HEARTBEAT_FIRE_" + SmGtnClientApplication.getClientType())) {
				sendHeartBeatMessage(context);
			} else if(action.equals("android.intent.action.BOOT_COMPLETED")) {
				// start heart beat alarm
				SmGtnClientApplication.startHeartBeatAlarm();
			}
		}
	}
}
