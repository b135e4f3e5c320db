/*
 * Holds one introduction record, parsed from JSON by the shared Gson in SGBaseType, and exposes
 * its HTML body and image list.
 */
package com.cydaro.smgtnlib.data;

import java.util.List;

public class Introduction extends SGBaseType {
	
	private String htmlBody;
	private long kindergartenId;
	private List<ImagesPath> images;
	
	public String getDescription(){
		return htmlBody;
	}
	
	public List<ImagesPath> getImages(){
		return images;
	}
	
	/**
	 * Gson returns null when data is null or empty, so callers get null instead of an empty
	 * Introduction.
	 */
	public static Introduction fromJson(String data){
		return getGson().fromJson(data, Introduction.class);
	}

	@Override
	public String toString() {
		return "Introduction [htmlBody=" + htmlBody + ",images=" + images + ",kindergartenId=" + kindergartenId
				+ "]";
	}

}
