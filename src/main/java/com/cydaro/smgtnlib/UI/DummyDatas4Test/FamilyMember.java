/*
 * Wraps a single public name field for one family member, given at construction.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class FamilyMember{
	public String name;
	
	public FamilyMember(String name){
		this.name = name;
	}
}
