/*
 * Account operations: status checks, password rules and changes, the boss and subordinate
 * hierarchy, lock and subscription status, resignation and inheritance of accounts, and counts and
 * lookups by company, role, type and status.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.AccountInfoForDS;
import com.zenvetia.worldcard.team.dto.ResignedAcountInfo;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.AccountUpdateVo;

import java.util.List;

public interface AccountService {

    void verifyAccount(String guid, String email);

    UserStatus getAccountStatus(String guid);

    void checkUnActiveAccountExipred();

    void checkPasswordValidate(String newPassword);

    boolean verifyPassword(String guid, String email, String password);

    AccountInfo getAccountInfo(String guid, String email);

    List<AccountInfo> getAccountInfos(String companyGuid);

    void UpdateAccountEmail(String accountGuid, String email);

    void UpdateAccountADGuid(String accountGuid, String adGuid);

    void UpdateAccountCompanyGuid(String accountGuid, String companyGuid);

    /**
     * ItemNotFoundException is checked here, so callers must handle it.
     */
    List<AccountInfo> GetAccountByADBaseDN(String baseDN, String companyGuid) throws ItemNotFoundException;

    List<AccountInfo> GetAccountByCompany(String companyGuid) throws ItemNotFoundException;

    List<AccountInfoForDS> getAccountList();

    /**
     * The new account is identified by the returned String.
     */
    String createAccount(AccountCreationVo accountCreationVo, String companyGuid, boolean IsNoticeBoss);

    void deleteAccountbyCompany(String companyGuid);

    void UpdateAccountAssistant(String accountGuid, String assistantGuid) throws ItemNotFoundException;

    void deleteAccount(String guid);

    /**
     * Marked deprecated, so callers get a compiler warning; deleteAccount covers a single guid and
     * returns nothing.
     */
    @Deprecated
    List<AccountInfo> deleteAccounts(List<String> guids);

    void updatePassword(String guid, String newPassword);

    void changePassword(String guid, String oldPassword, String newPassword);

    void SetAllUserTokenInvalidate();

    void updateAccount(AccountUpdateVo accountUpdateRequestVo, AccountInfo currentLoginAccount);

    void publishAccountSecurityChangedEvent(AccountUpdateVo accountUpdateRequestVo);

    AccountInfo getBoss(String guid);

    List<AccountInfo> getSubordinates(String guid);

    List<String> getAllBossGuids(String guid);

    List<String> getAllSubordinateGuids(String guid);

    /**
     * The statuses are varargs, so a caller can pass one, several or none.
     */
    List<AccountInfo> getAccountsByStatus(String companyGuid, UserStatus... status);

    /**
     * Marked deprecated; setAccountStatusToResigned takes a single account guid together with a
     * company guid.
     */
    @Deprecated
    List<String> setAccountsStatusToResigned(List<String> accountGuids);

    void setAccountLockissue(String accountEmail, AccountLockedIssue accountLockedIssue, AccountLockCase lockCase);

    void setAccountStatusToResigned(String setToResignedAccountGuid, String companyGuid);

    String getAccountLogoRelativePath(String guid) throws ItemNotFoundException;

    void setSyncTSMCResult(String tsmcResult);

    void SyncAccountWithTSMC();

    List<ResignedAcountInfo> getResignedAccounts(boolean inherited, String companyGuid);

    void resetPassword(String guid);

    /**
     * Besides the company and the acting account, it takes a lock case and two flags: whether
     * tokens are invalidated and whether the account is hidden in the notice.
     */
    void UpdateAllAccountToTemplateInvalidate(boolean IsNeedToInvalidateToken, String companyGuid, AccountInfo currentLoginAccount, AccountLockCase lockcase, boolean hideAccountInNotice);

    void unLockAccount(List<String> accountsGuids, String companyGuid);

    /**
     * Returns a boolean rather than throwing, and IsCheckAdmin is left to the implementation.
     */
    boolean updateSubscriptionStatus(List<String> accountsGuids, AccountSubscriptionStatus accountSubscriptionStatus, String companyGuid, AccountLockCase lockCase, boolean IsCheckAdmin);

    void verifyAccountGuids(List<String> accountGuids);

    void setAccountUserStatus(String guid, UserStatus userstatus);

    void changeDisplayName(String guid, String newDisplayName);

    /**
     * There are three counts: over all companies, per company, and per company including accounts
     * that are not valid.
     */
    long getAccountCountforAllCompany();

    long getAccountCount(String companyGuid);

    long getAccountCountIncludeNotValid(String companyGuid);

    String getAccountPasswordMd5(String email);

    List<AccountInfo> getAccountsByRole(String companyGuid, UserRole userRole);

    void updateInheritanceStatus(String accountGuid, InheritanceStatus inheritanceStatus);

    AccountInfo getAccountInfoByDisplayName(String displayname, String companyGuid);

    void updateInheritorAccountField(String accountGuid, String inheritorAccountGuid);

    void cleanInheritorAccountField(String accountGuid);

    boolean verifyInheritorStatus(String accountGuid);

    List<AccountInfo> getAccountByInheritanceStatus(InheritanceStatus inheriting);

    void resetInheriteStatus(String accountGuid);

    /**
     * Declares both RequestArgumentNotValidException and ItemNotFoundException, so callers can
     * tell bad arguments apart from a missing account.
     */
    ResignedAcountInfo getResignedAccountInfo(String guid, String email) throws RequestArgumentNotValidException, ItemNotFoundException;

    boolean verifyAccountIsInheritor(String guid);

    List<AccountInfo> getAccountInfosByType(String companyGuid, AccountType accountType) throws ItemNotFoundException;

    List<AccountInfo> GetAccountsAssisantWithMe(String accountGuid);

    void changeActiveDirectoryAccountMail(String guid, String newAdAdcountMail);

    /**
     * The subordinate guid comes first and the boss guid second.
     */
    boolean isSubordinateOf(String subordinateGuid, String bossGuid);

    void resetUnderInheritingAccountsInheritanceStatus();

    /**
     * The lookup takes only an account guid; the company comes from that account.
     */
    List<String> getAllAccountGuidsInTheSameCompany(String accountGuid);
}
