/*
 * A class's weekly timetable parsed from JSON, where the server key courseTable fills the
 * courseSheet list of per-day sheets.
 */
package com.cydaro.smgtnlib.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseSchedule extends SGBaseType {

	private long classId;
	private String className;
	@SerializedName("courseTable")
	private List<CourseSheet> courseSheet;

	public long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public List<CourseSheet> getCourseSheet() {
		return courseSheet;
	}

	public static CourseSchedule fromJson(String jsonString) {
		return getGson().fromJson(jsonString, CourseSchedule.class);
	}

	/**
	 * Returns an empty string, so logging an instance shows no field data.
	 */
	@Override
	public String toString() {
		return "";
	}
}
