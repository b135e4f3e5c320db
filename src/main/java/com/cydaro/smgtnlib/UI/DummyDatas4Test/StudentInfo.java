/*
 * Pairs a student's id with a name, both public strings set by the constructor.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class StudentInfo {
	public String id;
	public String name;
	
	public StudentInfo(String id,String name){
		this.id = id;
		this.name = name;
	}
}
