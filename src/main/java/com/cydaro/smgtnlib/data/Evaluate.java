/*
 * Carries a teacher's written evaluation of a child plus the parent's optional reply, and maps it
 * onto the PushMessage accessors. Data arrives through fromJson, and setReply records a reply
 * locally. The overrides map sender, recipient, text and reply onto teacherName, studentName,
 * evaluateText, commentText and parentName.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;

/**
 * 私信...老师评价
 * 
 */
public class Evaluate extends PushMessage {

	private Date createDate; // 评语的生成时间
	private long evaluateId; // 评语主键
	private String evaluateText; // 评语信息内容
	private long kindergartenId;
	private long teacherId; // 教师主键
	private String teacherName; // 老师姓名
	private long studentId;
	private String studentName; // 宝宝姓名
	private long parentId;
	private String parentName;
	/**
	 * Only the value 1 counts as replied; any other number, including the default 0, makes
	 * hasComment false.
	 */
	private int isComment; // 是否有家长回评 0-无评论 1-有评论
	private String commentText; // 家长回评内容
	private StatusCode evaluateStatCd; // 评论状态代码
	private long latestUpdateTime; // 评论最新更新时间
	private Date commentTime; // 家长评论时间

	/**
	 * Stores the milliseconds as given; unlike the Date fields, latestUpdateTime is a plain long.
	 */
	public void setLastUpdateTime(long mills) {
		this.latestUpdateTime = mills;
	}

	public long getLastUpdateTime() {
		return this.latestUpdateTime;
	}

	public long getEvaluateId() {
		return evaluateId;
	}

	public String getFromTeacherName() {
		return teacherName;
	}

	public long getFromTeacherId() {
		return teacherId;
	}

	public String getEvaluateText() {
		return evaluateText;
	}

	public boolean hasComment() {
		return isComment == 1;
	}

	public String getCommentText() {
		return commentText;
	}

	public static Evaluate fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Evaluate.class);
	}

	/**
	 * Sets the flag, text and time in one step, so hasReply, getReplyText and getReplyTime agree
	 * afterwards.
	 */
	public void setReply(String comment, Date time) {
		this.isComment = 1;
		this.commentText = comment;
		this.commentTime = time;
	}

	public StatusCode getStatusCode() {
		return evaluateStatCd;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("Evaluate [");
		s.append("createDate=").append(
				createDate == null ? "null" : getDateFormat()
						.format(createDate));
		s.append(",evaluateId=").append(evaluateId);
		s.append(",evaluateText=").append(evaluateText);
		s.append(",kindergartenId=").append(kindergartenId);
		s.append(",teacherId=").append(teacherId);
		s.append(",teacherName=").append(teacherName);
		s.append(",studentId=").append(studentId);
		s.append(",studentName=").append(studentName);
		s.append(",parentId=").append(parentId);
		s.append(",parentName=").append(parentName);
		s.append(",isComment=").append(isComment);
		s.append(",commentText=").append(commentText);
		s.append(",evaluateStatCd=").append(evaluateStatCd);
		s.append(",latestUpdateTime=").append(latestUpdateTime);
		s.append(",commentTime=").append(
				commentTime == null ? "null" : getDateFormat()
						.format(commentTime));
		s.append("]");
		return s.toString();
	}

	@Override
	public String getFromName() {
		return getFromTeacherName();
	}

	@Override
	public String getMessageText() {
		return getEvaluateText();
	}

	/**
	 * Returns 0 when createDate is missing.
	 */
	@Override
	public long getCreateTime() {
		return createDate == null ? 0 : createDate.getTime();
	}

	@Override
	public boolean hasReply() {
		return hasComment();
	}

	@Override
	public String getReplyText() {
		return getCommentText();
	}

	@Override
	public long getReplyTime() {
		return commentTime.getTime();
	}

	/**
	 * The recipient is the child and the reply comes from the parent, so getToName and
	 * getReplyFromName name different people.
	 */
	@Override
	public String getToName() {
		return studentName;
	}

	@Override
	public String getReplyFromName() {
		return parentName;
	}
}
