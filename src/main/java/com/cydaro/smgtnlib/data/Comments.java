/*
 * Groups the comment list for one topic with the time it was last refreshed, and can be built
 * locally or parsed from JSON. latestUpdateTime is held as a Date but exchanged as epoch
 * milliseconds: setLatestUpdateTime wraps the value, and getLatestUpdateTime unwraps it, returning
 * 0 when unset.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;
import java.util.List;

public class Comments extends SGBaseType {
	private List<Comment> comments;
	private Date latestUpdateTime;
	private long topicId;

	public Comments(List<Comment> commentlist, long id, long time) {
		this.comments = commentlist;
		this.topicId = id;
		this.latestUpdateTime = new Date(time);
	}

	public static Comments fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Comments.class);
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setCommentlist(List<Comment> commentlist) {
		this.comments = commentlist;
	}

	public void setLatestUpdateTime(long mills) {
		this.latestUpdateTime = new Date(mills);
	}

	public long getLatestUpdateTime() {
		return latestUpdateTime == null ? 0 : latestUpdateTime.getTime();
	}

	/**
	 * Exposes topicId under the refId name that Comment also uses.
	 */
	public long getRefId() {
		return topicId;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Comments [");
		b.append("comments=");
		b.append(comments);
		b.append(",latestUpdateTime=");
		b.append(latestUpdateTime);
		b.append(",topicId=");
		b.append(topicId);
		b.append("]");
		return b.toString();
	}
}
