/*
 * A teacher's homework post with its like and comment state, parsed from JSON and then updated
 * locally as the user interacts. setMyPraise changes the user's like and adjusts praiseCount with
 * it. setPraiseCount and setCommentCount overwrite the counts directly, and setComments attaches a
 * comment list. getGender maps the sex code to a string resource id.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

import java.util.Date;
import java.util.List;

/**
 * 家庭作业
 * 
 */
public class Homework extends SGBaseType {
	private Date createDate; // 作业信息生成时间
	private long homeworkId; // 作业信息主键
	private String objectName; // 宝宝姓名，用户评论
	private String homeworkText; // 作业内容
	private long kindergartenId;
	private long teacherId; // 教师Id
	private String teacherName; // 教师姓名
	private String parentName;
	private String headPath; // 宝宝头像路径
	private String omitPath;
	/**
	 * setMyPraise raises and lowers this count locally and never takes it below 0.
	 */
	private long praiseCount; // 点赞数量
	private boolean isMyPraise;
	private int rowNumber;
	private int commentCount;
	private List<Comment> comments;
	private String sexCd;
	private StatusCode homeworkStatCd; // 作业信息状态代号
	private String homeworkStatName; // 作业状态值
	private long latestUpdateTime; // 最新点赞、评论时间

	public void setLastUpdateTime(long mills) {
		this.latestUpdateTime = mills;
	}

	public long getLastUpdateTime() {
		return this.latestUpdateTime;
	}

	public long getHomeworkId() {
		return homeworkId;
	}

	public String getHomeworktext() {
		return homeworkText;
	}

	public String getObjectName() {
		return objectName;
	}

	/**
	 * Adjusts the count by one on every call without comparing against the previous isMyPraise, so
	 * two calls with true add two. Example: with a count of 3, setMyPraise(true) gives 4; with a
	 * count of 0, setMyPraise(false) leaves it at 0.
	 */
	public void setMyPraise(boolean praise) {
		this.isMyPraise = praise;
		if (praise) {
			praiseCount++;
		} else {
			if (praiseCount > 0)
				praiseCount--;
		}
	}

	/**
	 * Returns 0 when createDate is absent.
	 */
	public long getCreateTime() {
		return createDate == null ? 0 : createDate.getTime();
	}

	/**
	 * Sets the count directly, without touching isMyPraise.
	 */
	public void setPraiseCount(long count) {
		this.praiseCount = count;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int count) {
		this.commentCount = count;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public long getTeacherId() {
		return teacherId;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> commentlist) {
		this.comments = commentlist;
	}

	public boolean getMyPraiseStatus() {
		return isMyPraise;
	}

	public static Homework fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Homework.class);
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

	public int getGender() {
		return (sexCd != null && sexCd.equals("F")) ? R.string.my_baby_gender_female
				: R.string.my_baby_gender_male;
	}

	public StatusCode getStatusCode() {
		return homeworkStatCd;
	}

	/**
	 * comments and sexCd are not printed; createDate is formatted through getDateFormat or printed
	 * as "null".
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("homework [");
		b.append("praiseCount=").append(praiseCount);
		b.append(",kindergartenId=").append(kindergartenId);
		b.append(",homeworkId=").append(homeworkId);
		b.append(",objectName=").append(objectName);
		b.append(",homeworkText=").append(homeworkText);
		b.append(",rowNumber=").append(rowNumber);
		b.append(",commentCount=").append(commentCount);
		b.append(",teacherName=").append(teacherName);
		b.append(",teacherId=").append(teacherId);
		b.append(",parentName=").append(parentName);
		b.append(",headPath=").append(headPath);
		b.append(",omitPath=").append(omitPath);
		b.append(",homeworkStatCd=").append(homeworkStatCd);
		b.append(",homeworkStatName=").append(homeworkStatName);
		b.append(",latestUpdateTime=").append(latestUpdateTime);
		b.append(",isMyPraise=").append(isMyPraise);
		b.append(",createDate=").append(
				createDate == null ? "null" : getDateFormat()
						.format(createDate));
		b.append("]");
		return b.toString();
	}
}
