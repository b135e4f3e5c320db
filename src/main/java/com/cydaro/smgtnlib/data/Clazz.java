/*
 * Read-only class record filled from JSON by fromJson that exposes only classId and className.
 * Teacher, creator, remark and row number are read only by toString.
 */
package com.cydaro.smgtnlib.data;

/**
 * 班级信息
 * 
 */
public class Clazz extends SGBaseType {

	private long classId;
	private String className;
	private long teacherId;
	private long KindergartenId;
	private long createUserId;
	private String remark;
	private int rowNumber;

	public long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public static Clazz fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Clazz.class);
	}

	/**
	 * Lists all seven fields under the label "SGClass".
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("SGClass [classId=").append(classId);
		s.append(",className=").append(className);
		s.append(",teacherId=").append(teacherId);
		s.append(",KindergartenId=").append(KindergartenId);
		s.append(",createUserId=").append(createUserId);
		s.append(",remark=").append(remark);
		s.append(",rowNumber=").append(rowNumber);
		s.append("]");
		return s.toString();
	}
}
