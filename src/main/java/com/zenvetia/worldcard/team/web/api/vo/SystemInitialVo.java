/*
 * Holds the base initialisation request: contact and company data, the admin account, a license
 * code and a trial flag. IsValidata checks the three required strings through the private
 * isNullOrEmpty helper, and toString builds a log line that subclasses extend.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.Country;

/**
 * Request body of the system initialisation endpoints. The admin password is left out of
 * toString, which is logged.
 */
public class SystemInitialVo {

	private String email;
	private String companyName;
	private String companyTel;
	private Country country;
	private String adminAcountName;
	private String adminPassword;
	private String licenseCode;
	/**
	 * Primitive boolean, read as false when absent; the getIsTrial/setIsTrial pair makes the bean
	 * property isTrial.
	 */
	private boolean isTrial;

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

	public String getLicenseCode() {
		return licenseCode;
	}

	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	public boolean getIsTrial() {
		return isTrial;
	}

	public void setIsTrial(boolean isTrial) {
		this.isTrial = isTrial;
	}

	/**
	 * False when the license code, the email or the admin account name is null or empty.
	 */
	public boolean IsValidata() {
		return !isNullOrEmpty(licenseCode) && !isNullOrEmpty(email) && !isNullOrEmpty(adminAcountName);
	}

	private static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	@Override
	public String toString() {
		// getClass().getSimpleName() puts the runtime subclass name first, so
		// SystemInitiaTwoPersionVo output begins with its own name.
		return getClass().getSimpleName() + " [email=" + email + ", companyName=" + companyName + ", companyTel="
				+ companyTel + ", country=" + country + ", adminAcountName=" + adminAcountName + ", licenseCode="
				+ licenseCode + ", isTrial=" + isTrial + "]";
	}
}
