/*
 * Models one mail message and its comments, parsed from JSON by SGBaseType's Gson, whose date
 * pattern fills createDate. Callers read the fields through getters. Only the update timestamp can
 * be set after parsing, and toString renders the scalar fields for logging.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;
import java.util.List;

public class Mail extends SGBaseType {
	
	private long 	mailId;
	private String 	mailText;
	private long 	parentId;
	private long 	commentCount;
	private Date 	createDate;
	private String 	mailStatName;
	private String 	userName;
	private String 	mailTitle;
	private StatusCode 	mailStatCd;
	private List<Comment> comments;
	private long latestUpdateTime;
	private long userId;
	private long kindergartenId;

	/**
	 * Stores into latestUpdateTime, the field name Gson reads and writes, even though the method
	 * name is shorter.
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.latestUpdateTime = lastUpdateTime;
	}
	
	public long getLastUpdateTime() {
		return latestUpdateTime;
	}

	/**
	 * False both when the JSON has no comments list and when the list is empty.
	 */
	public boolean hasComment() {
		return comments != null && comments.size() > 0;
	}
	
	public List<Comment> getComments(){
		return comments;
	}
	
	public long getMailId(){
		return mailId;
	}
	
	public String getMailTitle(){
		return mailTitle;
	}
	
	public String getMailText(){
		return mailText;
	}
	
	public long getParentId(){
		return parentId;
	}
	
	public String getFromName(){
		return userName;
	}
	
	/**
	 * Converts to epoch milliseconds; a missing date gives 0 rather than throwing.
	 */
	public long getCreateDate(){
		return createDate == null ? 0 : createDate.getTime();
	}

	public static Mail fromJson(String data){
		return getGson().fromJson(data, Mail.class);
	}
	
	@Override
	public String toString() {
		// The comments list is left out, and createDate goes through a fresh getDateFormat
		// formatter.
		return new StringBuilder("Mail [")
		.append("mailId=").append(mailId)
		.append(",mailText=").append(mailText)
		.append(",mailTitle=").append(mailTitle)
		.append(",parentId=").append(parentId)
		.append(",commentCount=").append(commentCount)
		.append(",createDate=").append(createDate==null?"null":getDateFormat().format(createDate))
		.append(",mailStatCd=").append(mailStatCd)
		.append(",mailStatName=").append(mailStatName)
		.append(",latestUpdateTime=").append(latestUpdateTime)
		.append(",userId=").append(userId)
		.append(",userName=").append(userName)
		.append(",kindergartenId=").append(kindergartenId)
		.append("]").toString();
		
	}

	public StatusCode getStatusCode() {
		return mailStatCd;
	}

}
