/*
 * Lazily created shared holder of six sample contacts, three not added and three added, built in
 * the constructor in display order.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager
{
	private static ContactsManager instance;
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	
	public ContactsManager()
	{
		ContactInfo item = new ContactInfo("张磊爸爸", false);
		contacts.add(item);
		ContactInfo item1 = new ContactInfo("张三石妈妈", false);
		contacts.add(item1);
		ContactInfo item2 = new ContactInfo("丁三石爸爸", false);
		contacts.add(item2);
		ContactInfo item3 = new ContactInfo("马化腾妈妈", true);
		contacts.add(item3);
		ContactInfo item4 = new ContactInfo("马云妈妈", true);
		contacts.add(item4);
		ContactInfo item5 = new ContactInfo("demo_user", true);
		contacts.add(item5);
	}
	
	public static ContactsManager getInstance()
	{
		if(instance == null)
		{
			instance = new ContactsManager();
		}
		
		return instance;
	}
	
	public List<ContactInfo> getContacts()
	{
		// Returns the live list, so changes made by one caller are seen through every later
		// getInstance call.
		return contacts;
	}
}
