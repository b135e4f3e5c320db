/*
 * Caches one Comments object per referenced item in topic_comments. Rows are keyed by the object's
 * ref id, with its latest update time in refresh_date and the whole object in json. insert looks
 * the row up first and either inserts it or rewrites it, and query parses the json column back.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.List;

public class TopicCommentDaoHelper extends SGBaseDao<Comments> {
	public TopicCommentDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(Comments comments) {
		ContentValues values = new ContentValues();
		values.put("id", comments.getRefId());
		values.put(TopicCommentDBInfo.REFRESH_DATE, comments.getLatestUpdateTime());
		values.put("json", comments.toJson());
		return values;
	}

	public static final class TopicCommentDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "topic_comments";

		public static final String REFRESH_DATE = "refresh_date";

		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME).addColumn(REFRESH_DATE, Column.DataType.INTEGER);

		private TopicCommentDBInfo() {
		}
	}

	/**
	 * Removes the comments row for one topic id through the inherited delete-by-id helper.
	 */
	public long delete(long topicId) {
		return delete(TopicCommentDBInfo.TABLE_NAME, topicId);
	}

	@Override
	public Comments query(long topicId) {
		Comments topicComments = null;
		Cursor cursor = null;
		try {
			cursor = query(TopicCommentDBInfo.TABLE_NAME, null, "id=?", new String[] {topicId + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				topicComments = Comments.fromJson(cursor.getString(cursor.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return topicComments;
	}

	@Override
	public void bulkInsert(List<Comments> datas) {
		for (Comments comments : datas) {
			insert(comments);
		}
	}

	public void insert(Comments comments) {
		// An existing row for this ref id is overwritten whole with the new json and refresh date,
		// not merged.
		if (query(comments.getRefId()) == null) {
			insert(TopicCommentDBInfo.TABLE_NAME, getContentValues(comments));
		} else {
			update(comments);
		}
	}

	public void update(Comments comments) {
		update(TopicCommentDBInfo.TABLE_NAME, getContentValues(comments), "id=?", new String[] {comments.getRefId() + ""});
	}

	@Override
	public int deleteAll() {
		return 0;
	}
	
}
