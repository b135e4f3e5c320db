/*
 * Carries a parent's feedback and the staff's optional reply, mapped onto the PushMessage
 * accessors. Instances come from fromJson, and setReply records a reply locally. The overrides
 * route sender to parentName, text to feedbackText, and reply to commentText. Both recipient and
 * reply sender go to teacherName.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;

/**
 * 意见反馈
 *
 */
public class Feedback extends PushMessage {
    private Date createDate; // 反馈生成时间
    private long feedbackId; // 反馈主键
    private String feedbackText; // 反馈内容
    private long kindergartenId;
    private long teacherId; // 教师Id
    private String teacherName; // 教师姓名
    private long parentId;
    private String parentName; // 家长姓名
    /**
     * hasComment is true only when this is exactly 1; the default 0 means no reply.
     */
    private int isComment; // 是否有园方回评 0-无评论 1-有评论
    private String commentText; // 园方回评内容
    private StatusCode feedbackStatCd; // 评论状态代号
    private long latestUpdateTime; // 最新更新时间

    private Date commentTime;// 回复时间

    public void setLastUpdateTime(long mills) {
        this.latestUpdateTime = mills;
    }

    public long getLastUpdateTime() {
        return this.latestUpdateTime;
    }

    public String getFromParentName() {
        return parentName;
    }

    /**
     * The parent is the sender side here, matching getFromName.
     */
    public long getFromParentId() {
        return parentId;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public boolean hasComment() {
        return isComment == 1;
    }

    public String getCommentText() {
        return commentText;
    }

    /**
     * A missing createDate reads as 0 instead of throwing.
     */
    @Override
    public long getCreateTime() {
        return createDate == null ? 0 : createDate.getTime();
    }

    /**
     * Setting isComment, commentText and commentTime together keeps hasReply, getReplyText and
     * getReplyTime consistent for a reply added locally.
     */
    public void setReply(String comment, Date time) {
        this.isComment = 1;
        this.commentText = comment;
        this.commentTime = time;
    }

    public static Feedback fromJson(String jsonString) {
        return getGson().fromJson(jsonString, Feedback.class);
    }

    public StatusCode getStatusCode() {
        return feedbackStatCd;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Feedback [");
        // Both dates go through the base type's getDateFormat, and a null date prints as the text
        // "null".
        s.append("createDate=").append(createDate == null ? "null" : getDateFormat().format(createDate));
        s.append(",feedbackId=").append(feedbackId);
        s.append(",feedbackText=").append(feedbackText);
        s.append(",kindergartenId=").append(kindergartenId);
        s.append(",teacherId=").append(teacherId);
        s.append(",teacherName=").append(teacherName);
        s.append(",parentId=").append(parentId);
        s.append(",parentName=").append(parentName);
        s.append(",isComment=").append(isComment);
        s.append(",feedbackStatCd=").append(feedbackStatCd);
        s.append(",latestUpdateTime=").append(latestUpdateTime);
        s.append(",commentText=").append(commentText);
        s.append(",commentTime=").append(commentTime == null ? "null" : getDateFormat().format(commentTime));
        s.append("]");
        return s.toString();
    }

    public long getFeedbackId() {
        return feedbackId;
    }


    @Override
    public String getFromName() {
        return getFromParentName();
    }

    @Override
    public String getMessageText() {
        return getFeedbackText();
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
     * getToName and getReplyFromName both return teacherName, so the same name appears as
     * recipient and as replier.
     */
    @Override
    public String getToName() {
        return teacherName;
    }

    @Override
    public String getReplyFromName() {
        return teacherName;
    }
}
