/*
 * Pairs a contact's display name with whether that contact is added.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class ContactInfo
{
	public String name;
	public boolean added;
	
	public ContactInfo(String name, boolean isAdded)
	{
		this.name = name;
		this.added = isAdded;
	}
}
