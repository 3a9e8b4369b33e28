/*
 * Holds the email, password and name submitted to ApplyAccount, with no checks of its own.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Request body of ApplyAccount. The JSON property of the password is "password".
 */
public class ApplyAccountInfo {

	private String email;
	private String password;
	private String name;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getpassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
