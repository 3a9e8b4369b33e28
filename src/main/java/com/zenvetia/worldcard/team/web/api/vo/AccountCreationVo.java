/*
 * A plain mutable holder that carries the data for creating one account to
 * AccountService.createAccount. It does no validation or defaulting itself; the null-means-default
 * rules in the class comment are applied by whoever consumes it. Its fields cover identity (email,
 * name), the role with boss and assistant links, three boolean abilities, the account type with
 * activedirectoryguid and the ad* fields, per-account security settings, and logoTmpGuid.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;

import java.util.List;

/**
 * Input of AccountService.createAccount. A null status means INACTIVE, a null account type means
 * LOCAL and null security infos mean the default security settings.
 */
public class AccountCreationVo {

	private String email;
	private String name;
	private UserRole role;
	private String boss;
	private UserStatus status;
	/**
	 * exportAbility, secretary and printAbility are primitive booleans, so a request that omits
	 * them leaves them false. The enum and list fields instead stay null, which is what triggers
	 * the defaults described above.
	 */
	private boolean exportAbility;
	private boolean secretary;
	private boolean printAbility;
	private AccountType accountType;
	/**
	 * The setter stores the list it is given without copying it, so later changes to the caller's
	 * list show up here. Null is accepted and means the default security settings.
	 */
	private List<AccountSecurityInfoForCreation> accountSecurityInfos;
	/**
	 * activedirectoryguid and the ad* fields below are independent strings. Nothing here requires
	 * them to be set together or to match accountType.
	 */
	private String activedirectoryguid;
	private String adAccountMail;
	private String adServer;
	private String adServerBaseDn;
	private String assistantGuid;
	private String logoTmpGuid;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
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

	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	public List<AccountSecurityInfoForCreation> getAccountSecurityInfos() {
		return accountSecurityInfos;
	}

	public void setAccountSecurityInfos(List<AccountSecurityInfoForCreation> accountSecurityInfos) {
		// Keeps the caller's list reference as is; it is not a copy.
		this.accountSecurityInfos = accountSecurityInfos;
	}

	public String getActivedirectoryguid() {
		return activedirectoryguid;
	}

	public void setActivedirectoryguid(String activedirectoryguid) {
		this.activedirectoryguid = activedirectoryguid;
	}

	public String getAdAccountMail() {
		return adAccountMail;
	}

	public void setAdAccountMail(String adAccountMail) {
		this.adAccountMail = adAccountMail;
	}

	public String getAdServer() {
		return adServer;
	}

	public void setAdServer(String adServer) {
		this.adServer = adServer;
	}

	public String getAdServerBaseDn() {
		return adServerBaseDn;
	}

	public void setAdServerBaseDn(String adServerBaseDn) {
		this.adServerBaseDn = adServerBaseDn;
	}

	public String getAssistantGuid() {
		return assistantGuid;
	}

	public void setAssistantGuid(String assistantGuid) {
		this.assistantGuid = assistantGuid;
	}

	public String getLogoTmpGuid() {
		return logoTmpGuid;
	}

	public void setLogoTmpGuid(String logoTmpGuid) {
		this.logoTmpGuid = logoTmpGuid;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order. The security infos print through the list's
		// toString, which calls each element's toString in turn.
		return "AccountCreationVo [email=" + email + ", name=" + name + ", role=" + role + ", boss=" + boss
				+ ", status=" + status + ", exportAbility=" + exportAbility + ", secretary=" + secretary
				+ ", printAbility=" + printAbility + ", accountType=" + accountType
				+ ", accountSecurityInfos=" + accountSecurityInfos + ", activedirectoryguid=" + activedirectoryguid
				+ ", adAccountMail=" + adAccountMail + ", adServer=" + adServer + ", adServerBaseDn=" + adServerBaseDn
				+ ", assistantGuid=" + assistantGuid + ", logoTmpGuid=" + logoTmpGuid + "]";
	}
}
