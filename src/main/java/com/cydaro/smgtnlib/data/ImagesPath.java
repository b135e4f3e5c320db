/*
 * Holds two image paths, headImage and omitImage, plus an id, parsed from JSON. The two paths can
 * also be set locally, while id is read only by toString.
 */
package com.cydaro.smgtnlib.data;

public class ImagesPath extends SGBaseType {
	private String omitImage;
	private String headImage;
	private long id;

	public String getOmitImage() {
		return omitImage;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setOmitImage(String path) {
		this.omitImage = path;
	}

	public void setHeadImage(String path) {
		this.headImage = path;
	}

	public static ImagesPath fromJson(String jsonString) {
		return getGson().fromJson(jsonString, ImagesPath.class);
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("ImagesPath [");
		s.append("omitImage=").append(omitImage);
		s.append(",headImage=").append(headImage);
		s.append(",id=").append(id);
		s.append("]");
		return s.toString();
	}
}
