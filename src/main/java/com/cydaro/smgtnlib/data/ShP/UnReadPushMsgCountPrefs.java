/*
 * Keeps one unread counter per module family as an int in the private preferences file
 * "unread_push_msg_count". Every public get, set and increase method passes its family's key
 * constant to three private helpers, so adding a family needs only a new key and its three
 * delegating methods. Each write commits before it returns.
 */
package com.cydaro.smgtnlib.data.ShP;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;

/**
 * The number of new items the heartbeat found per module family and the user has not yet seen.
 */
public class UnReadPushMsgCountPrefs {
	private static final String PREFS_NAME = "unread_push_msg_count";
	private static final String HOMEWORK = "homework";
	private static final String FEEDBACK = "feedback";
	private static final String EVALUATE = "evaluate";
	private static final String NOTICE = "notice";
	private static final String MAIL = "mail";
	private static final String TOPIC = "topic";

	/**
	 * Eager singleton holding no state; the counts live only in the preferences.
	 */
	private static UnReadPushMsgCountPrefs instance = new UnReadPushMsgCountPrefs();

	private UnReadPushMsgCountPrefs() {
	}

	public static UnReadPushMsgCountPrefs getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return SmGtnClientApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private int get(String key) {
		// A key never written reads as 0.
		return prefs().getInt(key, 0);
	}

	private void set(String key, int count) {
		prefs().edit().putInt(key, count).commit();
	}

	/**
	 * Reads the stored value, adds count and commits the sum: with 3 stored, increasing by 2
	 * stores 5. A negative count lowers the stored value.
	 */
	private void increase(String key, int count) {
		set(key, get(key) + count);
	}

	public int getUnReadHomeworkCount() {
		return get(HOMEWORK);
	}

	/**
	 * Overwrites the counter outright, so passing 0 clears it.
	 */
	public void setUnReadHomeworkCount(int count) {
		set(HOMEWORK, count);
	}

	/**
	 * The new value is the stored one plus count, not count alone.
	 */
	public void unReadHomeworkCountIncrease(int count) {
		increase(HOMEWORK, count);
	}

	public int getUnReadFeedbackCount() {
		return get(FEEDBACK);
	}

	public void setUnReadFeedbackCount(int count) {
		set(FEEDBACK, count);
	}

	public void unReadFeedbackCountIncrease(int count) {
		increase(FEEDBACK, count);
	}

	public int getUnReadEvaluateCount() {
		return get(EVALUATE);
	}

	public void setUnReadEvaluateCount(int count) {
		set(EVALUATE, count);
	}

	public void unReadEvaluateCountIncrease(int count) {
		increase(EVALUATE, count);
	}

	public int getUnReadNoticeCount() {
		return get(NOTICE);
	}

	public void setUnReadNoticeCount(int count) {
		set(NOTICE, count);
	}

	public void unReadNoticeCountIncrease(int count) {
		increase(NOTICE, count);
	}

	public int getUnReadMailCount() {
		return get(MAIL);
	}

	public void setUnReadMailCount(int count) {
		set(MAIL, count);
	}

	public void unReadMailCountIncrease(int count) {
		increase(MAIL, count);
	}

	public int getUnReadTopicCount() {
		return get(TOPIC);
	}

	public void setUnReadTopicCount(int count) {
		set(TOPIC, count);
	}

	public void unReadTopicCountIncrease(int count) {
		increase(TOPIC, count);
	}
}
