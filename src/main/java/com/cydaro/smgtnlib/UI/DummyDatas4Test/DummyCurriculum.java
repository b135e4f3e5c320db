/*
 * Holds one lazily created weekly timetable: four class periods a day over five days, with a
 * clock-time pair for each period and a course name for each period and day.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class DummyCurriculum {
	private static DummyCurriculum instance;
	public int daysOfWeek = 5;
	public int classOfDay = 4;
	public DummyClassTime[] times = {
			new DummyClassTime("08:00","09:30"),
			new DummyClassTime("10:00","11:30"),
			new DummyClassTime("14:00","15:30"),
			new DummyClassTime("16:00","17:30")};
	/**
	 * Indexed as courses[period][day], so the four rows line up with classOfDay and with times,
	 * and the five columns line up with daysOfWeek.
	 */
	public String[][] courses = {{"英语", "语文", "自然", "品德教育", "泡妞培训"},
								{"体育", "数学", "手工", "数学", "泡妞实践"},
								{"自然", "美术", "体育", "跆拳道", "计算机"},
								{"数学", "打架比赛", "泡妞比赛", "睡觉", "放假"}
								};
	
	public static DummyCurriculum getInstance(){
		if(instance==null){
			instance = new DummyCurriculum();
		}
		return instance;
	}
}
