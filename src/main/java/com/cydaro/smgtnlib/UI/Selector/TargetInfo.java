/*
 * Holds one selectable student: a checked flag, selectInd, id and name, plus omitPath and a gender
 * code that are set separately.
 */
package com.cydaro.smgtnlib.UI.Selector;

public class TargetInfo {

	private boolean selected;
	private boolean selectInd;
	private String id;
	private String name;
	private String omitPath;
	private String sexCd;

	public TargetInfo(boolean selected, boolean selectInd, String id,
			String name) {
		this.selected = selected;
		this.selectInd = selectInd;
		this.id = id;
		this.name = name;
	}

	public TargetInfo() {
		this(false, false, "", "");
	}

	/**
	 * The copy treats a null source as unchecked with empty id and name, and turns a null id or
	 * name into an empty string. It does not copy omitPath or gender, which stay null.
	 */
	public TargetInfo(TargetInfo in) {
		this(in == null ? false : in.selected,
				in == null ? false : in.selectInd,
				in == null ? "" : (in.id == null ? "" : in.id),
				in == null ? "" : (in.name == null ? "" : in.name));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSelectInd(boolean selectInd) {
		this.selectInd = selectInd;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public boolean getSelectInd() {
		return selectInd;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void  setGender(String sex) {
		this.sexCd = sex;
	}

	public String getGender() {
		return this.sexCd;
	}

	public void setOmitPath(String path) {
		this.omitPath = path;
	}

	public String getOmitPath() {
		return this.omitPath;
	}
}
