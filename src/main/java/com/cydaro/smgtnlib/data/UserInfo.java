/*
 * Holds one user's profile as Gson reads it from the server's JSON, and turns it back into request
 * parameters for saving. fromJson fills the fields by their JSON names, and the setters let a
 * screen edit them. toHttpParameters then sends every field except backgroundImage.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.network.HttpParameters;

/**
 * The profile of a user (the server's "userEx").
 */
public class UserInfo extends SGBaseType {
	/**
	 * Has no setter; it comes only from the parsed JSON and stays 0 when the JSON has none.
	 */
	private long userId;
	private String userName;
	private String sexCd; // 性别 M F
	private String address;
	private String contactNumber; // 联系电话
	private String qq;
	private String weChat;
	private String headPath;
	private String omitPath;
	/**
	 * Only read; toHttpParameters does not send it.
	 */
	private String backgroundImage;

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	/**
	 * The label shown for the gender: an exact "F" gives female, any other code male.
	 */
	public String getGender() {
		return SmGtnClientApplication.getContext().getString(
				"F".equals(sexCd) ? R.string.my_baby_gender_female : R.string.my_baby_gender_male);
	}

	public String getGenderCode() {
		return sexCd;
	}

	public void setGenderCode(String sex) {
		this.sexCd = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String addr) {
		this.address = addr;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String number) {
		this.contactNumber = number;
	}

	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getWeChat() {
		return weChat;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}

	public void setHeadPath(String path) {
		this.headPath = path;
	}

	public String getOmitPath() {
		return omitPath;
	}

	public void setOmitPath(String path) {
		this.omitPath = path;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public static UserInfo fromJson(String jsonString) {
		// Gson matches JSON keys to these field names, so renaming a field stops it from being
		// filled. Null or empty input returns null.
		return getGson().fromJson(jsonString, UserInfo.class);
	}

	/**
	 * The JSON body of saveUserEx.do: every field under its JSON name, null strings as "", userId
	 * as decimal text.
	 */
	public HttpParameters toHttpParameters() {
		HttpParameters result = new HttpParameters();
		// Sent as decimal text, e.g. 123 becomes "123", and "0" when the id was never parsed.
		result.putSingle("userId", userId + "");
		// Null fields become empty strings, because putSingle adds nothing for a null value; this
		// way every key is still written.
		result.putSingle("userName", userName == null ? "" : userName);
		result.putSingle("sexCd", sexCd == null ? "" : sexCd);
		result.putSingle("address", address == null ? "" : address);
		result.putSingle("contactNumber", contactNumber == null ? "" : contactNumber);
		result.putSingle("qq", qq == null ? "" : qq);
		result.putSingle("weChat", weChat == null ? "" : weChat);
		result.putSingle("headPath", headPath == null ? "" : headPath);
		result.putSingle("omitPath", omitPath == null ? "" : omitPath);
		return result;
	}
}
