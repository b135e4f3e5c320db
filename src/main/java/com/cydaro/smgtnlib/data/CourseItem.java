/*
 * One timetable entry that pairs a time-slot text with a course name; it is read-only after JSON
 * parsing and has a toString labelled "CourceItem".
 */
package com.cydaro.smgtnlib.data;

public class CourseItem extends SGBaseType {
	private String timeSlot;
	private String course;

	public String getTimeSlot() {
		return timeSlot;
	}

	public String getCourse() {
		return course;
	}

	public static CourseItem fromJson(String jsonString) {
		return getGson().fromJson(jsonString, CourseItem.class);
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("CourceItem [");
		s.append("timeSlot=").append(timeSlot);
		s.append(",course=").append(course);
		s.append("]");
		return s.toString();
	}
}
