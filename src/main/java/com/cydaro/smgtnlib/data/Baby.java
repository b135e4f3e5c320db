/*
 * Holds a child's profile parsed from JSON and turns selected fields back into request parameters.
 * fromJson builds instances from server data, and the setters edit the profile locally.
 * toHttpUrlParameters and toHttpJsonBodyParameters then read the same fields to build two
 * differently shaped parameter sets. Both format birthDay through the base type's
 * getyyyyMMddFormat.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.network.HttpParameters;

import java.util.Date;

/**
 * 宝宝信息
 *
 */
public class Baby extends SGBaseType {
	/**
	 * Gson fills these fields from JSON keys of the same names; parentId, inDate, contactNumber,
	 * roleCD and roleName are read only by toString.
	 */
	private long parentId;
	private long studentId;
	private String sexCd; // 性别 M F
	private Date birthDay;
	private String nickName;
	private Date inDate;
	private String address;
	private String contactNumber; // 联系电话
	private String headPath;
	private String studentName;
	private String studentNo; // 学号
	private String roleCD; // 角色名称代号
	private String roleName; // 角色名称
	private String omitPath;

	/**
	 * Writes studentName, which is the field getName returns; there is no separate name field.
	 */
	public void setName(String name) {
		this.studentName = name;
	}

	public void setAddress(String addr) {
		this.address = addr;
	}

	public void setNickName(String name) {
		this.nickName = name;
	}

	public void setBirthDay(Date birthday) {
		this.birthDay = birthday;
	}

	public void setGenderCode(String sex) {
		this.sexCd = sex;
	}

	public void setHeadPath(String path) {
		this.headPath = path;
	}

	public void setOmitPath(String path) {
		this.omitPath = path;
	}

	public String getName() {
		return studentName;
	}

	public String getAddress() {
		return address;
	}

	public String getOmitPath() {
		return omitPath;
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getGenderCode() {
		return sexCd;
	}

	/**
	 * Returns an Android string resource id, not text. Only the exact code "F" yields the female
	 * label, so null, "M" or a lowercase "f" all map to the male label.
	 */
	public int getGender() {
		return (sexCd != null && sexCd.equals("F")) ? R.string.my_baby_gender_female
				: R.string.my_baby_gender_male;
	}

	public String getBirthDayString() {
		return birthDay == null ? "" : getyyyyMMddFormat().format(birthDay);
	}

	public Date getBirthDay() {
		return birthDay;
	}

	public long getStudentId() {
		return studentId;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public String getNickName() {
		return nickName;
	}

	public static Baby fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Baby.class);
	}

	/**
	 * Builds the URL-form parameter set. Null strings go to put unchanged, while a missing
	 * birthday is sent as the literal text "null".
	 */
	public HttpParameters toHttpUrlParameters() {
		HttpParameters result = new HttpParameters();

		result.put("address", address);
		result.put("nickName", nickName);
		result.put("headPath", headPath);
		result.put("omitPath", omitPath);

		result.put("birthDay", birthDay == null ? "null"
				: getyyyyMMddFormat().format(birthDay));
		result.put("sexCd", sexCd);
		return result;
	}

	/**
	 * Builds the JSON-body parameter set. Unlike the URL form, it also carries studentId and
	 * replaces every null: strings become "" and a missing birthday becomes the fixed text
	 * "1970-1-1". For example, studentId 42 is sent as "42" through string concatenation.
	 */
	public HttpParameters toHttpJsonBodyParameters() {
		HttpParameters result = new HttpParameters();

		result.putSingle("studentId", studentId + "");
		result.putSingle("address", address == null ? "" : address);
		result.putSingle("nickName", nickName == null ? "" : nickName);
		result.putSingle("headPath", headPath == null ? "" : headPath);
		result.putSingle("omitPath", omitPath == null ? "" : omitPath);
		result.putSingle("birthDay", birthDay == null ? "1970-1-1"
				: getyyyyMMddFormat().format(birthDay));
		result.putSingle("sexCd", sexCd == null ? "" : sexCd);

		return result;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("User [parentId=").append(parentId);
		b.append(",studentId=").append(studentId);
		b.append(",sexCd=").append(sexCd);
		b.append(",birthDay=").append(birthDay);
		b.append(",nickName=").append(nickName);
		b.append(",inDate=").append(inDate);
		b.append(",address=").append(address);
		b.append(",contactNumber=").append(contactNumber);
		b.append(",headPath=").append(headPath);
		b.append(",studentName=").append(studentName);
		b.append(",studentNo=").append(studentNo);
		b.append(",roleCD=").append(roleCD);
		b.append(",roleName=").append(roleName);
		b.append(",omitPath=").append(omitPath);
		b.append("]");
		return b.toString();
	}
}
