/*
 * Carries the demo initialisation request as a plain bean filled through its setters. It repeats
 * the company and admin fields of SystemInitialVo instead of extending it, so it has no license
 * code, no trial flag and no IsValidata check. In their place it carries an account count and a
 * DateTime end date.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.Country;

import org.joda.time.DateTime;

/**
 * Request body of InitialbyDemo: the initialisation data with the demo's account count and end
 * date.
 */
public class SystemInitiaDemolVo {

	private String email;
	private String companyName;
	private String companyTel;
	private Country country;
	private String adminAcountName;
	private String adminPassword;
	/**
	 * A primitive int, so a request that leaves it out reads as 0, not null.
	 */
	private int accountNum;
	/**
	 * Joda DateTime, left null when no date is set.
	 */
	private DateTime validateDate;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getAdminAcountName() {
		return adminAcountName;
	}

	public void setAdminAcountName(String adminAcountName) {
		this.adminAcountName = adminAcountName;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public int getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(int accountNum) {
		this.accountNum = accountNum;
	}

	public DateTime getValidateDate() {
		return validateDate;
	}

	public void setValidateDate(DateTime validateDate) {
		this.validateDate = validateDate;
	}
}
