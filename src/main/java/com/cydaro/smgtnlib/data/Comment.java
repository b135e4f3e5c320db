/*
 * Represents one comment attached to a parent item, which is identified by refId and the module
 * type in idTypeCd, with author details and an optional reply target. Instances come from JSON
 * through the fromJson overloads or are built locally by the constructor. Lists of comments
 * round-trip through toJson and the Type-based fromJson. Getters turn some nullable fields into
 * defaults, and getGender maps the sex code to a string resource id.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class Comment extends SGBaseType {
	private long praiseCount;
	private long commentCount;
	private long commentId;
	private String commentText;
	private Date createDate;
	private long userId;
	private long refId; // 父信息的id
	private com.cydaro.smgtnlib.network.Module idTypeCd; // 评论类型，即父信息的类型
	private String headPath;
	private String omitPath;
	private String businessObjectName;
	private String sexCd;
	private UserType userTypeCd;
	private String replyToUserId; // 回复谁的id
	private String replyToUserName; // 回复谁的名字
	private String replyToUserTypeCd; // 回复谁的类型
	private boolean isMyComment;

	/**
	 * Builds a local comment from a sender name, text and an epoch-millisecond time; ids, counts
	 * and reply fields keep their defaults of 0, null and false.
	 */
	public Comment(String from, String to, String comment, long time) {
		this.commentText = comment;
		this.businessObjectName = from;
		this.createDate = new Date(time);
	}

	public long getCommentId() {
		return commentId;
	}

	public String getCommentText() {
		return commentText;
	}

	/**
	 * Returns 0 when no date was set, so a missing timestamp reads as the epoch rather than
	 * throwing.
	 */
	public long getCreateTime() {
		return createDate == null ? 0 : createDate.getTime();
	}

	public long getUserId() {
		return userId;
	}

	public long getRefId() {
		return refId;
	}

	/**
	 * Yields the module's string value, or null when idTypeCd was absent from the JSON.
	 */
	public String getModule() {
		return idTypeCd == null ? null : idTypeCd.getValue();
	}

	public boolean isMyComment() {
		return isMyComment;
	}

	public String getFromName() {
		return businessObjectName;
	}

	public static String toJson(List<Comment> comments) {
		return getGson().toJson(comments);
	}

	/**
	 * The caller supplies the generic list Type, for example from a Gson TypeToken for
	 * List<Comment>, because erasure keeps Gson from inferring the element type.
	 */
	public static List<Comment> fromJson(String jsonString, Type type) {
		return getGson().fromJson(jsonString, type);
	}

	public static Comment fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Comment.class);
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getOmitPath() {
		return omitPath;
	}

	public String getGenderCode() {
		return sexCd;
	}

	/**
	 * Only exactly "F" maps to the female resource id; anything else, including null, maps to
	 * male.
	 */
	public int getGender() {
		return (sexCd != null && sexCd.equals("F")) ? R.string.my_baby_gender_female
				: R.string.my_baby_gender_male;
	}

	public UserType getUserTypeCode() {
		return userTypeCd;
	}

	public String getReplyToUserId() {
		return replyToUserId;
	}

	public String getReplyToUserName() {
		return replyToUserName;
	}

	public String getReplyToUserTypeCd() {
		return replyToUserTypeCd;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();

		b.append("Comment [");
		b.append("praiseCount=");
		b.append(praiseCount);
		b.append(",commentCount=");
		b.append(commentCount);
		b.append(",commentId=");
		b.append(commentId);
		b.append(",commentText=");
		b.append(commentText);
		b.append(",createDate=");
		b.append(createDate == null ? "null" : getDateFormat().format(
				createDate));
		b.append(",userId=");
		b.append(userId);
		b.append(",refId=");
		b.append(refId);
		b.append(",idTypeCd=");
		b.append(idTypeCd);
		b.append(",headPath=");
		b.append(headPath);
		b.append(",omitPath=");
		b.append(omitPath);
		b.append(",businessObjectName=");
		b.append(businessObjectName);
		b.append(",sexCd=");
		b.append(sexCd);
		b.append(",userTypeCd=");
		b.append(userTypeCd);
		b.append(",replyToUserId=");
		b.append(replyToUserId);
		b.append(",replyToUserName=");
		b.append(replyToUserName);
		b.append(",replyToUserTypeCd=");
		b.append(replyToUserTypeCd);
		b.append(",isMyComment=");
		b.append(isMyComment);
		b.append("]");

		return b.toString();
	}
}
