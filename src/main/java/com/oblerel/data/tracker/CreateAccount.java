/*
 * Collects the account fields: user name, password, real name, nickname, email, phone number,
 * address and birthday, the last kept as plain text. Each field has only a setter, and a field
 * that is never set stays null.
 */
package com.oblerel.data.tracker;

public class CreateAccount {
	String userName;
	String password;
	String realName;
	String nickname;
	String email;
	/**
	 * A nested PhoneNumber object rather than a string.
	 */
	PhoneNumber phoneNumber;
	String address;
	String birthday;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
