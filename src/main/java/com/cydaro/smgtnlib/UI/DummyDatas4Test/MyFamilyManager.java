/*
 * Keeps one lazily created list of four family members, filled in order by the constructor and
 * handed out by getMembers.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyManager {
	private static MyFamilyManager instance;
	private List<FamilyMember> members;
	
	public MyFamilyManager(){
		members = new ArrayList<FamilyMember>();
		FamilyMember item = new FamilyMember("李狗蛋");
		members.add(item);
		FamilyMember item2 = new FamilyMember("李狗蛋爸爸");
		members.add(item2);
		FamilyMember item3 = new FamilyMember("李狗蛋妈妈");
		members.add(item3);
		FamilyMember item4 = new FamilyMember("李狗蛋爷爷");
		members.add(item4);

	}
	
	public static MyFamilyManager getInstance(){
		if(instance==null){
			instance = new MyFamilyManager();
		}
		return instance;
	}

	/**
	 * Returns the internal list, not a copy, so changes made by a caller persist across later
	 * getInstance calls.
	 */
	public List<FamilyMember> getMembers() {
		return members;
	}

}
