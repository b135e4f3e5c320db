/*
 * Holds a child's id, names, gender, address and birth date, with the date split into year, month
 * and day integers.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class MyBabyInfo {
	
	public String student_id;
	public String nickername;
	public String name;
	public String gender;
	public int birthday_y;
	public int birthday_m;
	public int birthday_d;
	public String address;
}
