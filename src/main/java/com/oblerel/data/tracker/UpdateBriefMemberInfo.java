/*
 * Carries a user name together with a nickname, phone number and address. The user name can only
 * be set, while the three others can also be read back.
 */
package com.oblerel.data.tracker;

public class UpdateBriefMemberInfo {
	String userName;
	String nickname;
	PhoneNumber phoneNumber;
	String address;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
