/*
 * Extends the base initialisation request with the data for one more account: how the subscriber
 * is created, the second account's role, email, name and password, and whether an assistant is
 * needed. All fields are set through the setters, and toString appends them to the base class's
 * text.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.CreateAccountRole;
import com.zenvetia.worldcard.team.enums.SubscriberCreateType;

/**
 * Request body of InitialbyCloud: the initialisation data plus a second account, created as the
 * admin's boss or as the admin's subordinate. Passwords are left out of toString, which is logged.
 */
public class SystemInitiaTwoPersionVo extends SystemInitialVo {

	private SubscriberCreateType subscriberCreateType;
	private CreateAccountRole secondCreateAccountRole;
	private String secondAccountEmail;
	private String secondAccountName;
	private String secondAccountPassword;
	/**
	 * Primitive boolean, so an absent value reads as false. The accessors are named
	 * getIsNeedAssistant and setIsNeedAssistant, so bean-style readers see the property as
	 * isNeedAssistant.
	 */
	private boolean isNeedAssistant;

	public SubscriberCreateType getSubscriberCreateType() {
		return subscriberCreateType;
	}

	public void setSubscriberCreateType(SubscriberCreateType subscriberCreateType) {
		this.subscriberCreateType = subscriberCreateType;
	}

	public CreateAccountRole getSecondCreateAccountRole() {
		return secondCreateAccountRole;
	}

	public void setSecondCreateAccountRole(CreateAccountRole secondCreateAccountRole) {
		this.secondCreateAccountRole = secondCreateAccountRole;
	}

	public String getSecondAccountEmail() {
		return secondAccountEmail;
	}

	public void setSecondAccountEmail(String secondAccountEmail) {
		this.secondAccountEmail = secondAccountEmail;
	}

	public String getSecondAccountName() {
		return secondAccountName;
	}

	public void setSecondAccountName(String secondAccountName) {
		this.secondAccountName = secondAccountName;
	}

	public String getSecondAccountPassword() {
		return secondAccountPassword;
	}

	public void setSecondAccountPassword(String secondAccountPassword) {
		this.secondAccountPassword = secondAccountPassword;
	}

	public boolean getIsNeedAssistant() {
		return isNeedAssistant;
	}

	public void setIsNeedAssistant(boolean isNeedAssistant) {
		this.isNeedAssistant = isNeedAssistant;
	}

	@Override
	public String toString() {
		// The output starts with the base text, whose class name comes from getClass, so it reads
		// SystemInitiaTwoPersionVo [email=...] followed by a second bracket holding these fields.
		return super.toString() + " [subscriberCreateType=" + subscriberCreateType + ", secondCreateAccountRole="
				+ secondCreateAccountRole + ", secondAccountEmail=" + secondAccountEmail + ", secondAccountName="
				+ secondAccountName + ", isNeedAssistant=" + isNeedAssistant + "]";
	}
}
