/*
 * Models one user account parsed from JSON by SGBaseType's Gson. The user type arrives as a plain
 * string, userTypeCode. The is... methods compare it with fixed codes, and getUserType passes it
 * to UserType for conversion. Account status is parsed into the nested UserStatus enum.
 */
package com.cydaro.smgtnlib.data;

import java.util.Date;

public class User extends SGBaseType {

	public enum UserStatus{
		LOCKED("LOCKED"), //锁定
		NORMAL("NORMAL"); //可用

		private String value;
		private UserStatus(String status){
			this.value = status;
		}
	}

    /**
     * userTypeCode must match these codes exactly, case included, for the is... checks to return
     * true.
     */
    private static final String USER_TYPE_TEACHER = "TEACHER";//老师
    private static final String USER_TYPE_PARENT = "PARENT";//家长
    private static final String USER_TYPE_HEADMASTER = "KINDERGARTEN";//园长
    private static final String USER_TYPE_MASTER = "MASTER";    //至尊


	private long	userId;

	private String	userName		;
	/**
	 * Gson sets this from the constant name LOCKED or NORMAL in the JSON.
	 */
	private UserStatus	userStatCd;
	private String	userStatName	;
	private Date	createDate		;
	private long	createUserId	;
	private boolean isAdmin			;
	private String	remark	;
	private long	kinderGartenId	;
	private String	kinderGartenName;
	private String	userTypeCode	;
	private String	userTypeName	;
	private String	busiId		;
	private String	busiName	;

	public String getBusiName(){
		return busiName;
	}

	public long getUserId(){
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Passes the raw code on unchanged, so how a null or unknown code is handled is up to
	 * UserType.
	 */
	public UserType getUserType(){
		return UserType.valueOf(this.userTypeCode);
	}

	/**
	 * Calling equals on the constant makes a null userTypeCode give false instead of throwing.
	 */
	public boolean isTeacher(){
		return USER_TYPE_TEACHER.equals(this.userTypeCode);
	}

	public boolean isParent() {
		return USER_TYPE_PARENT.equals(this.userTypeCode);
	}

	/**
	 * True for the code KINDERGARTEN.
	 */
	public boolean isHeadMater(){
		return USER_TYPE_HEADMASTER.equals(this.userTypeCode);
	}

	public boolean isMaster() {
		return USER_TYPE_MASTER.equals(this.userTypeCode);
	}

	public UserStatus getUserStatus(){
		return this.userStatCd;
	}

	public static User fromJson(String userJson){
		return getGson().fromJson(userJson, User.class);
	}

	@Override
	public String toString() {
		return new StringBuilder("User [")
		.append("userId=").append(userId)
		.append(",userName=").append(userName)
		.append(",userStatCd=").append(userStatCd)
		.append(",userStatName=").append(userStatName)
		.append(",createDate=").append(createDate==null?"null":getDateFormat().format(createDate))
		.append(",createUserId=").append(createUserId)
		.append(",isAdmin=").append(isAdmin)
		.append(",remark=").append(remark)
		.append(",kinderGartenId=").append(kinderGartenId)
		.append(",kinderGartenName=").append(kinderGartenName)
		.append(",userTypeCode=").append(userTypeCode)
		.append(",userTypeName=").append(userTypeName)
		.append(",busiId=").append(busiId)
		.append(",busiName=").append(busiName)
		.append("]").toString();
	}


}
