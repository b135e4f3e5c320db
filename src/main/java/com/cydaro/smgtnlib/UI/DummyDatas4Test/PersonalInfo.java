/*
 * Stores a name, address, phone and two messaging account strings as public fields, each filled
 * from the constructor in parameter order.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class PersonalInfo {
	public String name;
	public String address;
	public String phone;
	public String qqNumber;
	public String weixin;
	
	public PersonalInfo(String name,String address,String phone,String qqNumber,String weixin){
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.qqNumber = qqNumber;
		this.weixin = weixin;
	}
}
