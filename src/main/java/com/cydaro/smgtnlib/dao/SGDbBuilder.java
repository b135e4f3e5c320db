/*
 * Hands out one SQLiteOpenHelper per logged-in user and defines the schema for every table the DAO
 * helpers use. getDBHelper caches the helper in a static field. When the name in UserPrefs
 * changes, it closes that helper and builds a new one, so each user gets a separate database file.
 * The nested helper creates all seventeen tables on first open, and on a version change it drops
 * and recreates them. clearAllTable runs clear on the same seventeen tables through the current
 * user's writable database.
 */
package com.cydaro.smgtnlib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;

public class SGDbBuilder {
	static final Object DBLock = new Object();
	private static final String TAG = "SmGtnDbBuilder";

	/**
	 * Cached helper for the user whose name is held in SmGtnDBHelper.userName; null until the
	 * first getDBHelper call.
	 */
	private static SmGtnDBHelper mDBHelper;
	/**
	 * The helper is rebuilt whenever the current user name differs from the one it was built for.
	 * The null check must come first so that userName is never dereferenced before its first
	 * assignment.
	 */
	public static SmGtnDBHelper getDBHelper() {
		if (null == mDBHelper || !SmGtnDBHelper.userName.equals(UserPrefs.getInstance().getUserName())) {
			if (mDBHelper != null) {
				// Closes the previous user's helper, releasing its open database, before the field
				// is pointed at a new one.
				mDBHelper.close();
			}
			// userName must be set before the constructor runs, or the next call would see a
			// mismatch and rebuild again. The constructor reads the name from UserPrefs itself.
			SmGtnDBHelper.userName = UserPrefs.getInstance().getUserName();
			mDBHelper = new SmGtnDBHelper(SmGtnClientApplication.getContext());
		}
		return mDBHelper;
	}
	/**
	 * Opens a database file per user name at version 1; all table definitions come from the DAO
	 * helpers' TABLE fields.
	 */
	static class SmGtnDBHelper extends SQLiteOpenHelper{
		private final static int VERSION = 1;
		private final static String DB_NAME = "SmGtn.db";
		/**
		 * Name the cached helper was built for; written only by getDBHelper, just before a new
		 * helper is constructed.
		 */
		private static String userName;

		private SmGtnDBHelper(Context context) {
			// The file name is the user name plus "_SmGtn.db", so user "u1" opens "u1_SmGtn.db"
			// and different users never share tables.
			super(context, UserPrefs.getInstance().getUserName() + "_" + DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropTable(db);
			createTable(db);
		}

		/**
		 * Same seventeen tables, in the same order, as createTable and clearAllTable; a new table
		 * must be added to all three lists.
		 */
		private void dropTable(SQLiteDatabase db) {
			HomeworkDaoHelper.HomeworkDBInfo.TABLE.delete(db);
			ClassDaoHelper.ClassDBInfo.TABLE.delete(db);
			StudentDaoHelper.StudentDBInfo.TABLE.delete(db);
			FeedbackDaoHelper.FeedbackDBInfo.TABLE.delete(db);
			EvaluateDaoHelper.EvaluateDBInfo.TABLE.delete(db);
			NoticeDaoHelper.NoticeDBInfo.TABLE.delete(db);
			TopicDaoHelper.TopicDBInfo.TABLE.delete(db);
			MailDaoHelper.MailDBInfo.TABLE.delete(db);
			CourseScheduleDaoHelper.CourseScheduleDBInfo.TABLE.delete(db);
			RecipeScheduleDaoHelper.RecipeScheduleDBInfo.TABLE.delete(db);
			UserInfoDaoHelper.UserInfoDBInfo.TABLE.delete(db);
			BabyDaoHelper.BabyDBInfo.TABLE.delete(db);
			FamilyMemberDaoHelper.FamilyMemberDBInfo.TABLE.delete(db);
			FriendDaoHelper.FriendDBInfo.TABLE.delete(db);
			IntroductionDaoHelper.IntroductionDBInfo.TABLE.delete(db);
			TopicCommentDaoHelper.TopicCommentDBInfo.TABLE.delete(db);
			HomeworkCommentDaoHelper.HomeworkCommentDBInfo.TABLE.delete(db);
		}

		private void createTable(SQLiteDatabase db) {
			HomeworkDaoHelper.HomeworkDBInfo.TABLE.create(db);
			ClassDaoHelper.ClassDBInfo.TABLE.create(db);
			StudentDaoHelper.StudentDBInfo.TABLE.create(db);
			FeedbackDaoHelper.FeedbackDBInfo.TABLE.create(db);
			EvaluateDaoHelper.EvaluateDBInfo.TABLE.create(db);
			NoticeDaoHelper.NoticeDBInfo.TABLE.create(db);
			TopicDaoHelper.TopicDBInfo.TABLE.create(db);
			MailDaoHelper.MailDBInfo.TABLE.create(db);
			CourseScheduleDaoHelper.CourseScheduleDBInfo.TABLE.create(db);
			RecipeScheduleDaoHelper.RecipeScheduleDBInfo.TABLE.create(db);
			UserInfoDaoHelper.UserInfoDBInfo.TABLE.create(db);
			BabyDaoHelper.BabyDBInfo.TABLE.create(db);
			FamilyMemberDaoHelper.FamilyMemberDBInfo.TABLE.create(db);
			FriendDaoHelper.FriendDBInfo.TABLE.create(db);
			IntroductionDaoHelper.IntroductionDBInfo.TABLE.create(db);
			TopicCommentDaoHelper.TopicCommentDBInfo.TABLE.create(db);
			HomeworkCommentDaoHelper.HomeworkCommentDBInfo.TABLE.create(db);
		}
	}

	/**
	 * Holds only static members and is never instantiated.
	 */
	private SGDbBuilder() {

	}

	/**
	 * Because it goes through getDBHelper, this clears the tables in the database file of whoever
	 * is logged in at the moment of the call.
	 */
	public static void clearAllTable() {
		SQLiteDatabase db = SGDbBuilder.getDBHelper().getWritableDatabase();
		HomeworkDaoHelper.HomeworkDBInfo.TABLE.clear(db);
		ClassDaoHelper.ClassDBInfo.TABLE.clear(db);
		StudentDaoHelper.StudentDBInfo.TABLE.clear(db);
		FeedbackDaoHelper.FeedbackDBInfo.TABLE.clear(db);
		EvaluateDaoHelper.EvaluateDBInfo.TABLE.clear(db);
		NoticeDaoHelper.NoticeDBInfo.TABLE.clear(db);
		TopicDaoHelper.TopicDBInfo.TABLE.clear(db);
		MailDaoHelper.MailDBInfo.TABLE.clear(db);
		CourseScheduleDaoHelper.CourseScheduleDBInfo.TABLE.clear(db);
		RecipeScheduleDaoHelper.RecipeScheduleDBInfo.TABLE.clear(db);
		UserInfoDaoHelper.UserInfoDBInfo.TABLE.clear(db);
		BabyDaoHelper.BabyDBInfo.TABLE.clear(db);
		FamilyMemberDaoHelper.FamilyMemberDBInfo.TABLE.clear(db);
		FriendDaoHelper.FriendDBInfo.TABLE.clear(db);
		IntroductionDaoHelper.IntroductionDBInfo.TABLE.clear(db);
		TopicCommentDaoHelper.TopicCommentDBInfo.TABLE.clear(db);
		HomeworkCommentDaoHelper.HomeworkCommentDBInfo.TABLE.clear(db);
	}
}
