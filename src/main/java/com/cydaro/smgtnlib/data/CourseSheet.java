/*
 * One weekday's part of a timetable: a WeekDay plus the CourseItem list for that day, parsed from
 * JSON.
 */
package com.cydaro.smgtnlib.data;

import java.util.List;

/**
 * 课程表
 * 
 */
public class CourseSheet extends SGBaseType {

	private WeekDay weekDay;
	private List<CourseItem> courseItem;

	public WeekDay getWeekDay() {
		return weekDay;
	}

	public List<CourseItem> getCourseItems() {
		return courseItem;
	}

	public static CourseSheet fromJson(String jsonString) {
		return getGson().fromJson(jsonString, CourseSheet.class);
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("CourseSheet [");
		s.append("weekDay=").append(weekDay);
		s.append(",courseItem=");
		// The check avoids calling toString on a null list; a present list prints its elements
		// through CourseItem.toString.
		s.append(courseItem == null ? "null" : courseItem.toString());
		s.append("]");
		return s.toString();
	}
}
