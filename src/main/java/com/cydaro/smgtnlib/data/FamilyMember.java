/*
 * Holds a family member's name, avatar paths and sex code, parsed from JSON and read only through
 * getters.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

public class FamilyMember extends SGBaseType {
	private String familyMember; // 人的名字
	private String headPath;
	private String omitPath;
	private String sexCd; // 性别 M F

	/**
	 * The name is stored in the familyMember field.
	 */
	public String getName() {
		return familyMember;
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getOmitPath() {
		return omitPath;
	}

	public static FamilyMember fromJson(String jsonString) {
		return getGson().fromJson(jsonString, FamilyMember.class);
	}

	public String getGenderCode() {
		return sexCd;
	}

	/**
	 * Returns a string resource id; only exact "F" selects the female label, and anything else,
	 * including null, selects male.
	 */
	public int getGender() {
		return (sexCd != null && sexCd.equals("F")) ? R.string.my_baby_gender_female
				: R.string.my_baby_gender_male;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("FamilyMember [");
		s.append("familyMember=").append(familyMember);
		s.append(",headPath=").append(headPath);
		s.append(",omitPath=").append(omitPath);
		s.append(",sexCd=").append(sexCd);
		s.append("]");
		return s.toString();
	}
}
