/*
 * Models one notice record, filled from JSON by SGBaseType's Gson, including its online/offline
 * StatusCode. Getters expose the fields, and getCreateTime and getDate give the creation date in
 * two forms. Only the update timestamp is writable after parsing.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;

public class Notice extends SGBaseType{
	
	private long 	noticeId;
	private String 	noticeText;
	private long 	kindergartenId;
	private StatusCode 	noticeStatCd;
	private String 	noticeStatName;
	private long 	userId;
	private String 	noticeTitle;
	private Date 	createDate;
	private long latestUpdateTime;

	
	/**
	 * Gson fills noticeStatCd from the constant name in the JSON, such as "ONLINE".
	 */
	public static Notice fromJson(String data){
		return getGson().fromJson(data, Notice.class);
	}

	/**
	 * Writes latestUpdateTime, the field name Gson uses for this value.
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.latestUpdateTime = lastUpdateTime;
	}
	
	public long getLastUpdateTime() {
		return latestUpdateTime;
	}
	
	public long getNoticeId(){
		return noticeId;
	}
	
	/**
	 * Gives epoch milliseconds, or 0 when the JSON carried no createDate.
	 */
	public long getCreateTime(){
		return createDate != null ? createDate.getTime() : 0;
	}
	
	/**
	 * Returns the field itself, which may be null, while getCreateTime turns a missing date into
	 * 0.
	 */
	public Date getDate(){
		return createDate;
	}
	
	public String getNoticeText(){
		return noticeText;
	}
	
	public String getNoticeTitle(){
		return noticeTitle;
	}
	
	public StatusCode getStatusCode(){
		return noticeStatCd;
	}
	
	public String getNoticeStatName(){
		return noticeStatName;
	}

	@Override
	public String toString() {
		return new StringBuilder("Notice [")
		.append("noticeId=").append(noticeId)
		.append(",noticeText=").append(noticeText)
		.append(",kindergartenId=").append(kindergartenId)
		.append(",noticeStatCd=").append(noticeStatCd)
		.append(",noticeStatName=").append(noticeStatName)
		.append(",userId=").append(userId)
		.append(",noticeTitle=").append(noticeTitle)
		.append(",latestUpdateTime=").append(latestUpdateTime)
		.append(",createDate=").append(createDate==null?"null":getDateFormat().format(createDate))
		.append("]").toString();
	}

}
