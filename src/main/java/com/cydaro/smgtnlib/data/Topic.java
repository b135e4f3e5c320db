/*
 * Models one discussion topic parsed from JSON by SGBaseType's Gson, with its author, text,
 * images, and praise and comment counts. After parsing, callers attach state the JSON may not
 * carry: cache names for images, a comment list, an update time and the viewer's own praise flag.
 * setMyPraise keeps praiseCount in step with that flag, so the count follows it locally.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

import java.util.Date;
import java.util.List;

public class Topic extends SGBaseType {

	private long 			praiseCount;
	private long 			commentCount;
	private long 			topicId;
	private long 			userId;
	private String 			userName;
	private String 			topicTitle;
	private String 			topicText;

	private String 			headPath;
	private String 			omitPath;
	/**
	 * Set through setOmitPathCacheName; Gson fills it only if the JSON has this key.
	 */
	private String 			omitPathCacheName;
	private List<ImagesPath>topicImagesCacheName;

	private Date 			createDate;
	private int 			isTop;
	private long 			kindergartenId;
	private String 			sexCd;
	private UserType 		userTypeCd;
	/**
	 * Starts false, and Gson leaves it false when the JSON lacks the key, because the class has a
	 * default constructor.
	 */
	private boolean			isMyPraise = false;

	private StatusCode 		topicStatCd;
	private String 			topicStatName;

	private List<TopicImgInfo> 	topicImages;
	private long latestUpdateTime;

	public void setLastUpdateTime(long lastUpdateTime) {
		this.latestUpdateTime = lastUpdateTime;
	}

	public long getLastUpdateTime() {
		return latestUpdateTime;
	}

	public String getOmitPathCacheName() {
		return omitPathCacheName;
	}

	public List<ImagesPath> getTopicImagesCacheName() {
		return topicImagesCacheName;
	}

	public void setOmitPathCacheName(String cacheName) {
		this.omitPathCacheName = cacheName;
	}


	public void setTopicImagesCacheName(List<ImagesPath> topicImagesCacheName) {
		this.topicImagesCacheName = topicImagesCacheName;
	}

	/**
	 * Adds one for true and removes one for false, stopping at zero. The old flag is not checked,
	 * so calling with true twice raises the count by two; for example, 5 becomes 7.
	 */
	public void setMyPraise(boolean flag){
		this.isMyPraise = flag;

		if(flag){
			praiseCount ++;
		}else{
			if(praiseCount > 0){
				praiseCount --;
			}
		}
	}

	public StatusCode getStatusCode(){
		return topicStatCd;
	}

	public String getUserName() {
		return userName;
	}

	public long getUserId(){
		return userId;
	}

	public long getTopicId() {
		return topicId;
	}

	public String getTopicText(){
		return topicText;
	}

	public String getTopicTitle(){
		return topicTitle;
	}

	/**
	 * Gives epoch milliseconds from createDate, or 0 when it is absent.
	 */
	public long getCreateTime(){
		return createDate == null ? 0 : createDate.getTime();
	}

	/**
	 * Counts topicImages, the parsed image info, not topicImagesCacheName; a missing list gives 0.
	 */
	public int getImageCount(){
		return topicImages == null ? 0 : topicImages.size();
	}

	public boolean getMyPraiseStatus(){
		return isMyPraise;
	}

	public List<TopicImgInfo> getImagesInfo(){
		return topicImages;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public String getGenderCode(){
		return this.sexCd;
	}

	/**
	 * Public, and set here only through setComments; toString leaves it out.
	 */
	public List<Comment> comments;

	public void setComments(List<Comment> commentlist) {
		this.comments = commentlist;
	}

	public List<Comment> getComments(){
		return comments;
	}

	/**
	 * Same rule as in Student: only "F" selects the female string id, and everything else, null
	 * included, selects the male one.
	 */
	public int getGender(){
		return 	sexCd != null && sexCd.equals("F") ? R.string.my_baby_gender_female : R.string.my_baby_gender_male;
	}

	public static Topic fromJson(String data){
		return getGson().fromJson(data, Topic.class);
	}

	public long getCommentCount() {
		return commentCount;
	}

	public String getHeadPath(){
		return headPath;
	}

	public String getOmitPath(){
		return omitPath;
	}

	public UserType getUserTypeCode(){
		return userTypeCd;
	}

	/**
	 * topicImages is printed through its own toString, so each TopicImgInfo renders its own
	 * fields.
	 */
	@Override
	public String toString() {
		return new StringBuilder("Topic [")
		.append("praiseCount=").append(praiseCount)
		.append(",commentCount=").append(commentCount)
		.append(",topicId=").append(topicId)
		.append(",userId=").append(userId)
		.append(",userName=").append(userName)
		.append(",topicTitle=").append(topicTitle)
		.append(",topicText=").append(topicText)
		.append(",headPath=").append(headPath)
		.append(",omitPath=").append(omitPath)
		.append(",createDate=").append(createDate==null?"null":getDateFormat().format(createDate))
		.append(",isTop=").append(isTop)
		.append(",kindergartenId=").append(kindergartenId)
		.append(",sexCd=").append(sexCd)
		.append(",userTypeCd=").append(userTypeCd)
		.append(",isMyPraise=").append(isMyPraise)
		.append(",topicStatName=").append(topicStatName)
		.append(",topicStatCd=").append(topicStatCd)
		.append(",omitPathCacheName=").append(omitPathCacheName)
		.append(",topicImagesCacheName=").append(topicImagesCacheName)
		.append(",latestUpdateTime=").append(latestUpdateTime)
		.append(",topicImages=").append(topicImages == null ? "null" : topicImages.toString())
		.append("]").toString();
	}


}
