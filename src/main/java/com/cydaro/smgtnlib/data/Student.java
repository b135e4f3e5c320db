/*
 * Models one student record parsed from JSON by SGBaseType's Gson, with class, parent and image
 * path fields. Besides the plain getters, it keeps a lastCommentTime that can be set locally,
 * which isSelectedThisWeek compares with the current clock. getGender turns the sex code into an
 * Android string resource id.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

import java.util.Calendar;
import java.util.Date;

public class Student extends SGBaseType {

	private long 	studentId;
	private String 	studentName;
	private long 	studentNo;
	private long 	classId;
	private String 	className;
	/**
	 * Gson matches JSON keys to field names exactly, so this field reads the key kinderGartenId
	 * with its capital G.
	 */
	private long kinderGartenId;
	private long 	userId;
	private String 	remark;
	private Date 	createDate;
	private long 	createUserId;
	private String createUserName;
	private long 	parentId;
	private String headPath;
	private String omitPath;
	private String sexCd;
	private String parentName;
	private long lastCommentTime;

	/**
	 * True only when now and lastCommentTime fall in the same calendar year and the same
	 * WEEK_OF_YEAR, in the default time zone and locale. The locale's first day of the week sets
	 * where a week starts. A lastCommentTime of 0 is the epoch, so this reads false for any
	 * current date outside that first week.
	 */
	public boolean isSelectedThisWeek () {
		Calendar currentCal = Calendar.getInstance();
		Calendar lastCommentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(System.currentTimeMillis());
		lastCommentCal.setTimeInMillis(lastCommentTime);

		return (currentCal.get(Calendar.YEAR) == lastCommentCal.get(Calendar.YEAR))
				&& (currentCal.get(Calendar.WEEK_OF_YEAR) == lastCommentCal.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Takes epoch milliseconds, the unit isSelectedThisWeek passes to Calendar.setTimeInMillis.
	 */
	public void setLastCommentTime(long lastCommentTime) {
		this.lastCommentTime = lastCommentTime;
	}

	public long getLastCommentTime() {
		return lastCommentTime;
	}

	public long getStudentId(){
		return studentId;
	}

	public long getClassId(){
		return this.classId;
	}

	public String getClassName() {
		return className;
	}

	public String getStudentName(){
		return studentName;
	}

	public long getStudentNumber(){
		return studentNo;
	}

	public static Student fromJson(String data){
		return getGson().fromJson(data, Student.class);
	}

	public String getHeadPath(){
		return headPath;
	}

	public String getOmitPath(){
		return omitPath;
	}

	public String getGenderCode(){
		return this.sexCd;
	}

	/**
	 * Only the exact, case-sensitive code "F" selects the female string id; null, "M" or any other
	 * value gives the male one.
	 */
	public int getGender(){
		return 	sexCd != null && sexCd.equals("F") ? R.string.my_baby_gender_female : R.string.my_baby_gender_male;
	}


	@Override
	public String toString() {
		return new StringBuilder("Student [")
		.append("studentId=").append(studentId)
		.append(",studentName=").append(studentName)
		.append(",studentNo=").append(studentNo)
		.append(",classId=").append(classId)
		.append(",kinderGartenId=").append(kinderGartenId)
		.append(",className=").append(className)
		.append(",userId=").append(userId)
		.append(",remark=").append(remark)
		.append(",createDate=").append(createDate==null?"null":getDateFormat().format(createDate))
		.append(",createUserId=").append(createUserId)
		.append(",createUserName=").append(createUserName)
		.append(",parentId=").append(parentId)
		.append(",headPath=").append(headPath)
		.append(",omitPath=").append(omitPath)
		.append(",sexCd=").append(sexCd)
		.append(",lastCommentTime=").append(lastCommentTime)
		.append(",parentName=").append(parentName)
		.append("]").toString();

	}

}
