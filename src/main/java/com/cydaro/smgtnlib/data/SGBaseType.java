/*
 * Shared base for the JSON-backed data types. Subclasses call getGson in their static fromJson,
 * and toJson writes any subclass back out with the same date pattern. It also holds the StatusCode
 * and WeekDay enums used by several subclasses, plus the formatter factories their toString
 * methods use.
 */
package com.cydaro.smgtnlib.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;

/**
 * 代表一个数据类型，注意所有的方法全为 public
 * 执行fromJson方法，来填充对象方数据
 *
 */
public abstract class SGBaseType {


	/**
	 * 通知与小记等的发布状态
	 * ONLINE:上线/OFFLINE:下线
	 */
	public enum StatusCode{
		ONLINE("ONLINE"),OFFLINE("OFFLINE");

		private String value;
		private StatusCode(String status){
			this.value = status;
		}
	}

	/**
	 * 星期的表示:
	 *
	 */
	public enum  WeekDay{
		MON("MON"),TUES("TUES"),WED("WED"),THUR("THUR"),FRI("FRI"),STA("STA"),SUN("SUN");

		private String value;
		private WeekDay(String value){
			this.value = value;
		}

		public String getValue(){
			return this.value;
		}

		/**
		 * Monday comes first: MON gives 0, TUES 1, and so on up to SUN, which gives 6.
		 */
		public int getWeekDayIndex(){
			int day = 0;
			switch (this) {
			case MON:
				day = 0;
				break;
			case TUES:
				day = 1;
				break;
			case WED:
				day = 2;
				break;
			case THUR:
				day = 3;
				break;
			case FRI:
				day = 4;
				break;
			case STA:
				day = 5;
				break;
			case SUN:
				day = 6;
				break;
			}
			return day;
		}

		/**
		 * Ignores the constant it is called on; any day outside 0 to 6 returns MON.
		 */
		public WeekDay getWeekDayCode(int day){
			WeekDay weekday = MON;
			switch (day) {
			case 0:
				weekday = MON;
				break;
			case 1:
				weekday = TUES;
				break;
			case 2:
				weekday = WED;
				break;
			case 3:
				weekday = THUR;
				break;
			case 4:
				weekday = FRI;
				break;
			case 5:
				weekday = STA;
				break;
			case 6:
				weekday = SUN;
				break;
			}
			return weekday;
		}

	}

	public static final String SG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Each call builds a new SimpleDateFormat. That class keeps mutable parsing state, so callers
	 * on different threads never share one.
	 */
	public static final SimpleDateFormat getyyyyMMddFormat(){
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public final static SimpleDateFormat getDateFormat(){
		return new SimpleDateFormat(SG_DATE_FORMAT);
	}

	public String toJson(){
		return getGson().toJson(this);
	}

	/**
	 * Builds a new Gson on each call, and dates in the JSON must match SG_DATE_FORMAT in both
	 * directions.
	 */
	public final static Gson getGson(){
		return new GsonBuilder().setDateFormat(SG_DATE_FORMAT).create();
	}

}
