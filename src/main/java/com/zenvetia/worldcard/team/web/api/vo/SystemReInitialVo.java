/*
 * Carries the re-initialisation request: email, admin password and license code, set through
 * setters. It has no validation and no toString override, so printing it gives Object's hash-based
 * text.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Request body of ReInitial.
 */
public class SystemReInitialVo {

	private String email;
	private String adminPassword;
	private String licenseCode;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
}
