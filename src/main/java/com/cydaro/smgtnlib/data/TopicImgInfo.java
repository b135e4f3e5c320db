/*
 * Describes one image attached to a topic, with its full and omit paths and a rate. It is parsed
 * by SGBaseType's Gson and declared Parcelable so Android components can pass it between them.
 */
package com.cydaro.smgtnlib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicImgInfo extends SGBaseType implements Parcelable{

	/**
	 * Gson matches this field to the upper-case JSON key ID.
	 */
	private long ID;
	private long topicId;
    private String imagePath;
    private String omitPath;
    private double rate;
    
    
    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
	
	public long getId(){
		return ID;
	}
	
	public long getTopicId(){
		return this.topicId;
	}
	
	public String getImagePath(){
		return imagePath;
	}
	
	public String getOmitPath(){
		return omitPath;
	}
	
	public double getRate(){
		return rate;
	}
	
	/**
	 * Gson returns null for a null or empty string.
	 */
	public static TopicImgInfo fromJson(String json){
    	return getGson().fromJson(json, TopicImgInfo.class);
    }
	
	@Override
	public String toString(){
		return new StringBuilder("TopicImgInfo [")
				.append("ID=").append(ID)
				.append(",topicId=").append(topicId)
				.append(",imagePath=").append(imagePath)
				.append(",omitPath=").append(omitPath)
				.append(",rate=").append(rate)
				.append("]").toString();
	}

}
