/*
 * Keeps each company's account records. It looks accounts up and maps them to DTOs, creates
 * accounts with default settings, and edits them with change notices. It also handles soft and
 * hard deletion, resignation, inheritance fields, subscription locking against a license count,
 * and a sync that reconciles subscriptions with an email list fetched over HTTP. Writes go through
 * AccountDao inside the class-level transaction, and most state-changing methods end by sending a
 * NoticeService notice, pushing a WebSocket event and invalidating the account's tokens.
 * updateAccount runs a chain of private helpers that record what changed in two inner holder
 * objects, and publishAccountModifiedNoticeEvents later reads them to choose which notices to
 * send.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenvetia.worldcard.team.Utils.AesUtil;
import com.zenvetia.worldcard.team.Utils.CollectionUtil;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.auth.TokenInfo;
import com.zenvetia.worldcard.team.config.property.SystemConstantProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.AccountPrivateSettingDao;
import com.zenvetia.worldcard.team.dao.AccountShareTargetDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.AccountInfoForDS;
import com.zenvetia.worldcard.team.dto.ResignedAcountInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.AccountPrivateSetting;
import com.zenvetia.worldcard.team.entity.Accountsharetargetsetting;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.entity.Session;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.FailureType;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.enums.VerifySource;
import com.zenvetia.worldcard.team.exception.AccessWithUnbindingDeviceOrNotAllowedIpException;
import com.zenvetia.worldcard.team.exception.AccountCreateException;
import com.zenvetia.worldcard.team.exception.AccountUpdateException;
import com.zenvetia.worldcard.team.exception.AuthenticationFailedException;
import com.zenvetia.worldcard.team.exception.DeleteAccountException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.LicenseCountMaxExceededException;
import com.zenvetia.worldcard.team.exception.LoginWithUnbindingDeviceException;
import com.zenvetia.worldcard.team.exception.PasswordLengthIncorrectException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.UpdateToResignedException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.notice.content.AccountAbilityChangedContent;
import com.zenvetia.worldcard.team.notice.content.AccountBossChangedContent;
import com.zenvetia.worldcard.team.notice.content.AccountLockCasebyUnactive;
import com.zenvetia.worldcard.team.notice.content.AccountRoleChangedContent;
import com.zenvetia.worldcard.team.notice.content.AccountSetToResignedContent;
import com.zenvetia.worldcard.team.notice.content.AccountSetToTemplateInvalidate;
import com.zenvetia.worldcard.team.notice.content.AccountSubordinateChangedContent;
import com.zenvetia.worldcard.team.notice.event.WebSocketNoticePublisher;
import com.zenvetia.worldcard.team.service.AccountSecurityService;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CategoryService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import com.zenvetia.worldcard.team.service.ContactService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.LoginfailedlinfoService;
import com.zenvetia.worldcard.team.service.NoticeService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SessionService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.service.SystemSettingService;
import com.zenvetia.worldcard.team.service.TokenService;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.AccountUpdateVo;
import com.zenvetia.worldcard.team.websokcet.WebSocketNotifyEvent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("accountService")
@Transactional
public class AccountServiceImpl implements AccountService {

    private static final Logger LOG = LoggerFactory.getLogger(AccountServiceImpl.class);

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private CategoryDao categoryDao;

    @Autowired
    private GlobalInfoService globalInfoService;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Autowired
    private LoginfailedlinfoService loginfailedlinfoService;

    @Autowired
    @Qualifier("accountInfoDtoMapper")
    private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private AccountService accountService;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private SessionService sessionService;

    /**
     * accountPathManager and temporaryPathManager share the PathManager type, so Spring matches
     * each to the bean named like the field. accountLogoProcess moves uploaded logos from the
     * temporary area into the account area.
     */
    @Autowired
    private PathManager accountPathManager;

    @Autowired
    private PathManager temporaryPathManager;

    @Autowired
    private AccountPrivateSettingDao accountPrivateSettingDao;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    /**
     * A second SystemSettingService field, resolved by field name like the path managers.
     * updateSubscriptionStatus reads the license count through it, while SyncAccountWithTSMC uses
     * systemSettingService.
     */
    @Autowired
    private SystemSettingService databaseSystemSettingService;

    @Autowired
    private ContactPublicService contactPublicService;

    @Autowired
    private ContactService contactService;


    @Autowired
    private RegistryService registryService;

    @Autowired
    private SubscriptionService subscriptionService;

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private AccountShareTargetDao accountShareTargetDao;

    @Autowired
    @Qualifier("webSocketNoticePublisher")
    private WebSocketNoticePublisher webSocketNoticePublisher;

    @Autowired
    private AccountSecurityService accountSecurityService;

    /**
     * String flag read from configuration. IsTSMCCust treats it as on only when it equals "true"
     * in any letter case, and SyncAccountWithTSMC does nothing otherwise.
     */
    @Value("${TSMCCust}")
    private String TSMCCust;

    /**
     * Returns silently when an account exists and throws ItemNotFoundException otherwise. guid
     * takes precedence: email is consulted only when guid is empty, and the email lookup ignores
     * letter case, so a mixed-case address still finds the stored account.
     */
    @Override
    public void verifyAccount(String guid, String email) {

        if (accountQueryParamsNull(guid, email)) {

            throw new RequestArgumentNotValidException("Failed to verify account , The parameter is incorrect.");
        }

        Account account = null;

        if (StringUtils.isEmpty(guid)) {
            account = accountDao.findByEmailIgnoreCase(email);
        } else {
            account = accountDao.findOne(guid);
        }

        if (account == null) {

            throw new ItemNotFoundException(String.format("Verify account failed, Can't find account by guid[%s] Or email[%s]", guid, email));
        }

    }



    /**
     * Unlike verifyAccount, a missing account here is reported as RequestArgumentNotValidException
     * rather than ItemNotFoundException, so callers map it to a different error.
     */
    @Override
    public UserStatus getAccountStatus(String guid){

        Account account = accountDao.findOne(guid);
         LOG.debug("account :  {}", account);
        if (account == null) {
            throw new RequestArgumentNotValidException("account guid not found");
        }

        return account.getStatus();
    }

    /**
     * For each company whose AUTO_LOCK_UNACTIVE setting is "true" (case ignored), INACTIVE
     * accounts older than AUTO_LOCK_UNACTIVE_DAYS (default 14) get a lock issue and lock case, and
     * the company's admins get a system notice. Accounts already marked ACCOUNT_NOT_ACTIVE_EXPIRED
     * are skipped, so repeated sweeps notify admins only once per account. Companies with the
     * setting off are not touched at all.
     */
    @Override
    public void checkUnActiveAccountExipred() {
          LOG.info("checkUnActiveAccountExipred");
        // find company
        List<Company> companys = companyDao.findAll();
        for (Company company : companys) {
            LOG.info("checkUnActiveAccountExipred COMPANY={}",company);
            if (companyGlobalInfoService.getStringByKeyWithDefault("AUTO_LOCK_UNACTIVE", SystemConstantProperties.DEFAULT_AUTO_LOCK_UNACTIVE,company.getGuid()).compareToIgnoreCase(Boolean.TRUE.toString())==0)
            {
                int days = companyGlobalInfoService.getValueByKeyWithDefault("AUTO_LOCK_UNACTIVE_DAYS",14,company.getGuid());
                LOG.info("checkUnActiveAccountExipred days={}",days);
                // find account
                List<Account> accounts = accountDao.findAllbyCompany(company.getGuid());
                for (Account account : accounts) {
                    if (account.getStatus() == UserStatus.INACTIVE) {

                        LOG.info("checkUnActiveAccountExipred createtime={} plusdays={} now={} account={}", account.getCreateTime(), account.getCreateTime().plusDays(days), DateTime.now(), account);
                        // Example: with days 14 and an account created 20 days ago, creation plus
                        // 14 days lies 6 days in the past, so the account is locked. differentDays
                        // then reports 20, the whole days since creation, in the notice.
                        if (account.getCreateTime().plusDays(days).isBeforeNow() && account.getLockIssue() != AccountLockedIssue.ACCOUNT_NOT_ACTIVE_EXPIRED) {
                            Duration duration = new Duration(
                                    account.getCreateTime(),// Start
                                    DateTime.now()       // End
                            );

                            long differentDays = duration.getStandardDays();
                            // No save call follows these setters. The new lock values are
                            // persisted by the surrounding transaction when it flushes the loaded
                            // entities at commit.
                            account.setLockIssue(AccountLockedIssue.ACCOUNT_NOT_ACTIVE_EXPIRED);
                            account.setLockCase(AccountLockCase.UNACTIVE_EXPIRED);
                            String AccountLockCasebyUnactiveContent = GlobalUtils.getJsonString(new AccountLockCasebyUnactive(account.getGuid(), account.getDisplayName(), differentDays));
                            LOG.debug("checkUnActiveAccountExipred AccountLockCasebyUnactiveContent ={}", AccountLockCasebyUnactiveContent);
                            noticeService.addSystemNoticeToAdmin(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_LOCKBY_UNACTIVE, AccountLockCasebyUnactiveContent, company.getGuid());
                        }
                    }
                }
            }
        }
    }

    /**
     * Length must be between 8 and 16 inclusive: 7 or 17 characters throw, while 8 and 16 pass. A
     * null password counts as length 0, so it fails the length check before the loop below
     * dereferences it.
     */
    @Override
    public void checkPasswordValidate(String newPassword)
    {
        int newPasswordLength = Optional.ofNullable(newPassword).orElse("").length();
        LOG.debug("newPasswordLength : {} ", newPasswordLength);
        boolean passwordLengthLessThanMin = newPasswordLength < 8;
        boolean passwordLengthLargeThanMax = newPasswordLength > 16;
        LOG.debug("passwordLengthLessThanMin : {} ",passwordLengthLessThanMin);
        LOG.debug("passwordLengthLargeThanMax : {} ",passwordLengthLargeThanMax);
        if (passwordLengthLessThanMin || passwordLengthLargeThanMax) {
            throw new PasswordLengthIncorrectException("password length has to be minimum of 8 characters and maximum of 16 characters.");
        }

        // reject three or more identical characters in a row
        int nsame = 0;
        // nsame counts repeats after the first occurrence, so reaching 2 means three equal
        // characters in a row. Trace for "abccc123": the second c sets 1 and the third c sets 2,
        // which throws. "abcc1234" only reaches 1 and passes, because any different character
        // resets the count to 0.
        int  nMaxSameCount=2;
        char lastChar = 0;
        for (char charone : newPassword.toCharArray() ) {
            // A lastChar of 0 means no previous character has been seen yet, so the first
            // character only primes the comparison and is never counted as a repeat.
            if (lastChar == 0) {
                lastChar = charone;
                continue;
            }
            if (charone == lastChar) {
                nsame++;

            } else
                nsame = 0;
            lastChar = charone;
            LOG.debug("nsam={},nMaxSameCount={}");
            if (nsame >= nMaxSameCount) {
                throw new PasswordLengthIncorrectException("password has same character  ");
            }
        }

    }


    /**
     * Returns false instead of throwing when no account matches, so the result does not tell a
     * wrong password from an unknown account. The stored value is decoded with AesUtil, reversing
     * getEncryptedBase64Password, and compared exactly, letter case included.
     */
    @Override
    public boolean verifyPassword( String guid, String email, String password ) {

        if (accountQueryParamsNull(guid, email)) {

            throw new RequestArgumentNotValidException("Failed to verify account , The parameter is incorrect.");
        }

        Account account = null;

        if (StringUtils.isEmpty(guid)) {
            account = accountDao.findByEmailIgnoreCase(email);
        } else {
            account = accountDao.findOne(guid);
        }

        LOG.debug("account :  {}", account);
        if (account == null) {
            return false;
        }
        String passwordDecoded = new String(new AesUtil().decodeFromBase64(account.getPassword()));

        if (!password.equals(passwordDecoded)) {
            return false;
        }

        return true;

    }

    /**
     * True only when both identifiers are empty. One non-empty value is enough for the lookups in
     * this class, which then prefer guid over email.
     */
    private boolean accountQueryParamsNull(String guid, String email) {

        boolean paramsIsNull = StringUtils.isEmpty(guid) && StringUtils.isEmpty(email);

        LOG.debug("guid : {} , email : {} , paramsIsNull : {}", guid, email, paramsIsNull);

        return paramsIsNull;

    }

    /**
     * Uses the same guid-before-email lookup as verifyAccount, but returns the mapped DTO and
     * throws ItemNotFoundException with a generic message when nothing matches.
     */
    @Override
    public AccountInfo getAccountInfo(String guid, String email) {


        if (accountQueryParamsNull(guid, email)) {

            throw new RequestArgumentNotValidException("Failed to verify account , The parameter is incorrect.");
        }

        AccountInfo accountInfo = null;
        Account account = null;

        if (StringUtils.isEmpty(guid)) {
            account = accountDao.findByEmailIgnoreCase(email);
        } else {
            account = accountDao.findOne(guid);
        }

        if (account == null) {

            throw new ItemNotFoundException("Account not found.");
        }

        accountInfo = getDtoFromEntity(account);
           LOG.debug("getAccountInfo= {}",accountInfo);
        return accountInfo;
    }

    /**
     * Null-tolerant wrapper over accountInfoDtoMapper, so it can be used as a method reference in
     * the stream pipelines throughout the class.
     */
    private AccountInfo getDtoFromEntity(Account account) {


        if (account == null) {
            return null;
        }
        LOG.debug("AccountServiceImpl getDtoFromEntity");
        return accountInfoDtoMapper.transformToDto(account);

    }

    /**
     * Builds the resigned view field by field rather than through a mapper. It adds inheritor
     * guid, inheritance status and dates, and the boss guid, which stays null when the account has
     * no boss.
     */
    private ResignedAcountInfo getResignedAccountInfoDtoFromEntity(Account account) {


        if (account == null) {
            return null;
        }
        ResignedAcountInfo accountInfo = new ResignedAcountInfo();

        accountInfo.setGuid(account.getGuid() == null ? null : account.getGuid());
        accountInfo.setEmail(account.getEmail());
        accountInfo.setName(account.getDisplayName());
        accountInfo.setRole(account.getRole());
        accountInfo.setStatus(account.getStatus());
        accountInfo.setCreateDate(account.getCreateTime());
        accountInfo.setExportAbility(account.isExportAbility());
        accountInfo.setPrintAbility(account.isPrintability());
        accountInfo.setInheritorGuid(account.getInheritedAccount());
        accountInfo.setInheritanceStatus(account.getInheritancestatus());
        LOG.debug("account: {}",account);
        LOG.debug("account.getBoss() : {}",account.getBoss());
        if(account.getBoss()!=null){
            accountInfo.setBoss(account.getBoss().getGuid());
        }
        accountInfo.setInheritDate(account.getInheritDate());
        accountInfo.setResignDate(account.getResignDate());
       return accountInfo;

    }

    /**
     * Returns every status except DELETED. Soft-deleted accounts from deleteAccountbyCompany or
     * deleteAccounts are hidden, while RESIGNED, INACTIVE and UNVERTIFY accounts remain in the
     * list.
     */
    @Override
    public List<AccountInfo> getAccountInfos(String companyGuid){
        List<Account> accounts = accountDao.findAllbyCompany(companyGuid);
          LOG.debug("getAccountInfos companyGuid={} accounts = {}", companyGuid,accounts);

        List<AccountInfo> accountInfos = accounts.stream()
                .filter(account -> !UserStatus.DELETED.equals(account.getStatus()))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
         LOG.debug("getAccountInfos accountInfos={} ", accountInfos);
        return accountInfos;
    }




    /**
     * Changes only AD accounts. A LOCAL account or an unknown guid is ignored silently, with no
     * exception. saveAndFlush writes the email immediately.
     */
    @Override
    public void UpdateAccountEmail(String accountGuid,String email)
    {
        LOG.info("UpdateAccountEmail accountGuid={} email={}", accountGuid, email);
        Account account = accountDao.findOne(accountGuid);
        if (account != null && account.getAccounttype() == AccountType.AD) {
            LOG.info("UpdateAccountCompanyGuid accountGuid ={}", accountGuid);
            account.setEmail(email);
            accountDao.saveAndFlush(account);
        }
    }
    /**
     * Sets the directory guid on any account type, and an unknown guid is a no-op. createAccount
     * later finds existing AD accounts by this value to avoid creating duplicates.
     */
    @Override
    public void UpdateAccountADGuid(String accountGuid,String adGuid)
    {
        LOG.info("UpdateAccountADGuid accountGuid={} adGuid={}", accountGuid, adGuid);
        Account account = accountDao.findOne(accountGuid);
        if (account != null) {
            LOG.info("UpdateAccountCompanyGuid accountGuid ={}", accountGuid);
            account.setActivedirectoryguid(adGuid);
            accountDao.saveAndFlush(account);
        }
    }

    /**
     * Moves an account to another company without any checks, and an unknown guid does nothing.
     * saveAndFlush writes immediately, so later queries in the same transaction see the new
     * company.
     */
    @Override
    public void  UpdateAccountCompanyGuid(String accountGuid,String companyGuid)
    {
        LOG.info("UpdateAccountCompanyGuid accountGuid={} companyGuid={}",accountGuid,companyGuid);
        // find account
        Account account = accountDao.findOne(accountGuid);
        if (account != null) {
            LOG.info("UpdateAccountCompanyGuid accountGuid ={}", accountGuid);
            account.setCompanyGuid(companyGuid);
            accountDao.saveAndFlush(account);
        }
    }



    /**
     * Maps every account of the company whose directory base DN matches. Returns an empty list
     * when none match.
     */
    @Override
    public List<AccountInfo> GetAccountByADBaseDN(String baseDN,String companyGuid) throws ItemNotFoundException {

        List<Account> accounts = accountDao.findAllbyCompanyandBaseDN(companyGuid,baseDN);
        return accounts.stream()
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
    }


    /**
     * Throws ItemNotFoundException when the company yields no accounts. The case-insensitive
     * filter keeps only accounts whose stored company guid equals the argument apart from letter
     * case.
     */
    @Override
    public List<AccountInfo> GetAccountByCompany(String companyGuid) throws ItemNotFoundException {

        List<Account> accounts = accountDao.findAllbyCompany(companyGuid);
        List<AccountInfo> accountforCompany = accounts.stream()
                .filter(account -> companyGuid.compareToIgnoreCase(account.getCompanyGuid()) == 0)
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
        if(accountforCompany==null||accountforCompany.size()==0)
             throw new ItemNotFoundException("Account for company not found.");
        return accountforCompany;
    }



    /**
     * Spans all companies and keeps only ACTIVE and INACTIVE accounts (see validatePublicAccount).
     * Each DTO is then converted with AccountInfo::ConvertToforDS.
     */
    @Override
    public List<AccountInfoForDS> getAccountList() {

        return accountDao.findAll().stream()
                .filter(account -> validatePublicAccount(account))
                .map(this::getDtoFromEntity)
                .map(AccountInfo::ConvertToforDS)
                .collect(Collectors.toList());

    }

    /**
     * An AD request whose directory guid already exists updates that record's email, name and
     * account mail and returns its guid, so repeated directory imports do not duplicate accounts.
     * Otherwise a new account is built and saved, then given its private setting, security
     * settings and default categories in that order, because each needs the saved entity.
     * rollbackFor Exception undoes all of these if any later step throws.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public String createAccount(AccountCreationVo accountCreationVo, String companyGuid,boolean IsNoticeBoss) {

        LOG.debug("create new accountfrom vo : {}", accountCreationVo);

        AccountType accountType = accountCreationVo.getAccountType();
        if (AccountType.AD.equals(accountType)) {
            Account existADaccount = accountDao.findbyADGuid(accountCreationVo.getActivedirectoryguid());
            if (existADaccount != null) {
                existADaccount.setEmail(accountCreationVo.getEmail());
                existADaccount.setDisplayName(accountCreationVo.getName());
                existADaccount.setActivedirectoryaccountmail(accountCreationVo.getAdAccountMail());
                accountDao.saveAndFlush(existADaccount);
                return existADaccount.getGuid();
            }
        }

            LOG.debug("createAccount= {}", accountCreationVo);

            Account newAccount = new Account();
            newAccount.setCompanyGuid(companyGuid);
            newAccount.setGuid(UUIDGenerator.getRandomUUID());
            newAccount.setEmail(accountCreationVo.getEmail());
            newAccount.setDisplayName(accountCreationVo.getName());
            newAccount.setRole(accountCreationVo.getRole());
            // A random password of its own until the caller sets the user's
            final String password = UUIDGenerator.getRandomUUID();
            String passwordAesEncodedBase64 = getEncryptedBase64Password(password);
            newAccount.setPassword(passwordAesEncodedBase64);
            newAccount.setAccountSubscriptionStatus(AccountSubscriptionStatus.IN_SUBSCRIPTION);
            newAccount.setLastPasswordChangeTime(DateTime.now());
            newAccount.setAssistantguid(accountCreationVo.getAssistantGuid());
            // AD accounts always start INACTIVE with export, secretary and print abilities off,
            // whatever the request says. LOCAL accounts take those three flags from the request
            // and fall back to INACTIVE only when no status is given.
            if (AccountType.AD.equals(accountType)) {

                newAccount.setExportAbility(false);
                newAccount.setSecretary(false);
                newAccount.setPrintability(false);

                newAccount.setAccounttype(accountType);
                newAccount.setActivedirectoryserver(accountCreationVo.getAdServer());
                newAccount.setActivedirectorybasedn(accountCreationVo.getAdServerBaseDn());
                newAccount.setActivedirectoryaccountmail(accountCreationVo.getAdAccountMail());
                newAccount.setStatus(UserStatus.INACTIVE);
                newAccount.setActivedirectoryguid(accountCreationVo.getActivedirectoryguid());
            } else {

                newAccount.setExportAbility(accountCreationVo.isExportAbility());
                newAccount.setSecretary(accountCreationVo.isSecretary());
                newAccount.setPrintability(accountCreationVo.isPrintAbility());

                newAccount.setAccounttype(AccountType.LOCAL);


                if (accountCreationVo.getStatus() != null) {
                    newAccount.setStatus(accountCreationVo.getStatus());
                } else {
                    newAccount.setStatus(UserStatus.INACTIVE);
                }
            }

            // The boss is optional: when no account matches, the new account is saved without one.
            // A boss that is found must pass SecurityUtils.validUser, otherwise
            // AccountCreateException is thrown before anything is written.
            Account boss = accountDao.findOne(accountCreationVo.getBoss());


            if (boss != null) {

                if (!validStatusAccount(boss.getStatus())) { // Boss account status must be as range.

                    throw new AccountCreateException("New Account boss status was invalid. status : " + boss.getStatus());
                }

                newAccount.setBoss(boss);
            }


            newAccount.setCreateTime(new DateTime());
            newAccount.setLastPasswordChangeTime(new DateTime());
            // process account logo session
            String logoTmpGuid = accountCreationVo.getLogoTmpGuid();
            // The logo arrives as a key into a temporary session. When a session exists, the file
            // is moved into the account's folder and its relative path stored; no session means no
            // logo.
            Session tmpGuidSession = sessionService.getSessionByKey(logoTmpGuid);

            if (tmpGuidSession != null) {

                String saveLogoRelativePath = accountLogoProcess(tmpGuidSession, newAccount.getGuid());

                newAccount.setLogoFilepath(saveLogoRelativePath);

            }
            // Every new account, local or AD, starts in subscription with lock issue NO_ISSUE and
            // lock case NO, so it counts as unlocked in validStatusAccount.
            newAccount.setAccountSubscriptionStatus(AccountSubscriptionStatus.IN_SUBSCRIPTION);
            newAccount.setLockIssue(AccountLockedIssue.NO_ISSUE);
            newAccount.setLockCase(AccountLockCase.NO);
            LOG.debug("create  newAccount : {}", newAccount);
            // save new account entity.
            Account savedAccount = accountDao.saveAndFlush(newAccount);
            LOG.debug("create  newAccount after savedAccount :{}",savedAccount);
            Account savedAccountBoss = savedAccount.getBoss();

            // Every new account gets one private setting row, with owner info hidden and both
            // timestamps set to creation time.
            AccountPrivateSetting defaultAccountPrivateSetting = new AccountPrivateSetting();
            defaultAccountPrivateSetting.setAccount(savedAccount);
            defaultAccountPrivateSetting.setGuid(UUIDGenerator.getRandomUUID());
            defaultAccountPrivateSetting.setLastNoticeCountView(new DateTime());
            defaultAccountPrivateSetting.setModifytime(new DateTime());
            defaultAccountPrivateSetting.setShowOwnerInfo(false);
            accountPrivateSettingDao.save(defaultAccountPrivateSetting);

            // Without security infos in the request, the account gets the default security
            // setting; otherwise the given infos are stored as its security settings.
            if (  accountCreationVo.getAccountSecurityInfos()==null) {
                accountSecurityService.createDefaultSecuritySettingOfAccount(savedAccount);
            }
            else {
                accountSecurityService.createAccountSecurityInfo(savedAccount, accountCreationVo.getAccountSecurityInfos());
            }

            categoryService.createDefaultCategoriesOfAccount(savedAccount);



            //boss changed and subordinate changed notices
            String savedAccountGuid = savedAccount.getGuid();
            String savedAccountName = savedAccount.getDisplayName();

            // Both notices name the logged-in user from SecurityUtils as the actor; passing
            // IsNoticeBoss false skips them. The new account is told who its boss is, and the boss
            // is told about the new subordinate.
            if (savedAccountBoss != null && IsNoticeBoss) {
                AccountInfo currentLoginAccount = SecurityUtils.getCurrentLoginUser();
                String savedAccountBossGuid = savedAccountBoss.getGuid();
                String newBossContnet = GlobalUtils.getJsonString(
                        new AccountBossChangedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                                savedAccountBoss.getDisplayName(), savedAccountBossGuid));

                noticeService.addNewNotice(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_BOSS_CHANGED, newBossContnet, savedAccountGuid, null);

                String newSubordinateContent = GlobalUtils.getJsonString(
                        new AccountSubordinateChangedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                                savedAccountName, savedAccountGuid));

                noticeService.addNewNotice(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_SUBORDINATE_CHANGED, newSubordinateContent, savedAccountBossGuid, null);

            }
            return savedAccount.getGuid();

        }




    /**
     * Encrypts with a fresh AesUtil per call and Base64-encodes the result. verifyPassword
     * reverses this with decodeFromBase64 before comparing.
     */
    private String getEncryptedBase64Password(String password) {
        return new AesUtil().encodeBase64(password);
    }

    /**
     * Soft deletion for a whole company. Every account, whatever its status, is marked DELETED and
     * its email gets an underscore and the current epoch milliseconds appended, so the old address
     * no longer matches email lookups.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void deleteAccountbyCompany(String companyGuid) {

        List<Account> accounts = accountDao.findAllbyCompany(companyGuid);
        // accounts are not deleted, only marked DELETED with a changed email so the email can be reused
        for (Account account : accounts) {

            String emailDeletedMark = account.getEmail() + "_" + System.currentTimeMillis();
            account.setStatus(UserStatus.DELETED);
            account.setEmail(emailDeletedMark);
            accountDao.save(account);
        }

    }




    /**
     * Sets the assistant guid, checking only that the account exists. The secretary requirement
     * applied by updateAssistant does not apply here.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void UpdateAccountAssistant(String accountGuid, String assistantGuid) throws ItemNotFoundException  {

        Account account = accountDao.findOne(accountGuid);
        if(account==null)
            throw new ItemNotFoundException("Account not found.");
        account.setAssistantguid(assistantGuid);
        accountDao.save(account);
    }

    /**
     * Hard delete: the row is removed with accountDao.delete, unlike the DELETED marking used
     * elsewhere. Only ACTIVE accounts are refused, so INACTIVE, RESIGNED or UNVERTIFY accounts are
     * removed; SyncAccountWithTSMC relies on this for stale UNVERTIFY accounts.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void deleteAccount(String guid) {

        Account account = accountDao.findOne(guid);
        if (account == null)
            throw new ItemNotFoundException("Account not found.");

        if (accountActive(account)) {
            throw new DeleteAccountException("Account status is ACTIVE.");
        }
         LOG.debug("account : {} ",account);
         accountDao.delete(account);

    }

    private boolean accountActive(Account account) {
        return UserStatus.ACTIVE.equals(account.getStatus());
    }

    /**
     * Unknown guids are dropped silently. ACTIVE accounts are left alone and returned as DTOs so
     * the caller can report them, and every other found account is marked DELETED. Example: guids
     * for one ACTIVE and one INACTIVE account return a list holding only the ACTIVE one.
     */
    @Deprecated
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public List<AccountInfo> deleteAccounts(List<String> guids) {

        List<Account> deleteAccounts = guids.stream()
                .map(guid -> accountDao.findOne(guid))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<AccountInfo> undeletedAccounts = deleteAccounts.stream()
                .filter(account -> accountActive(account))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());

        // change non ACTIVE account status
        deleteAccounts = deleteAccounts.stream()
                .filter(account -> !account.getStatus().equals(UserStatus.ACTIVE))
                .collect(Collectors.toList());
        deleteAccounts.forEach(account -> account.setStatus(UserStatus.DELETED));
        accountDao.save(deleteAccounts);

        return undeletedAccounts;
    }

    /**
     * Stores a new password without touching status or last change time, unlike changePassword.
     * The account's tokens are then invalidated, so existing sessions end.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void updatePassword(String guid, String newPassword) {

        Account account = accountDao.findOne(guid);

        String passwordAesEncodedBase64 = getEncryptedBase64Password(newPassword);

        account.setPassword(passwordAesEncodedBase64);

        accountDao.save(account);

        setUserTokensInvalidQuiet(guid);
    }

    /**
     * Besides storing the new password, this stamps the change time and sets status ACTIVE, so a
     * password change also activates an INACTIVE account. The WebSocket event is published before
     * the tokens are dropped.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void changePassword(String guid, String oldPassword, String newPassword) {

        Account account = accountDao.findOne(guid);

        String passwordAesEncodedBase64 = getEncryptedBase64Password(newPassword);

        account.setPassword(passwordAesEncodedBase64);
        account.setLastPasswordChangeTime(DateTime.now());
        account.setStatus(UserStatus.ACTIVE);
        accountDao.save(account);
        webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_PASSWORD_CHANGED, Arrays.asList(new String[]{guid}));
        setUserTokensInvalidQuiet(guid);
    }



    /**
     * Token invalidation errors are logged at warn level and swallowed, so a failure in the token
     * store never propagates to the caller that just changed the account.
     */
    private void setUserTokensInvalidQuiet(String guid) {
        try {
            LOG.debug("set user token to invalid....");
            tokenService.setTokensInvalid(guid);
        } catch (Exception ex) {
            LOG.warn("failed to set user tokens expired.", ex);
        }
    }

    // Invalidate all user tokens
    @Override
    public void SetAllUserTokenInvalidate() {
        tokenService.setAllTokenIvalidate();
    }



    /**
     * Order matters. The private helpers first compare request values with the loaded entity and
     * set flags in the two holder objects; then the entity is saved, and only then are notices
     * sent from those flags. Helper validation failures (last admin, invalid boss, assistant not a
     * secretary) throw before the save, and rollbackFor Exception undoes the partial edits.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void updateAccount(AccountUpdateVo accountUpdateRequestVo, AccountInfo currentLoginAccount) {

        LOG.debug("accountUpdateVo : {} ", accountUpdateRequestVo);

        AccountValueChangedNotice accountValueChangedNotice = new AccountValueChangedNotice();
        AccountUpdateEventContentData accountUpdateEventContentData = new AccountUpdateEventContentData();
        Account accountToUpdate = accountDao.findOne(accountUpdateRequestVo.getGuid());

        LOG.debug("accountUpdated : {} ", accountToUpdate);

        accountUpdateEventContentData.setAccountToUpdateGuid(accountToUpdate.getGuid());
        accountUpdateEventContentData.setAccountToUpdateName(accountToUpdate.getDisplayName());
        //update user role
        updateUserRole(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData, currentLoginAccount.getCompanyGuid());

        // update export ability
        updateExportAbility(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData);

        updateSecretary(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData);

        updatePrintability(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData);

        updateAssistant(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData);

        updateBoss(accountUpdateRequestVo, accountToUpdate, accountValueChangedNotice, accountUpdateEventContentData, currentLoginAccount);

        // The logo field holds either a temporary session key or an existing path. When no session
        // matches, the value is stored unchanged as the logo path, so resending the current path
        // keeps the logo.
        String logoTmpGuid = accountUpdateRequestVo.getLogo();
        Session tmpGuidSession = sessionService.getSessionByKey(logoTmpGuid);
        if (tmpGuidSession != null) {

            String saveLogoRelativePath = accountLogoProcess(tmpGuidSession, accountToUpdate.getGuid());
            accountToUpdate.setLogoFilepath(saveLogoRelativePath);
        } else {
            accountToUpdate.setLogoFilepath(logoTmpGuid);
        }


        // Assigned after the helpers, so the request values are what gets saved. The helpers have
        // already recorded whether each value changed, for the notices.
        accountToUpdate.setDisplayName(accountUpdateRequestVo.getName());
        accountToUpdate.setSecretary(accountUpdateRequestVo.isSecretary());
        accountToUpdate.setPrintability(accountUpdateRequestVo.isPrintAbility());

        // Security infos are handed to AccountSecurityService on every update. Dropping tokens
        // that no longer satisfy the new rules is done separately, by
        // publishAccountSecurityChangedEvent.
        accountSecurityService.updateAccountSecurityInfo(accountToUpdate,accountUpdateRequestVo.getAccountSecurityInfos());

        accountToUpdate.setActivedirectoryaccountmail(accountUpdateRequestVo.getAdAccountMail());

        accountDao.save(accountToUpdate);



        publishAccountModifiedNoticeEvents(accountValueChangedNotice,
                accountUpdateEventContentData,
                currentLoginAccount);

    }


    /**
     * Re-checks each live token of the user against the current security rules, using the token's
     * own IP, device id and platform at the present time. Any exception from verifyAccountSecurity
     * marks that token for removal. Only when at least one token fails does the user get the
     * WebSocket event, after which only those tokens are invalidated and other sessions survive.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, noRollbackFor = {LoginWithUnbindingDeviceException.class, AccessWithUnbindingDeviceOrNotAllowedIpException.class})
    public void publishAccountSecurityChangedEvent(AccountUpdateVo accountUpdateRequestVo)
    {
        String updateUserGuid = accountUpdateRequestVo.getGuid();
        List<TokenInfo> updateUserTokenInfos = tokenService.getAllTokenInfoByUserGuid(updateUserGuid);
        List<String> tokensNeedToRemove =  updateUserTokenInfos.stream().filter(info->{
            try {
                accountSecurityService.verifyAccountSecurity(VerifySource.API,updateUserGuid,info.getIp(),info.getDeviceId(),"",info.getPlatform(), DateTime.now());
                return false;
            }catch (Exception ex)
            {

                    return true;

            }
        }).map(info->info.getToken()).collect(Collectors.toList());

        LOG.debug("Tokens:{} need to remove, because of security change",tokensNeedToRemove);
        if (tokensNeedToRemove.size()!=0) {
            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_SECURITY_SETTING_CHANGED,
                    Arrays.asList(new String[]{updateUserGuid}));
            tokensNeedToRemove.stream().forEach(token->tokenService.setToInvalid(token));
        }
    }
    /**
     * Handles four cases. Empty new and empty old does nothing; empty new with an old value clears
     * it; a new value equal to the old one ignoring case does nothing. Otherwise the new account
     * must exist and be a secretary, or RequestArgumentNotValidException is thrown. No change flag
     * is recorded, so assistant changes send no notice.
     */
    private void updateAssistant(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData) throws RequestArgumentNotValidException {

        String OldAssistantguid = accountToUpdate.getAssistantguid();
        String newAssistantguid = accountUpdateRequestVo.getAssistantGuid();

        if (StringUtil.IsStringNullorEmpty(newAssistantguid)) {
            if (StringUtil.IsStringNullorEmpty(OldAssistantguid))
                return;
            else { // clear the assistant
                accountToUpdate.setAssistantguid(null);
            }
        } else {
            if (!StringUtil.IsStringNullorEmpty(OldAssistantguid) && newAssistantguid.compareToIgnoreCase(OldAssistantguid) == 0) {
                return;
            } else {
                // 找到Account
                Account newAssisantAccount = accountDao.findOne(newAssistantguid);
                if (newAssisantAccount == null) {
                    throw new RequestArgumentNotValidException("new Assisant account not exist");
                }
                if (!newAssisantAccount.isSecretary()) {
                    throw new RequestArgumentNotValidException("new Assisant account is not Secretary");
                }
                accountToUpdate.setAssistantguid(newAssistantguid);
            }
        }
    }


    /**
     * When the requested print ability differs from the stored one, the entity is updated and the
     * new value plus a changed flag are recorded for publishAccountAbilityChangedNotice. Equal
     * values record nothing.
     */
    private void updatePrintability(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData) {

        boolean printAbility = accountToUpdate.isPrintability();
        boolean newPrintAbility = accountUpdateRequestVo.isPrintAbility();

        if (printAbility != newPrintAbility) {

            accountToUpdate.setPrintability(newPrintAbility);
            accountUpdateEventContentData.setNewPrintAbility(newPrintAbility);
            accountValueChangedNotice.setAccountPrintAbilityChanged(true);
        }
    }


    /**
     * Records the requested secretary flag and a changed flag when it differs from the stored one,
     * feeding publishAccountAbilityChangedNotice. updateAccount assigns the request value itself
     * after all helpers have run.
     */
    private void updateSecretary(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData) {
        boolean secretary = accountToUpdate.isSecretary();
        boolean newSecretary = accountUpdateRequestVo.isSecretary();

        if (secretary != newSecretary) {

            accountToUpdate.setSecretary(secretary);
            accountUpdateEventContentData.setNewSecretary(newSecretary);
            accountValueChangedNotice.setAccountSecretaryChanged(true);
        }
    }


    /**
     * bossChanged compares guids, treating empty as no boss. If the boss changed and
     * bossGuidPresent holds, the new boss must exist, must not be in the account's subordinate
     * tree and must be a valid user. It is then set, both boss and subordinate flags are raised
     * and the company property HAVE_SET_BOSS becomes "true". A present guid matching no account is
     * ignored; an absent guid removes the current boss.
     */
    private void updateBoss(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData, AccountInfo currentLoginAccount) {

        String newBossGuid = accountUpdateRequestVo.getBoss();
        String accountToUpdateGuid = accountToUpdate.getGuid();

        LOG.debug("newBossGuid : {}  ,accountToUpdateGuid : {}  ", newBossGuid, accountToUpdateGuid);

        Account originalBoss = accountToUpdate.getBoss();
        String originalBossGuid = originalBoss == null ? null : originalBoss.getGuid();

        boolean boossChanged = bossChanged(newBossGuid, originalBossGuid);
        LOG.debug("boossChanged : {} ", boossChanged);
        if (boossChanged) {

            // check if new guid is present or not present
            if (bossGuidPresent(newBossGuid)) {

                LOG.debug("newBossGuid isPresent.....originalBoss : {}  , newBossGuid : {}", originalBoss, newBossGuid);
                Account updatedBoss = accountDao.findOne(newBossGuid);

                if (updatedBoss != null) {
                    LOG.debug("updated boss not null....start update");
                    checkBossValid(accountToUpdateGuid, updatedBoss.getGuid());

                    if (!validStatusAccount(updatedBoss.getStatus())) { // Boss account status must be as range.

                        throw new AccountUpdateException("New boss account status was invalid. status : " + updatedBoss.getStatus());
                    }

                    accountToUpdate.setBoss(updatedBoss);
                    accountValueChangedNotice.setAccountBossChanged(true);
                    accountValueChangedNotice.setAccountBossSubordinateChanged(true);
                    accountUpdateEventContentData.setNewBossGuid(newBossGuid);
                    accountUpdateEventContentData.setNewBossName(updatedBoss.getDisplayName());
                    GlobalUtils.setProperty(companyGlobalInfoService, "HAVE_SET_BOSS", "true", currentLoginAccount.getCompanyGuid());

                }

            } else {
                // Also reached for the literal "null" string, because bossChanged treats "null" as
                // a guid but bossGuidPresent does not. Example: request "null" with no current
                // boss sets only the boss-changed flag, and since newBossGuid stays empty,
                // publishing sends no boss notice.
                LOG.debug("newBossGuid notPresent.....originalBoss : {} ", originalBoss);
                // if updated boss guid value is "null" or ""

                if (originalBoss != null) {
                    accountToUpdate.setBoss(null);
                    accountValueChangedNotice.setAccountBossRemoved(true);
                } else {
                    accountValueChangedNotice.setAccountBossChanged(true);
                }

            }
        }

    }

    private void updateExportAbility(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData) {
        boolean exportAbility = accountToUpdate.isExportAbility();
        boolean newExportAbility = accountUpdateRequestVo.isExportAbility();

        if (exportAbility != newExportAbility) {

            accountToUpdate.setExportAbility(newExportAbility);
            accountUpdateEventContentData.setNewExportAbility(newExportAbility);
            accountValueChangedNotice.setAccountExportAbilityChanged(true);
        }
    }

    /**
     * Demoting an ADMIN requires at least two admins in the company. When countByRole returns 1,
     * the update throws, so the company never loses its last admin. Promotions to ADMIN need no
     * check.
     */
    private void updateUserRole(AccountUpdateVo accountUpdateRequestVo, Account accountToUpdate, AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData, String companyGuid) {
        UserRole userRole = accountToUpdate.getRole();

        UserRole newUserRole = accountUpdateRequestVo.getRole();
        LOG.debug("userRole : {} ,newUserRole : {}", userRole, newUserRole);
        if (!userRole.equals(newUserRole)) {

            //In Case , The user role was ADMIN , should check the total counts of admin account .
            //At least One admin account is needed .
            if (UserRole.ADMIN.equals(userRole)) {
                Long adminAccountCounts = accountDao.countByRole(UserRole.ADMIN, companyGuid);
                if (adminAccountCounts <= 1L) {
                    throw new AccountUpdateException("Total ADMIN account size cannot less than 1 , update account failed.");
                }
            }
            accountToUpdate.setRole(newUserRole);
            accountUpdateEventContentData.setNewUserRole(newUserRole);
            accountValueChangedNotice.setAccountRoleChanged(true);
        }
    }

    /**
     * Status-only check, used for boss candidates. The Account overload further down also checks
     * subscription and lock state.
     */
    private boolean validStatusAccount(UserStatus accountStatus) {
        return SecurityUtils.validUser(accountStatus);
    }

    /**
     * 更新過程中新的Boss 不得為自己下屬或是下屬之下屬
     */
    private void checkBossValid(String accountGuid, String newBossGuid) {

        accountDao.findOne(accountGuid);
        // Example: A is boss of B and B is boss of C. Making C the boss of A finds C among A's
        // subordinates and throws. This keeps the boss chain acyclic, which getAllBossGuids and
        // isSubordinateOf need in order to terminate.
        List<String> subordinateGuids = getAllSubordinateGuids(accountGuid);

        if (subordinateGuids.contains(newBossGuid)) {
            throw new AccountUpdateException("Fail to update account boss ,the new boss is a subordinates or subsidiary of subordinates.");
        }
    }


    /**
     * Returns false when both guids are empty, true when exactly one is empty, and otherwise true
     * when the guids differ exactly, case included. Example: original "X" and new "" returns true,
     * which updateBoss treats as removing the boss.
     */
    private boolean bossChanged(String newBossGuid, String originalBossGuid) {

        LOG.debug(" >>　newBossGuid : {} , originalBossGuid : {} ", newBossGuid, originalBossGuid);

        boolean newBossEmpty = StringUtils.isEmpty(newBossGuid);
        boolean originalBossEmpty = StringUtils.isEmpty(originalBossGuid);
        boolean bothGuidEmpty = newBossEmpty && originalBossEmpty;
        LOG.debug("newBossEmpty : {} ", newBossEmpty);
        LOG.debug("originalBossEmpty : {} ", originalBossEmpty);
        LOG.debug("bothGuidEmpty : {} ", bothGuidEmpty);

        if(bothGuidEmpty){
            LOG.debug("all empty > false");
            return false;
        }

        if((originalBossEmpty && !newBossEmpty) || (!originalBossEmpty && newBossEmpty)){
            LOG.debug("any one empty , change");
            return true;
        }
        LOG.debug("originalBossGuid.equals(newBossGuid) : {}", originalBossGuid.equals(newBossGuid));
        return !originalBossGuid.equals(newBossGuid);
    }

    /**
     * Treats null, "" and the literal "null" in any letter case as no boss.
     */
    private boolean bossGuidPresent(String bossGuid) {
        return bossGuid != null && !bossGuid.toLowerCase().equals("null") && bossGuid.length() > 0;
    }



    /**
     * Reads the flags set by the update helpers. A role change notifies the account, pushes
     * USER_ROLE_CHANGED and drops its tokens. Ability changes go into one combined notice. A new
     * boss triggers a notice to the account, and the same new boss guid receives the subordinate
     * notice. Boss removal only logs.
     */
    private void publishAccountModifiedNoticeEvents(AccountValueChangedNotice accountValueChangedNotice,
                                                    AccountUpdateEventContentData accountUpdateEventContentData,
                                                    AccountInfo currentLoginAccount) {

        String accountToUpdateGuid = accountUpdateEventContentData.getAccountToUpdateGuid();

        if (accountValueChangedNotice.isAccountRoleChanged()) {
            // send role changed message
            String userRoleChangeContent = GlobalUtils.getJsonString(
                    new AccountRoleChangedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                            accountUpdateEventContentData.getNewUserRole()));
            noticeService.addNewNotice(NotifyCategory.SYSTEM,
                    NotifyType.ACCOUNT_USER_ROLE_CHANGE,
                    userRoleChangeContent,
                    accountToUpdateGuid,
                    null);
            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.USER_ROLE_CHANGED,
                    Arrays.asList(new String[]{accountToUpdateGuid}));
            setUserTokensInvalidQuiet(accountToUpdateGuid); //update role , reset session
        }

        publishAccountAbilityChangedNotice(accountValueChangedNotice, accountUpdateEventContentData, accountToUpdateGuid, currentLoginAccount);

        if (accountValueChangedNotice.isAccountBossChanged()) {

            String newBossGuid = accountUpdateEventContentData.getNewBossGuid();
            LOG.debug("before send boss changed notice , newBossGuid :{} ", newBossGuid);
            if (StringUtils.isNotEmpty(newBossGuid)) {

                String accountBossChangedContent = GlobalUtils.getJsonString(
                        new AccountBossChangedContent(currentLoginAccount.getName(),
                                currentLoginAccount.getGuid(), accountUpdateEventContentData.getNewBossName(), accountUpdateEventContentData.getNewBossGuid()));

                noticeService.addNewNotice(NotifyCategory.SYSTEM,
                        NotifyType.ACCOUNT_BOSS_CHANGED,
                        accountBossChangedContent,
                        accountToUpdateGuid,
                        null);


            }
        }

        // Addressed to the new boss guid. Only updateBoss raises this flag, and only after the new
        // boss was found, so the guid is non-empty here.
        if (accountValueChangedNotice.isAccountBossSubordinateChanged()) {

            String newSubordinateContent = GlobalUtils.getJsonString(
                    new AccountSubordinateChangedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                            accountUpdateEventContentData.getAccountToUpdateName(), accountToUpdateGuid));

            noticeService.addNewNotice(NotifyCategory.SYSTEM,
                    NotifyType.ACCOUNT_SUBORDINATE_CHANGED,
                    newSubordinateContent,
                    accountUpdateEventContentData.getNewBossGuid(),
                    null);
        }

        if (accountValueChangedNotice.isAccountBossRemoved()) {
            LOG.debug("boss remove event");
        }

    }

    /**
     * One notice covers export, print and secretary changes together. Gson is built with
     * serializeNulls, so unchanged abilities appear as explicit nulls. Example: only print ability
     * turned on yields export null, print "true", secretary null. Any of these changes also drops
     * the account's tokens.
     */
    private void publishAccountAbilityChangedNotice(AccountValueChangedNotice accountValueChangedNotice, AccountUpdateEventContentData accountUpdateEventContentData, String accountToUpdateGuid, AccountInfo currentLoginAccount) {

        boolean multipleAbilitiesChanged = accountValueChangedNotice.isAccountExportAbilityChanged()
                || accountValueChangedNotice.isAccountPrintAbilityChanged()
                || accountValueChangedNotice.isAccountSecretaryChanged();

        LOG.debug("multipleAbilitiesChanged : {} ", multipleAbilitiesChanged);

        if (multipleAbilitiesChanged) {

            Gson gson = new GsonBuilder().serializeNulls().create();

            String newExportAbilityVal = accountValueChangedNotice.isAccountExportAbilityChanged() ? String.valueOf(accountUpdateEventContentData.getNewExportAbility()) : null;
            String newPrintAbilityVal = accountValueChangedNotice.isAccountPrintAbilityChanged() ? String.valueOf(accountUpdateEventContentData.getNewPrintAbility()) : null;
            String newSecretaryVal = accountValueChangedNotice.isAccountSecretaryChanged() ? String.valueOf(accountUpdateEventContentData.getNewSecretary()) : null;

            String miltipleAbilitiesChangedContent = gson.toJson(new AccountAbilityChangedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(), newExportAbilityVal, newPrintAbilityVal, newSecretaryVal));

            noticeService.addNewNotice(NotifyCategory.SYSTEM,
                    NotifyType.ACCOUNT_MULTIPLE_ABILITIES_CHANGED,
                    miltipleAbilitiesChangedContent,
                    accountToUpdateGuid,
                    null);

            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.USER_ABILITIES_CHANGED, Arrays.asList(new String[]{accountToUpdateGuid}));
            setUserTokensInvalidQuiet(accountToUpdateGuid); // update ability change  , reset session
        }
    }

    /**
     * The session value is a path under the temporary area. The file keeps its extension but is
     * renamed to accountLogo, e.g. x.png becomes accountLogo.png, and is moved into the account's
     * folder, replacing an older logo with the same extension. An IOException becomes a
     * RuntimeException, which rolls back the calling transaction. The returned path is relative to
     * the account path manager.
     */
    private String accountLogoProcess(Session tmpGuidSession, String userAccountGuid) {
        Path tmpLogo = temporaryPathManager.getFullyPath(tmpGuidSession.getItemValue());

        String fileName = tmpLogo.getFileName().toString();

        String newFileName = String.format("%s.%s", "accountLogo", FilenameUtils.getExtension(fileName));
        Path savedLogo = accountPathManager.createNewOne(userAccountGuid, newFileName, false);


        LOG.debug("tmpLogo : {} ", tmpLogo);
        LOG.debug("fileName : {} ", fileName);
        LOG.debug("newFileName : {} ", newFileName);
        LOG.debug("savedLogo : {} ", savedLogo);


        try {

            Files.createDirectories(savedLogo.getParent());
            Files.move(tmpLogo, savedLogo, StandardCopyOption.REPLACE_EXISTING);

        } catch (IOException e) {
            throw new RuntimeException("Fail to process temporary image file ....", e);
        }


        return accountPathManager.getRelativePath(savedLogo);
    }

    /**
     * Change flags filled by the update helpers during one updateAccount call and read by the
     * publish methods. A fresh instance is created per update, so flags start false.
     */
    class AccountValueChangedNotice {
        boolean accountRoleChanged = false;
        boolean accountExportAbilityChanged = false;
        boolean accountPrintAbilityChanged = false;
        boolean accountSecretaryChanged = false;
        boolean accountBossChanged = false;
        boolean accountBossSubordinateChanged = false; // 隸屬者
        boolean accountBossRemoved = false;
        boolean accountAssistantGuidChanged = false;

        public boolean isAccountAssistantGuidChanged() {
            return accountAssistantGuidChanged;
        }

        public void setAccountAssistantGuidChanged(boolean accountAssistantGuidChanged) {
            this.accountAssistantGuidChanged = accountAssistantGuidChanged;
        }

        public boolean isAccountRoleChanged() {
            return accountRoleChanged;
        }

        public void setAccountRoleChanged(boolean accountRoleChanged) {
            this.accountRoleChanged = accountRoleChanged;
        }

        public boolean isAccountExportAbilityChanged() {
            return accountExportAbilityChanged;
        }

        public void setAccountExportAbilityChanged(boolean accountExportAbilityChanged) {
            this.accountExportAbilityChanged = accountExportAbilityChanged;
        }

        public boolean isAccountBossChanged() {
            return accountBossChanged;
        }

        public void setAccountBossChanged(boolean accountBossChanged) {
            this.accountBossChanged = accountBossChanged;
        }

        public boolean isAccountBossSubordinateChanged() {
            return accountBossSubordinateChanged;
        }

        public void setAccountBossSubordinateChanged(boolean accountBossSubordinateChanged) {
            this.accountBossSubordinateChanged = accountBossSubordinateChanged;
        }

        public boolean isAccountBossRemoved() {
            return accountBossRemoved;
        }

        public void setAccountBossRemoved(boolean accountBossRemoved) {
            this.accountBossRemoved = accountBossRemoved;
        }

        public boolean isAccountPrintAbilityChanged() {
            return accountPrintAbilityChanged;
        }

        public void setAccountPrintAbilityChanged(boolean accountPrintAbilityChanged) {
            this.accountPrintAbilityChanged = accountPrintAbilityChanged;
        }

        public boolean isAccountSecretaryChanged() {
            return accountSecretaryChanged;
        }

        public void setAccountSecretaryChanged(boolean accountSecretaryChanged) {
            this.accountSecretaryChanged = accountSecretaryChanged;
        }
    }

    /**
     * New values that accompany the flags above. A value is meaningful only when its flag in
     * AccountValueChangedNotice is true; otherwise it keeps the default false or null.
     */
    class AccountUpdateEventContentData {
        String accountToUpdateGuid;
        String accountToUpdateName;
        UserRole newUserRole;
        boolean newExportAbility;
        boolean newPrintAbility;
        boolean newSecretary;
        String originalBossGuid;
        String newBossGuid;
        String newBossName;


        public String getAccountToUpdateGuid() {
            return accountToUpdateGuid;
        }

        public void setAccountToUpdateGuid(String accountToUpdateGuid) {
            this.accountToUpdateGuid = accountToUpdateGuid;
        }

        public String getAccountToUpdateName() {
            return accountToUpdateName;
        }

        public void setAccountToUpdateName(String accountToUpdateName) {
            this.accountToUpdateName = accountToUpdateName;
        }

        public UserRole getNewUserRole() {
            return newUserRole;
        }

        public void setNewUserRole(UserRole newUserRole) {
            this.newUserRole = newUserRole;
        }

        public boolean getNewExportAbility() {
            return newExportAbility;
        }

        public void setNewExportAbility(boolean newExportAbility) {
            this.newExportAbility = newExportAbility;
        }

        public String getOriginalBossGuid() {
            return originalBossGuid;
        }

        public void setOriginalBossGuid(String originalBossGuid) {
            this.originalBossGuid = originalBossGuid;
        }

        public String getNewBossGuid() {
            return newBossGuid;
        }

        public void setNewBossGuid(String newBossGuid) {
            this.newBossGuid = newBossGuid;
        }

        public String getNewBossName() {
            return newBossName;
        }

        public void setNewBossName(String newBossName) {
            this.newBossName = newBossName;
        }

        public boolean getNewPrintAbility() {
            return newPrintAbility;
        }

        public void setNewPrintAbility(boolean newPrintAbility) {
            this.newPrintAbility = newPrintAbility;
        }

        public boolean getNewSecretary() {
            return newSecretary;
        }

        public void setNewSecretary(boolean newSecretary) {
            this.newSecretary = newSecretary;
        }
    }



    /**
     * Runs in a read-only transaction and throws ItemNotFoundException when the account has no
     * boss. The DTO is built from the boss entity reached through the account's relation.
     */
    @Override
    @Transactional(noRollbackFor = ItemNotFoundException.class, readOnly = true)
    public AccountInfo getBoss(String guid) {
        Account account = accountDao.findOne(guid);
      LOG.debug("account : {} ",account);
        Account boss = account.getBoss();
        LOG.debug("boss : {} ",boss);
        if (boss == null) {
            throw new ItemNotFoundException("Account boss not found.");
        }
        LOG.debug("AccountServiceImpl getBoss");
        return accountInfoDtoMapper.transformToDto(boss);
    }

    /**
     * Direct subordinates only, filtered to users that pass SecurityUtils.validUser. An empty
     * result is reported as ItemNotFoundException rather than as an empty list.
     */
    @Override
    public List<AccountInfo> getSubordinates(String guid) {
        List<Account> subordinates = accountDao.findByBossGuid(guid);

        List<AccountInfo> accountInfos = subordinates.stream()
                .filter(account -> SecurityUtils.validUser(account.getStatus()))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());

        if (CollectionUtil.collectionEmpty(accountInfos)) {
            throw new ItemNotFoundException("Account subordinates not found.");
        }

        return accountInfos;

    }


    /**
     * Recurses upward and appends each boss after its own ancestors, so the top of the chain comes
     * first. Example: A reports to B and B to C, so getAllBossGuids(A) returns [C, B]. Each level
     * costs one findOne, and the guid must exist because the findOne result is dereferenced
     * directly.
     */
    @Override
    public List<String> getAllBossGuids(String guid) {
         LOG.debug("getAllBossGuids guid={}",guid);
        List<String> bossGuids = new ArrayList<>();

        Account account = accountDao.findOne(guid);
        Account boss = account.getBoss();
        if(boss!=null){
            bossGuids.addAll(getAllBossGuids(boss.getGuid()));
            bossGuids.add(boss.getGuid());
        }

        return bossGuids;
    }

    /**
     * Linear scan of the preloaded list for accounts whose boss guid equals guid, ignoring case.
     * Finds direct subordinates only, with no database access.
     */
    public List<String> findGuidsByBossGuid(List<Account> accounts,String guid){

        List<String> subGuids = new ArrayList<>();
        for(int i=0;i<accounts.size();i++){
            Account account = accounts.get(i);
            if(account.getBoss()!=null&&account.getBoss().getGuid().compareToIgnoreCase(guid)==0)
                {
                     LOG.debug("findGuidsByBossGuid account={} ",account);
                     subGuids.add(account.getGuid());
                }
        }
        return subGuids;
    }



    /**
     * Depth-first expansion over the same preloaded list. All direct subordinates come first, then
     * each one's own subtree is appended in turn. Example: A has B and C, and B has D, so the
     * result for A is [B, C, D].
     */
    public List<String> getSubordinateGuids(List<Account> accounts,String guid)
    {
        List<String> subGuids = findGuidsByBossGuid(accounts, guid);
        List<String> allGuids = new ArrayList<>();
        allGuids.addAll(subGuids);
        for(int i=0;i<subGuids.size();i++)
        {
            List<String> guids = getSubordinateGuids(accounts, subGuids.get(i));
            LOG.debug("getSubordinateGuids guids={} ",guids);
            allGuids.addAll(guids);
        }
        return allGuids;

    }

    /**
     * Loads the company's accounts once and walks the tree in memory, avoiding a query per level.
     * Accounts of every status are included, not only valid users.
     */
    @Override
    public List<String> getAllSubordinateGuids(String guid) {

        Account  myAccount = accountDao.findOne(guid);
           LOG.debug("getAllSubordinateGuids guid={} ",guid);

        List<Account> accounts = accountDao.findAllbyCompany(myAccount.getCompanyGuid());
           LOG.debug("getAllSubordinateGuids accounts={} ",accounts);

        List<String> subGuids =getSubordinateGuids(accounts,guid);
           LOG.debug("getAllSubordinateGuids subGuids={} ",subGuids);
        return subGuids;
    }



    /**
     * The varargs become an IN list. When nothing matches, ItemNotFoundException names the
     * requested statuses instead of an empty list being returned.
     */
    @Override
    public List<AccountInfo> getAccountsByStatus(String companyGuid, UserStatus... status) {

        List<UserStatus> statuses = Arrays.asList(status);

        List<Account> accounts = accountDao.findByStatusIn(statuses,companyGuid);

        if (CollectionUtil.collectionEmpty(accounts)) {
            throw new ItemNotFoundException("Can't find accounts by status : " + Arrays.toString(status));
        }
        return accounts.stream()
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
    }


    /**
     * Only found ACTIVE accounts become RESIGNED, with the current time as resign date. For each
     * one, a notice goes to all users of the logged-in user's company. The returned list holds the
     * input guids that were not changed, including unknown ones and non-ACTIVE accounts.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    @Deprecated
    public List<String> setAccountsStatusToResigned(List<String> accountGuids) {

        List<Account> accountsUpdateStatusToResigned = accountGuids.stream()
                .map(accountGuid -> accountDao.findOne(accountGuid))
                .filter(Objects::nonNull)
                .filter(account -> UserStatus.ACTIVE.equals(account.getStatus()))
                .map(account -> {
                    account.setStatus(UserStatus.RESIGNED);
                    account.setResignDate(new DateTime());
                    return account;
                })
                .collect(Collectors.toList());

        accountDao.save(accountsUpdateStatusToResigned);
        // The login user is read for each resigned account and must be present, since its name,
        // guid and company guid feed every notice.
        for(Account setToResignedAccount : accountsUpdateStatusToResigned){
            AccountInfo currentLoginAccount = SecurityUtils.getCurrentLoginUser();
            String newAccountNoticeContent = GlobalUtils.getJsonString(
                    new AccountSetToResignedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                            setToResignedAccount.getDisplayName(), setToResignedAccount.getGuid()));

            noticeService.addNewNoticeToAllUsers(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_SET_TO_RESIGNED, newAccountNoticeContent, null, currentLoginAccount.getCompanyGuid());
        }

        // guids of accounts that were not set to resigned (accounts are compared by guid)
        List<String> accountsUnupdated = accountGuids.stream()
                .filter(accountGuid -> {
                    Account containsAccount = new Account();
                    containsAccount.setGuid(accountGuid);
                    return !accountsUpdateStatusToResigned.contains(containsAccount);
                })
                .collect(Collectors.toList());
        return accountsUnupdated;
    }

    /**
     * Looks the account up by email, ignoring case, and sets lock issue and lock case together. An
     * unknown email is ignored without error.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void setAccountLockissue(String accountEmail, AccountLockedIssue accountLockedIssue, AccountLockCase lockCase) {

        Account account = accountDao.findByEmailIgnoreCase(accountEmail);

        if (account != null) {
            account.setLockIssue(accountLockedIssue);
            account.setLockCase(lockCase);
            accountDao.save(account);
        }

    }

    /**
     * Runs its checks in order. The last ADMIN cannot resign (an admin count of 1 with an ADMIN
     * target throws), then the account must pass SecurityUtils.validUser. On success, status and
     * resign date are set and share targets are removed from the entity's collection and by the
     * DAO delete on sharedaccountguid. The account is then saved, followed by a company-wide
     * notice, a WebSocket event and token invalidation.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void setAccountStatusToResigned(String setToResignedAccountGuid ,String companyGuid) {

        Account setToResignedAccount = accountDao.findOne(setToResignedAccountGuid);
        LOG.debug("account will be setted to resigned : {}",setToResignedAccount);

        Long   adminAccountCounts = accountDao.countByRole(UserRole.ADMIN,companyGuid);
        if(UserRole.ADMIN.equals(setToResignedAccount.getRole()) && adminAccountCounts<=1L){
            throw new UpdateToResignedException("Fail to set account status to resigned , ADMIN account counts cannt less than 1.");
        }

        boolean validUser = SecurityUtils.validUser(setToResignedAccount.getStatus());
        if (validUser) {
            setToResignedAccount.setStatus(UserStatus.RESIGNED);
            setToResignedAccount.setResignDate(new DateTime());
            List<Accountsharetargetsetting> shareTargets = setToResignedAccount.getAccountsharetargetsettings();
            shareTargets.clear();
            setToResignedAccount.setAccountsharetargetsettings(shareTargets);
            accountShareTargetDao.deleteBySharedaccountguid(setToResignedAccountGuid);
            accountDao.save(setToResignedAccount);

            AccountInfo currentLoginAccount = SecurityUtils.getCurrentLoginUser();
            String newAccountNoticeContent = GlobalUtils.getJsonString(
                    new AccountSetToResignedContent(currentLoginAccount.getName(), currentLoginAccount.getGuid(),
                            setToResignedAccount.getDisplayName(), setToResignedAccount.getGuid()));

            noticeService.addNewNoticeToAllUsers(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_SET_TO_RESIGNED, newAccountNoticeContent, null, companyGuid);
            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_SET_TO_RESIGNED, Arrays.asList(new String[]{setToResignedAccount.getGuid()}));
            setUserTokensInvalidQuiet(setToResignedAccount.getGuid());

        } else {
            throw new UpdateToResignedException("Fail to set account status to resigned , account was not ACTIVE.");
        }
    }

    /**
     * Distinguishes two failures, a missing account and an account without a stored logo path.
     * Both throw ItemNotFoundException, with different messages.
     */
    @Override
    public String getAccountLogoRelativePath(String guid) throws ItemNotFoundException {
        Account account = accountDao.findOne(guid);

        if (account == null) {
            throw new ItemNotFoundException("can't find account logo , account not exists.");
        }
        String accountRelativePath = account.getLogoFilepath();

        if (StringUtils.isEmpty(accountRelativePath)) {
            throw new ItemNotFoundException(String.format("No account logo image found , account guid : %s ", guid));
        }

        return accountRelativePath;
    }

    @Override
    public void setSyncTSMCResult(String tsmcResult) {
    }

    /**
     * True only for the configured value "true" in any letter case. Any other value, such as
     * "yes", leaves the sync off.
     */
    private boolean IsTSMCCust() {
        LOG.debug("TSMCCUST={}", TSMCCust);
        if (TSMCCust.compareToIgnoreCase("true") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs only when the flag is on and exactly one company exists. It hard-deletes UNVERTIFY
     * accounts older than 24 hours and fetches a JSON array of emails from the configured URL.
     * Listed TEMPLATE_INVALIDATE accounts become reactivation candidates, and unlisted
     * in-subscription ones are switched to TEMPLATE_INVALIDATE. Candidates are then reactivated
     * while the license allows. A fetch or parse failure returns early, keeping only the deletions
     * and any stored default URL.
     */
    @Override
    public void SyncAccountWithTSMC() {
        LOG.debug("SyncAccountWithTSMC  START");
        if (!IsTSMCCust()) {
            LOG.debug("SyncAccountWithTSMC  not tsmc exit");
            return;
        }
        List<Company> companys = companyService.FindAllCompany();
        if (companys.size() > 1 || companys.size() == 0)
            return;
        Company tsmc = companys.get(0);


        // Delete UnVerify Account for more than 24 hr
        List<Account> accounts = accountDao.findAllbyCompany(tsmc.getGuid());
        for (Account account : accounts) {
            if (account.getStatus() == UserStatus.UNVERTIFY) {
                DateTime createTime = account.getCreateTime();
                // Example: an account created 25 hours ago has now minus 24 hours after its
                // creation, so it is deleted, while one created 23 hours ago is kept.
                if (DateTime.now().minusHours(24).isAfter(createTime)) {
                    LOG.debug("SyncAccountWithTSMC account unvertify for 24 hr delete account ={}", account);

                    // Goes through the injected bean so deleteAccount's own transaction settings
                    // apply. deleteAccount refuses only ACTIVE accounts, and UNVERTIFY ones are
                    // not ACTIVE.
                    accountService.deleteAccount(account.getGuid());
                }
            }
        }


        // get URL or default
        Globalinfocompany globalinfocompany = companyGlobalInfoService.getPropertiesByKey("TSMC_GET_VALID_WCT_ACCOUNT_URL", tsmc.getGuid());
        // The URL is a per-company property. When it is missing or empty, the built-in default is
        // used and saved as that property, so later runs read it from the company settings.
        String URL = "";
        if (globalinfocompany != null) {
            URL = globalinfocompany.getConfigValue();
            LOG.debug("SyncAccountWithTSMC custURL={}", URL);
        }
        if (StringUtil.IsStringNullorEmpty(URL)) {
            URL = "https://hr.customer.example/HREMERGENCY/rest/getValidWCTAcct";
            LOG.debug("SyncAccountWithTSMC defaultURL={}", URL);
            companyGlobalInfoService.createNewProperties("TSMC_GET_VALID_WCT_ACCOUNT_URL", URL, tsmc.getGuid());
        }
        String Result = "";

        try {
            Result =  GlobalUtils.getHostUrlByTSMC(URL, "");
        }
        catch(Exception e)
        {
            LOG.error("FAIL TO SYNC WITH TSMC Server");
            return;
        }

        if (StringUtil.IsStringNullorEmpty(Result)) {
            LOG.error("TSMC Server return null");
            return;
        }
        LOG.debug("SyncAccountWithTSMC Result ={}", Result);
        List<String> mails=null;
        //parser
        if (StringUtil.IsStringNullorEmpty(Result))
            return;

        // The whole response is lower-cased before parsing, so the list holds lower-case emails.
        // The comparisons below also ignore case, so stored mixed-case emails still match.
        Result = Result.toLowerCase();
                LOG.debug("SyncAccountWithTSMC locase Result ={}", Result);
        try{

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
           // Gson parses the text as a list of strings. Malformed JSON ends the run after logging,
           // before any subscription changes.
           mails  = new Gson().fromJson( Result, listType );
        }
        catch(Exception e)
        {
           LOG.debug("SyncAccountWithTSMC parser result exception ={}", e.getMessage());
        return;
        }



                LOG.debug("SyncAccountWithTSMC mails ={}", mails);

        accounts = accountDao.findAllbyCompany(tsmc.getGuid());
        List<Account> accountNeedToActive = new ArrayList<Account>();
        List<Account> accountNeedToStop = new ArrayList<Account>();
        // First pass: accounts whose email is in the list, whose status is ACTIVE, INACTIVE or
        // UNVERTIFY and which are currently TEMPLATE_INVALIDATE become reactivation candidates.
        // The nested loops make emails times accounts comparisons.
        for (String email : mails) {
            for (Account account : accounts) {
                LOG.debug("SyncAccountWithTSMC 1 account.getEmail() = {} email  ={}", account.getEmail(), email);
                if (account.getEmail().compareToIgnoreCase(email) == 0) {
                    LOG.debug("SyncAccountWithTSMC account ={}", account);
                    if (((account.getStatus() == UserStatus.ACTIVE) || (account.getStatus() == UserStatus.INACTIVE) || (account.getStatus() == UserStatus.UNVERTIFY)) && (account.getAccountSubscriptionStatus() == AccountSubscriptionStatus.TEMPLATE_INVALIDATE)) {
                        LOG.debug("SyncAccountWithTSMC status add");
                        accountNeedToActive.add(account);
                        }
                    }
            }
        }
        LOG.debug("SyncAccountWithTSMC accountNeedToActive ={}", accountNeedToActive);
        // Second pass: in-subscription accounts with those statuses whose email is absent from the
        // list are switched to TEMPLATE_INVALIDATE. No save is called, so the change is persisted
        // with the transaction.
        for (Account account : accounts) {
            if (((account.getStatus() == UserStatus.ACTIVE) || (account.getStatus() == UserStatus.INACTIVE) || (account.getStatus() == UserStatus.UNVERTIFY)) && (account.getAccountSubscriptionStatus() == AccountSubscriptionStatus.IN_SUBSCRIPTION)) {
                boolean bFound = false;
                for (String email : mails) {
                    LOG.debug("SyncAccountWithTSMC 2 account.getEmail() = {} email  ={}", account.getEmail(), email);

                    if (account.getEmail().compareToIgnoreCase(email) == 0) {
                        LOG.debug("SyncAccountWithTSMC found ");
                        bFound = true;
                        break;
                    }
                }
                if (bFound == false) {
                    LOG.debug("SyncAccountWithTSMC stop account ={}", account);
                    account.setAccountSubscriptionStatus(AccountSubscriptionStatus.TEMPLATE_INVALIDATE);
                }
            }
        }
        //check limit
        int count = systemSettingService.getLicenseCount(tsmc.getGuid(),false);
        LOG.debug("SyncAccountWithTSMC getLicenseCount: {} ", count);
        // A license count of zero or less stops before any reactivation, leaving the second pass's
        // deactivations in place.
        if (count <= 0) {
            LOG.error("SyncAccountWithTSMC LicenseCountMaxExceededException{} ", count);
            return;
        }
        for (Account account : accountNeedToActive) {
            // The current valid-account count is recomputed before each candidate, and the loop
            // ends once it reaches the license count. Example: with a limit of 10 and 10 valid
            // accounts already, no candidate is reactivated.
            long currentAccountCount = accountService.getAccountCount(tsmc.getGuid());
            LOG.debug("SyncAccountWithTSMC currentAccountCount ={}", currentAccountCount);
            if (currentAccountCount >= count) {
                String Msg = String.format("SyncAccountWithTSMC Max account count limit exceeded. (limit=%d , current=%d) ", count, currentAccountCount);
                LOG.error(Msg);
                return;
            }
            LOG.debug("SyncAccountWithTSMC active account ={}", account);

            account.setAccountSubscriptionStatus(AccountSubscriptionStatus.IN_SUBSCRIPTION);
        }
        LOG.debug("SyncAccountWithTSMC finish");
        return;
    }


    /**
     * Starts from the company's RESIGNED accounts and filters them one of two ways. inherited true
     * keeps accounts whose inheritance status is INHERITED or INHERITING; false keeps accounts
     * with no inheritor guid. A company with no resigned accounts, and each empty filtered result,
     * throws ItemNotFoundException with its own message.
     */
    @Override
    public List<ResignedAcountInfo> getResignedAccounts(boolean inherited,String companyGuid) {

        List<Account> accounts = accountDao.findByStatusIn(Arrays.asList(UserStatus.RESIGNED),companyGuid).stream()
                .collect(Collectors.toList());

        if (CollectionUtil.collectionEmpty(accounts)) {

            throw new ItemNotFoundException("No resigned status account found. inherited = " + inherited);
        }

        if (inherited) {

            List<ResignedAcountInfo> inheritedAndResignedAccounts = accounts.stream()
                    .filter(account -> InheritanceStatus.INHERITED.equals(account.getInheritancestatus())
                            ||InheritanceStatus.INHERITING.equals(account.getInheritancestatus()) )
                    .map(this::getResignedAccountInfoDtoFromEntity)
                    .collect(Collectors.toList());

            if (CollectionUtil.collectionEmpty(inheritedAndResignedAccounts)) {

                throw new ItemNotFoundException("No inherited and resigned account found.");
            }

            return inheritedAndResignedAccounts;
        }

        List<ResignedAcountInfo> nonInheritedAndResignedAccounts = accounts.stream()
                .filter(account -> StringUtils.isEmpty(account.getInheritedAccount()))// inherited account is null
                .map(this::getResignedAccountInfoDtoFromEntity)
                .collect(Collectors.toList());

        if (CollectionUtil.collectionEmpty(nonInheritedAndResignedAccounts)) {

            throw new ItemNotFoundException("No not inherited and resigned account found.");
        }

        return nonInheritedAndResignedAccounts;
    }




    /**
     * Leaves the account with an unknown random password and drops its tokens, so the user cannot
     * log in until another password is set. The reset event is pushed before the tokens are
     * invalidated.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)

    public void resetPassword(String guid) {

        Account account = accountDao.findOne(guid);

        // A random password that nobody knows until a new one is set
        final String password = UUIDGenerator.getRandomUUID();
        String passwordAesEncodedBase64 = getEncryptedBase64Password(password);

        account.setPassword(passwordAesEncodedBase64);
        accountDao.save(account);
        webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_PASSWORD_RESETED, Arrays.asList(new String[]{guid}));
        setUserTokensInvalidQuiet(guid);
    }


    /**
     * Moves every in-subscription ACTIVE or INACTIVE account of a company to TEMPLATE_INVALIDATE
     * with the given lock case, saves it, notifies the company's admins and pushes a WebSocket
     * event. The notice actor is blank when there is no login account or hideAccountInNotice is
     * true. With IsNeedToInvalidateToken, every account except the logged-in one loses its tokens;
     * without it, every affected account loses them.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void UpdateAllAccountToTemplateInvalidate(boolean IsNeedToInvalidateToken,String companyGuid,AccountInfo currentLoginAccount ,AccountLockCase lockcase,boolean hideAccountInNotice) {


        if (IsNeedToInvalidateToken == true) {

            List<Account> subscriptionAccounts = accountDao.findAllbyCompany(companyGuid).stream()
                    .filter(account ->
                            account.getAccountSubscriptionStatus() == AccountSubscriptionStatus.IN_SUBSCRIPTION)
                    .collect(Collectors.toList());
            for (Account account : subscriptionAccounts) {
                if (((account.getStatus() == UserStatus.INACTIVE) || (account.getStatus() == UserStatus.ACTIVE))) {

                    account.setAccountSubscriptionStatus(AccountSubscriptionStatus.TEMPLATE_INVALIDATE);
                    account.setLockCase(lockcase);
                    accountDao.save(account);
                    String AccountToTemplateInvalidateContent = "";
                    if (currentLoginAccount != null && hideAccountInNotice==false) {
                        AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate(currentLoginAccount.getName(), currentLoginAccount.getGuid(), account.getDisplayName(), account.getGuid()));
                    } else {
                        AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate("", "", account.getDisplayName(), account.getGuid()));
                    }
                    LOG.debug("UpdateAllAccountToTemplateInvalidate AccountToTemplateInvalidateContent ={}", AccountToTemplateInvalidateContent);

                    noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_TEMPLATE_INVALIDATE, AccountToTemplateInvalidateContent, null, companyGuid);
                    if (currentLoginAccount == null) {
                        webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_TEMPLATE_INVALIDATE, Arrays.asList(new String[]{account.getGuid()}));
                        setUserTokensInvalidQuiet(account.getGuid()); // reset session
                    } else {
                        if (account.getGuid().compareTo(currentLoginAccount.getGuid()) == 0) {
                            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_TEMPLATE_INVALIDATE, Arrays.asList(new String[]{account.getGuid()}));
                            // the current login account keeps its tokens
                        } else {
                            webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_TEMPLATE_INVALIDATE, Arrays.asList(new String[]{account.getGuid()}));
                            setUserTokensInvalidQuiet(account.getGuid()); // reset session
                        }
                    }
                }
            }
        }
        else{
            String currentLoginCompanyGuid = companyGuid;
            // A null currentLoginAccount throws here; the exception is swallowed and the
            // companyGuid argument stays in effect for the account query.
            try {
                currentLoginCompanyGuid  = currentLoginAccount.getCompanyGuid();
            }
            catch (Exception ex)
            {

            }
            List<Account> subscriptionAccounts = accountDao.findAllbyCompany(currentLoginCompanyGuid).stream()
                    .filter(account ->
                            account.getAccountSubscriptionStatus() == AccountSubscriptionStatus.IN_SUBSCRIPTION)
                    .collect(Collectors.toList());
            for(Account account:    subscriptionAccounts){
                if (((account.getStatus() == UserStatus.INACTIVE) || (account.getStatus() == UserStatus.ACTIVE))) {

                    account.setAccountSubscriptionStatus(AccountSubscriptionStatus.TEMPLATE_INVALIDATE);
                    account.setLockCase(lockcase);
                    accountDao.save(account);
                    String AccountToTemplateInvalidateContent = "";
                    if (currentLoginAccount != null && hideAccountInNotice==false) {
                      AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate(currentLoginAccount.getName(), currentLoginAccount.getGuid(), account.getDisplayName(), account.getGuid()));
                     } else {
                        AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate("", "", account.getDisplayName(), account.getGuid()));
                    }
                    LOG.debug("UpdateAllAccountToTemplateInvalidate AccountToTemplateInvalidateContent ={}", AccountToTemplateInvalidateContent);
                    noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_TEMPLATE_INVALIDATE, AccountToTemplateInvalidateContent, null, companyGuid);
                    webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_TEMPLATE_INVALIDATE, Arrays.asList(new String[]{account.getGuid()}));
                    setUserTokensInvalidQuiet(account.getGuid()); // reset session
                }
            }
        }
    }

    /**
     * First re-subscribes the accounts through updateSubscriptionStatus, which throws
     * LicenseCountMaxExceededException, rolling everything back, when the license would be
     * exceeded. It then clears lock issue and case, resets the login-failure counter by email and
     * drops tokens. Accounts already valid are skipped by the license step but still unlocked
     * here.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void unLockAccount(List<String> accountsGuids, String companyGuid){
        //unlock
        updateSubscriptionStatus(accountsGuids, AccountSubscriptionStatus.IN_SUBSCRIPTION, companyGuid, AccountLockCase.NO, true);
        for (String accountGuid : accountsGuids) {
            Account account = accountDao.findOne(accountGuid);
            account.setLockIssue(AccountLockedIssue.NO_ISSUE);
            account.setLockCase(AccountLockCase.NO);
            accountDao.save(account);
            // reset failedlogin
            loginfailedlinfoService.resetAccountLimit(account.getEmail(), FailureType.LOGIN);

            setUserTokensInvalidQuiet(account.getGuid());

        }
    }

    /**
     * Returns true when at least one account changed. Re-subscribing counts accounts passing
     * validStatusAccount and adds the requested ones not already among them; the total must not
     * exceed the license count. Example: limit 10, 8 valid accounts and a request for 3, one
     * already valid, gives 8 + 2 = 10 and passes, while 11 would throw before any write. Any other
     * status applies only to accounts now IN_SUBSCRIPTION.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public boolean updateSubscriptionStatus(List<String> accountsGuids, AccountSubscriptionStatus accountSubscriptionStatus ,String companyGuid,AccountLockCase lockCase,boolean IsCheckAdmin) {

        boolean   bUpdate = false;
        LOG.debug("updateSubscriptionStatus accountsGuids ={} AccountSubscriptionStatus ={} companyGuid ={}, lockCase ={} , IsCheckAdmin ={}", accountsGuids, accountSubscriptionStatus,companyGuid,lockCase,IsCheckAdmin);
        // 1 check count
        if (accountSubscriptionStatus == AccountSubscriptionStatus.IN_SUBSCRIPTION) {
            List<Account> subscriptionAccounts =  accountDao.findAllbyCompany(companyGuid).stream()
                       .filter(account -> validStatusAccount(account))
                       .collect(Collectors.toList());

            //license count
            long subscriptionCount = subscriptionAccounts.size();
            LOG.debug("updateSubscriptionStatus subscriptionCount ={}", subscriptionCount);
            // IsCheckAdmin is passed unchanged to the license lookup; its effect lies in
            // SystemSettingService.
            long accountLimit = databaseSystemSettingService.getLicenseCount(companyGuid,IsCheckAdmin);
            LOG.debug("updateSubscriptionStatus accountLimit ={}", accountLimit);
            // input account
            List<String> needSubAccounts = new ArrayList<>();
            for (String accountGuid : accountsGuids) {
                boolean bFound = false;
                for (Account account : subscriptionAccounts) {
                    if (account.getGuid().compareToIgnoreCase(accountGuid) == 0) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound == false)
                    needSubAccounts.add(accountGuid);
            }
            LOG.debug("updateSubscriptionStatus needSubAccounts ={}", needSubAccounts.size());
            if (( subscriptionCount + needSubAccounts.size()) > accountLimit) {
                 throw new LicenseCountMaxExceededException(String.format("updateSubscriptionStatus Max account count limit exceeded. (limit=%d , current=%d) ", accountLimit, needSubAccounts.size() + subscriptionAccounts.size()));
            }

            for (String  accountGuid : needSubAccounts) {
                Account account =  accountDao.findOne(accountGuid);
                account.setAccountSubscriptionStatus(accountSubscriptionStatus);
                // Re-subscribed accounts always get lock case NO, whatever the lockCase argument,
                // which only the other branch applies.
                account.setLockCase(AccountLockCase.NO);
                accountDao.save(account);
                setUserTokensInvalidQuiet(account.getGuid());
                bUpdate = true;
            }
        }
        else {
            AccountInfo currentLoginAccount = null;
            // Without a logged-in user, the AuthenticationFailedException is caught and the
            // notices carry a blank actor instead of failing.
            try {
                currentLoginAccount = SecurityUtils.getCurrentLoginUser();
            } catch (AuthenticationFailedException e) {
                LOG.debug("No login user error={}", e.getMessage());
            }

            for (String accountGuid : accountsGuids) {
                Account account = accountDao.findOne(accountGuid);

                if (account.getAccountSubscriptionStatus() == AccountSubscriptionStatus.IN_SUBSCRIPTION) {
                    account.setAccountSubscriptionStatus(accountSubscriptionStatus);
                    account.setLockCase(lockCase);
                    accountDao.save(account);
                    bUpdate = true;
                    String AccountToTemplateInvalidateContent = "";
                    if (currentLoginAccount == null)
                        AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate("", "", account.getDisplayName(), account.getGuid()));
                    else
                        AccountToTemplateInvalidateContent = GlobalUtils.getJsonString(new AccountSetToTemplateInvalidate(currentLoginAccount.getName(), currentLoginAccount.getGuid(), account.getDisplayName(), account.getGuid()));

                    LOG.debug("UpdateAllAccountToTemplateInvalidate AccountToTemplateInvalidateContent ={}", AccountToTemplateInvalidateContent);
                    noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.ACCOUNT_TEMPLATE_INVALIDATE, AccountToTemplateInvalidateContent, null, account.getCompanyGuid());
                    webSocketNoticePublisher.publishNoticeEvent(WebSocketNotifyEvent.ACCOUNT_TEMPLATE_INVALIDATE, Arrays.asList(new String[]{account.getGuid()}));
                    setUserTokensInvalidQuiet(account.getGuid()); // reset session
                }
            }
        }
        return bUpdate;
    }

    /**
     * Duplicates are removed before the size comparison, so [a, a, b] needs two found accounts,
     * not three. Empty or null input is an argument error, and any missing guid gives
     * ItemNotFoundException without naming which one.
     */
    @Override
    public void verifyAccountGuids(List<String> accountGuids) {

        if (CollectionUtils.isEmpty(accountGuids)) {
            throw new RequestArgumentNotValidException("Input account guids are null or empty.");
        }
        List<String> distinctAccountGuids = accountGuids.stream().distinct().collect(Collectors.toList());
        List<Account> accounts = accountDao.findByGuidList(distinctAccountGuids);

        if (accounts.size() != distinctAccountGuids.size()) {
            throw new ItemNotFoundException("Some account guids can not be found.");
        }

    }



    /**
     * Writes any status with no transition rules, notices or token changes.
     * setAccountStatusToResigned, by contrast, checks admins and notifies.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void setAccountUserStatus(String guid, UserStatus userstatus)  {


        Account account = accountDao.findOne(guid);
        account.setStatus(userstatus);
        accountDao.save(account);
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void changeDisplayName(String guid, String newDisplayName) {

        Account account = accountDao.findOne(guid);
        account.setDisplayName(newDisplayName);
        accountDao.save(account);
    }

    /**
     * Counts accounts in every company that pass the combined user status, subscription and lock
     * check from validStatusAccount.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public long getAccountCountforAllCompany(){
        long accountCount = accountDao.findAll().stream()
                .filter(account -> validStatusAccount(account))
                .count();

        LOG.debug("Total valid account count : {} ", accountCount);

        return accountCount;
    }

    /**
     * Applies the same filter within one company. SyncAccountWithTSMC compares this count with the
     * license count before each reactivation.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public long getAccountCount(String companyGuid){
        long accountCount = accountDao.findAllbyCompany(companyGuid).stream()
                .filter(account -> validStatusAccount(account))
                .count();

        LOG.debug("Total valid account count : {} ", accountCount);

        return accountCount;
    }


    /**
     * Counts every account row in the table, whatever its status and company.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public long getAccountCountIncludeNotValid(String companyGuid){


        LOG.debug("getAccountCountIncludeNotValid in  ");

        long accountCount = accountDao.count();

        return accountCount;
    }

    @Override
    public String getAccountPasswordMd5(String email) {
        return null;
    }



    /**
     * Matches the role across all statuses in the company, DELETED included. userRole must be
     * non-null, since equals is called on it.
     */
    @Override
    public List<AccountInfo> getAccountsByRole(String companyGuid,UserRole userRole) {
        List<Account> accounts = accountDao.findAllbyCompany(companyGuid);
        return accounts.stream()
                .filter(account -> userRole.equals(account.getRole()))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());

    }



    /**
     * Every status update also stamps the inherit date with the current time, which
     * verifyInheritorStatus expects for INHERITING accounts. saveAndFlush writes it immediately.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void updateInheritanceStatus(String accountGuid, InheritanceStatus inheritanceStatus) {

        Account account = accountDao.findOne(accountGuid);
        account.setInheritancestatus(inheritanceStatus);
        account.setInheritDate(new DateTime());
        accountDao.saveAndFlush(account);
    }

    /**
     * Display names are not unique: when several accounts match, the first one returned by the DAO
     * is used.
     */
    @Override
    public AccountInfo getAccountInfoByDisplayName(String displayname, String companyGuid) {
        List<Account> accounts = accountDao.findByDisplayname(displayname,companyGuid);
        if (accounts.size() == 0)
            throw new ItemNotFoundException("Account not found.");
        return getDtoFromEntity(accounts.get(0));

    }

    /**
     * Stores the inheritor guid. getResignedAccounts with inherited false excludes accounts with
     * this field set.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void updateInheritorAccountField(String accountGuid, String inheritorAccountGuid) {

        Account account = accountDao.findOne(accountGuid);

        account.setInheritedAccount(inheritorAccountGuid);

        accountDao.save(account);
    }

    /**
     * Clears only the inheritor guid. Inheritance status and date stay, unlike
     * resetInheriteStatus, which clears all three.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void cleanInheritorAccountField(String accountGuid) {

        Account account = accountDao.findOne(accountGuid);

        account.setInheritedAccount(null);

        accountDao.save(account);
    }


    /**
     * Public listing accepts only INACTIVE and ACTIVE accounts, so RESIGNED, DELETED and UNVERTIFY
     * accounts never appear in getAccountList.
     */
    private boolean validatePublicAccount(Account account) {

        if (account == null) {
            return false;
        }

        if ((account.getStatus() != UserStatus.INACTIVE) && (account.getStatus() != UserStatus.ACTIVE)) {
            return false;
        }

        return true;

    }

    /**
     * An account counts as valid only when its subscription status, user status and lock issue all
     * pass the SecurityUtils checks. This definition drives license counting in
     * updateSubscriptionStatus, getAccountCount and getAccountCountforAllCompany.
     */
    private boolean validStatusAccount(Account account) {

        if (account == null) {
            return false;
        }

        boolean validSubscribUser = SecurityUtils.validSubscribUser(account.getAccountSubscriptionStatus());

        boolean validUser = SecurityUtils.validUser(account.getStatus());

        boolean validLockUser = SecurityUtils.validLock(account.getLockIssue());

        return (account != null) && validUser && validSubscribUser && validLockUser;
    }

    /**
     * Only an INHERITING account with no inherit date fails; every other combination, including a
     * null status, passes.
     */
    @Override
    public boolean verifyInheritorStatus(String accountGuid) {

        Account account = accountDao.findOne(accountGuid);
        InheritanceStatus inheritanceStatus = account.getInheritancestatus();
        DateTime inheritDate = account.getInheritDate();
        LOG.debug("inheritanceStatus :{} ", inheritanceStatus);
        LOG.debug("inheritDate :{} ", inheritDate);

        // an inheriting account without an inherit date is not valid
        if (InheritanceStatus.INHERITING.equals(inheritanceStatus) && inheritDate == null) {
            return false;
        }
        return true;
    }

    /**
     * Searches accounts of all companies; the single status is wrapped into an IN list.
     */
    @Override
    public List<AccountInfo> getAccountByInheritanceStatus(InheritanceStatus inheriting) {
        List<Account> inheritingAccounts = accountDao.findByInheritancestatusIn(Arrays.asList(inheriting));
        return inheritingAccounts.stream()
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
    }

    /**
     * Clears inheritance status, date and inheritor guid together, so getResignedAccounts no
     * longer treats the account as inherited.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void resetInheriteStatus(String accountGuid) {

        Account account = accountDao.findOne(accountGuid);
        account.setInheritancestatus(null);
        account.setInheritDate(null);
        account.setInheritedAccount(null);
        accountDao.save(account);
    }

    /**
     * Uses the same guid-before-email lookup and errors as getAccountInfo, but returns the
     * resigned view with inheritance fields.
     */
    @Override
    public ResignedAcountInfo getResignedAccountInfo(String guid, String email) throws RequestArgumentNotValidException, ItemNotFoundException {

        if (accountQueryParamsNull(guid, email)) {

            throw new RequestArgumentNotValidException("Failed to verify account , The parameter is incorrect.");
        }

        Account account = null;

        if (StringUtils.isEmpty(guid)) {
            account = accountDao.findByEmailIgnoreCase(email);
        } else {
            account = accountDao.findOne(guid);
        }

        if (account == null) {

            throw new ItemNotFoundException("Account not found.");
        }

        return getResignedAccountInfoDtoFromEntity(account);
    }

    /**
     * True when at least one account names this guid as inheritor while INHERITING. Accounts
     * already INHERITED do not count.
     */
    @Override
    public boolean verifyAccountIsInheritor(String guid) {
        long inheritorCount = accountDao.countByInheritor(guid, InheritanceStatus.INHERITING);
        LOG.debug("inheritorCount : {} ", inheritorCount);
        if (inheritorCount > 0L) {
            return true;
        }
        return false;
    }

    /**
     * Filters by account type within the company and hides DELETED accounts, like getAccountInfos.
     */
    @Override
    public List<AccountInfo> getAccountInfosByType(String companyGuid, AccountType accountType) throws ItemNotFoundException {
        List<Account> accounts = accountDao.findByAccounttype(accountType, companyGuid);
        return accounts.stream()
                .filter(account -> !UserStatus.DELETED.equals(account.getStatus()))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
    }

    /**
     * Scans accounts of every company for ACTIVE ones whose assistant guid matches, ignoring case.
     * Accounts without an assistant are dropped first, so the comparison never sees null.
     */
    @Override
    public List<AccountInfo> GetAccountsAssisantWithMe(String accountGuid) {
        List<Account> accounts = accountDao.findAll();
        return accounts.stream()
                .filter(account -> !StringUtil.IsStringNullorEmpty(account.getAssistantguid()))
                .filter(account -> accountGuid.compareToIgnoreCase(account.getAssistantguid()) == 0)
                .filter(account -> UserStatus.ACTIVE.equals(account.getStatus()))
                .map(this::getDtoFromEntity)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void changeActiveDirectoryAccountMail(String guid, String newAdAdcountMail) {

        Account account = accountDao.findOne(guid);
        account.setActivedirectoryaccountmail(newAdAdcountMail);
        accountDao.save(account);
    }

    /**
     * Walks upward from the subordinate one boss at a time. Example: A reports to B and B to C, so
     * isSubordinateOf(A, C) checks B, then C, and returns true. An account is not its own
     * subordinate, an unknown subordinate guid returns false, and guids compare exactly here,
     * while findGuidsByBossGuid ignores case.
     */
    @Override
    public boolean isSubordinateOf(String subordinateGuid, String bossGuid) {
        // walk up the boss chain of the subordinate
        Account account = accountDao.findOne(subordinateGuid);
        while (account != null) {
            Account boss = account.getBoss();
            if (boss == null) {
                return false;
            }
            if (boss.getGuid().equals(bossGuid)) {
                return true;
            }
            account = boss;
        }
        return false;
    }

    /**
     * Clears inheritance status, date and inheritor guid for every INHERITING account across all
     * companies, logging at info level whether any were found.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class}, readOnly = false)
    public void resetUnderInheritingAccountsInheritanceStatus() {
        List<Account> inheritingAccounts = accountDao.findByInheritancestatusIn(Arrays.asList(InheritanceStatus.INHERITING));
        if (CollectionUtils.isNotEmpty(inheritingAccounts)) {
            LOG.info("Some accounts inheritance job are not finished");
            for (Account account : inheritingAccounts) {
                LOG.debug("Ready to reset inheritingAccount: {}", account.getGuid());
                account.setInheritancestatus(null);
                account.setInheritDate(null);
                account.setInheritedAccount(null);
                accountDao.save(account);
            }
        } else {
            LOG.info("No inhering accounts found");
        }
    }

    /**
     * Includes the given account itself and accounts of every status in its company.
     */
    @Override
    public List<String> getAllAccountGuidsInTheSameCompany(String accountGuid) {
        Account myAccount = accountDao.findOne(accountGuid);
        List<Account> accounts = accountDao.findAllbyCompany(myAccount.getCompanyGuid());
        LOG.debug("getAllAccountGuidsInTheSameCompany accounts={} ", accounts);
        return accounts.stream()
                .map(account -> account.getGuid())
                .collect(Collectors.toList());
    }

}
