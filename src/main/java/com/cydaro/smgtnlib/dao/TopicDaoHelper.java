/*
 * Caches Topic objects in the topic table as JSON keyed by topic id, with the create time in
 * create_date so lists come back newest first. bulkInsert is the sync entry point. It deletes
 * topics whose status code is set and not ONLINE from the cache and passes every other topic to
 * insert. insert queries by id to choose between inserting a new row and updating the existing
 * one.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class TopicDaoHelper extends SGBaseDao<Topic> {
	
	public TopicDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(Topic topic) {
		ContentValues values = new ContentValues();
		values.put("id", topic.getTopicId());
		values.put(TopicDBInfo.CREATE_DATE, topic.getCreateTime());
		values.put("json", topic.toJson());
		return values;
	}

	public static final class TopicDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "topic";

		public static final String CREATE_DATE = "create_date";

		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME).addColumn(CREATE_DATE, Column.DataType.INTEGER);

		private TopicDBInfo() {
		}
	}

	/**
	 * Removes one topic row through the inherited delete-by-id helper.
	 */
	public long delete(long id) {
		return delete(TopicDBInfo.TABLE_NAME, id);
	}

	public List<Topic> queryAll() {
		List<Topic> topics = new ArrayList<Topic>();
		Cursor cursor = null;
		try {
			// Sorted by create_date descending; an empty table yields an empty list rather than
			// null.
			cursor = query(TopicDBInfo.TABLE_NAME, null, null, null, TopicDBInfo.CREATE_DATE + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Topic topic = Topic.fromJson(cursor.getString(cursor.getColumnIndex("json")));
					topics.add(topic);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return topics;
	}

	@Override
	public Topic query(long id) {
		Topic topic = null;
		Cursor cursor = null;
		try {
			// Null when no row has this id; only the first match is parsed.
			cursor = query(TopicDBInfo.TABLE_NAME, null, "id=?", new String[] {id + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				topic = Topic.fromJson(cursor.getString(cursor.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return topic;
	}

	@Override
	public void bulkInsert(List<Topic> datas) {
		for (Topic topic : datas) {
			// A null status code counts as online and the topic is upserted; any other non-ONLINE
			// status deletes the row, even if it was never stored.
			if (topic.getStatusCode() != null && topic.getStatusCode() != SGBaseType.StatusCode.ONLINE) {
				delete(topic.getTopicId());
			} else {
				insert(topic);
			}
		}
	}

	public void insert(Topic topic) {
		// An existing row with this topic id is rewritten in full by update.
		if (query(topic.getTopicId()) == null) {
			insert(TopicDBInfo.TABLE_NAME, getContentValues(topic));
		} else {
			update(topic);
		}
	}

	public void update(Topic topic) {
		update(TopicDBInfo.TABLE_NAME, getContentValues(topic), "id=?", new String[] {topic.getTopicId() + ""});
	}

	@Override
	public int deleteAll() {
		return 0;
	}

}
