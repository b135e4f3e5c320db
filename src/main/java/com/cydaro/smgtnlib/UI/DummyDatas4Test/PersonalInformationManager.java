/*
 * Holds one lazily created PersonalInfo, built with fixed values in the constructor and returned
 * as the same object by getPersonInfo.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class PersonalInformationManager {
	private static PersonalInformationManager instance;
	private PersonalInfo mInfo;

	public PersonalInformationManager(){
		// Arguments follow the PersonalInfo constructor's order: name, address, phone, then the
		// two account ids.
		mInfo = new PersonalInfo("李文丽妈妈", "南山区", "13800138000", "100000", "demoWeixin01");
	}
	
	public static PersonalInformationManager getInstance(){
		if(null == instance){
			instance = new PersonalInformationManager();
		}
		
		return instance;
	}
	
	public PersonalInfo getPersonInfo(){
		return mInfo;
	}
	
}
