/*
 * A mutable holder for one account's editable settings as sent by the client. Compared with
 * AccountCreationVo, it adds guid and logo and lacks email, status, account type and the directory
 * server fields, so those can't be changed through it. adAccountMail is the only directory field
 * it carries.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.enums.UserRole;

import java.util.List;

/**
 * Request body of an account update. logo is either a temporary session key of a newly uploaded
 * logo or the stored logo path; boss and assistantGuid are account guids, empty or null for none.
 */
public class AccountUpdateVo {

	/**
	 * guid names the account to change; the remaining fields hold the values to apply to it.
	 */
	private String guid;
	private String name;
	private String logo;
	private UserRole role;
	private String boss;
	private String assistantGuid;
	/**
	 * These flags are primitive booleans, so they can't tell an absent value from false. A body
	 * that omits exportAbility arrives here as false.
	 */
	private boolean exportAbility;
	private boolean secretary;
	private boolean printAbility;
	private String adAccountMail;
	/**
	 * Held by reference: setAccountSecurityInfos keeps the caller's list rather than copying it.
	 */
	private List<AccountSecurityInfoForCreation> accountSecurityInfos;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public UserRole getRole() {
		return role;
	}

	public void setRole(UserRole role) {
		this.role = role;
	}

	public String getBoss() {
		return boss;
	}

	public void setBoss(String boss) {
		this.boss = boss;
	}

	public String getAssistantGuid() {
		return assistantGuid;
	}

	public void setAssistantGuid(String assistantGuid) {
		this.assistantGuid = assistantGuid;
	}

	public boolean isExportAbility() {
		return exportAbility;
	}

	public void setExportAbility(boolean exportAbility) {
		this.exportAbility = exportAbility;
	}

	public boolean isSecretary() {
		return secretary;
	}

	public void setSecretary(boolean secretary) {
		this.secretary = secretary;
	}

	public boolean isPrintAbility() {
		return printAbility;
	}

	public void setPrintAbility(boolean printAbility) {
		this.printAbility = printAbility;
	}

	public String getAdAccountMail() {
		return adAccountMail;
	}

	public void setAdAccountMail(String adAccountMail) {
		this.adAccountMail = adAccountMail;
	}

	public List<AccountSecurityInfoForCreation> getAccountSecurityInfos() {
		return accountSecurityInfos;
	}

	public void setAccountSecurityInfos(List<AccountSecurityInfoForCreation> accountSecurityInfos) {
		this.accountSecurityInfos = accountSecurityInfos;
	}

	@Override
	public String toString() {
		// Includes every field, including logo, which may be a temporary session key.
		return "AccountUpdateVo [guid=" + guid + ", name=" + name + ", logo=" + logo + ", role=" + role
				+ ", boss=" + boss + ", assistantGuid=" + assistantGuid + ", exportAbility=" + exportAbility
				+ ", secretary=" + secretary + ", printAbility=" + printAbility + ", adAccountMail=" + adAccountMail
				+ ", accountSecurityInfos=" + accountSecurityInfos + "]";
	}
}
