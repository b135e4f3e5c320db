/*
 * A friendship record with the other user's identity, avatar paths, sex code and relationship
 * state, parsed from JSON. FriendState lists the four relationship stages, and setFriendState lets
 * local code change the state after parsing.
 */
package com.cydaro.smgtnlib.data;

import com.cydaro.smgtnlib.R;

import java.util.Date;

public class Friend extends SGBaseType {
	/**
	 * Each constant carries a string equal to its own name, which getValue returns.
	 */
	public enum FriendState {
		AGREE("AGREE"), INVITE("INVITE"), INVITED("INVITED"), REFUSE("REFUSE");

		private String value;

		private FriendState(String stat) {
			this.value = stat;
		}

		public String getValue() {
			return value;
		}
	}

	private long userId;
	/**
	 * getUserType returns this field, so that getter describes the friend rather than the user in
	 * userId.
	 */
	private UserType friendUserTypeCd;
	private long friendId;
	private long friendUserId;
	private String friendUserName;
	private String headPath;
	private String omitPath;
	private Date addDate;
	private FriendState friendStatCd;
	private String sexCd;

	public long getUserId() {
		return userId;
	}

	public UserType getUserType() {
		return friendUserTypeCd;
	}

	public long getFriendId() {
		return friendId;
	}

	public long getFriendUserId() {
		return friendUserId;
	}

	public String getFriendName() {
		return friendUserName;
	}

	public void setFriendState(FriendState state) {
		this.friendStatCd = state;
	}

	public FriendState getFriendStatCd() {
		return friendStatCd;
	}

	public String getGenderCode() {
		return sexCd;
	}

	/**
	 * Only the exact code "F" gives the female string resource id; null or any other value gives
	 * male.
	 */
	public int getGender() {
		return (sexCd != null && sexCd.equals("F")) ? R.string.my_baby_gender_female
				: R.string.my_baby_gender_male;
	}

	public static Friend fromJson(String jsonString) {
		return getGson().fromJson(jsonString, Friend.class);
	}

	public String getHeadPath() {
		return headPath;
	}

	public String getOmitPath() {
		return omitPath;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Friend [");
		b.append("friendId=").append(friendId);
		b.append(",userId=").append(userId);
		b.append(",friendUserId=").append(friendUserId);
		b.append(",friendUserName=").append(friendUserName);
		b.append(",headPath=").append(headPath);
		b.append(",omitPath=").append(omitPath);
		b.append(",friendUserTypeCd=").append(friendUserTypeCd);
		b.append(",addDate=").append(
				addDate == null ? "null" : getDateFormat().format(addDate));
		b.append(",friendStatCd=").append(friendStatCd);
		b.append(",sexCd=").append(sexCd);
		b.append("]");
		return b.toString();
	}
}
