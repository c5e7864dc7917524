/*
 * Adds a member's details to RspResult, so one parsed reply carries both the result code and these
 * fields. User name, real name and birthday can only be read through methods; nickname, email,
 * phone number and address can also be set after parsing.
 */
package com.oblerel.data.tracker;

public class RspDetailedMemberInfo extends RspResult {
	String userName;
	String realName;
	String birthday;
	String nickname;
	String email;
	PhoneNumber phoneNumber;
	String address;

	public String getUserName() {
		return userName;
	}

	public String getRealName() {
		return realName;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
