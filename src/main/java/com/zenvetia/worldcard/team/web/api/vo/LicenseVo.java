/*
 * Holds three license-related enum values, each null until its setter runs; nothing here checks
 * that they agree with each other. toString prints the enum constant names, or null for unset
 * ones.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;

/**
 * License state of a company: registry status, subscription status and license mode.
 */
public class LicenseVo {

	private ServerRegisterStatus serverRegisterStatus;
	private SubscriptionStatus subscriptionStatus;
	private LicenseMode licenseMode;

	/**
	 * Getters and setters follow bean naming, so binders see the properties serverRegisterStatus,
	 * subscriptionStatus and licenseMode.
	 */
	public ServerRegisterStatus getServerRegisterStatus() {
		return serverRegisterStatus;
	}

	public void setServerRegisterStatus(ServerRegisterStatus serverRegisterStatus) {
		this.serverRegisterStatus = serverRegisterStatus;
	}

	public SubscriptionStatus getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public LicenseMode getLicenseMode() {
		return licenseMode;
	}

	public void setLicenseMode(LicenseMode licenseMode) {
		this.licenseMode = licenseMode;
	}

	@Override
	public String toString() {
		return "LicenseVo [serverRegisterStatus=" + serverRegisterStatus + ", subscriptionStatus="
				+ subscriptionStatus + ", licenseMode=" + licenseMode + "]";
	}
}
