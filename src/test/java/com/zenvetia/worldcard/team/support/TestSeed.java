/*
 * Creates persisted test data through the application's own DAOs and token service, so each call
 * writes real rows rather than mocks. Callers first make a company and then pass it to account().
 * That method saves the account before its private setting, because the setting refers to the
 * saved account. token() then issues a login token for that account. Every guid is a fresh random
 * UUID, and its first eight characters make names and e-mails distinct across calls, so tests can
 * seed repeatedly into a shared database.
 */
package com.zenvetia.worldcard.team.support;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.AccountPrivateSettingDao;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.AccountPrivateSetting;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.service.TokenService;

/**
 * Test data seeded straight into the database, behind the licence gate: a company, an ACTIVE account with its
 * private setting, and a login token for it.
 */
@Component
public class TestSeed {

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private AccountPrivateSettingDao accountPrivateSettingDao;

    @Autowired
    private TokenService tokenService;

    /**
     * Returns what companyDao.save hands back rather than the local object, and the company name
     * is "Company " followed by the first eight characters of its new guid.
     */
    public Company company() {
        Company company = new Company();
        company.setGuid(UUIDGenerator.getRandomUUID());
        company.setName("Company " + company.getGuid().substring(0, 8));
        return companyDao.save(company);
    }

    public Account account(Company company, UserRole role) {
        Account account = new Account();
        account.setGuid(UUIDGenerator.getRandomUUID());
        // The e-mail local part is the first eight guid characters, so two seeded accounts collide
        // only if their random guids share that prefix.
        account.setEmail(account.getGuid().substring(0, 8) + "@example.test");
        account.setDisplayName("User " + account.getGuid().substring(0, 8));
        account.setPassword("");
        account.setRole(role);
        account.setStatus(UserStatus.ACTIVE);
        account.setCompanyGuid(company.getGuid());
        account.setAccountSubscriptionStatus(AccountSubscriptionStatus.IN_SUBSCRIPTION);
        account.setLockIssue(AccountLockedIssue.NO_ISSUE);
        account.setLockCase(AccountLockCase.NO);
        account.setAccounttype(AccountType.LOCAL);
        account.setCreateTime(new DateTime());
        // The saved account is reassigned here and used both for the setting and as the return
        // value, so the setting points at the persisted entity.
        account = accountDao.save(account);
        AccountPrivateSetting setting = new AccountPrivateSetting();
        setting.setGuid(UUIDGenerator.getRandomUUID());
        setting.setAccount(account);
        setting.setModifytime(new DateTime());
        accountPrivateSettingDao.save(setting);
        return account;
    }

    /** A valid login token for the account, for the header "Authorization: Bearer <token>". */
    public String token(Account account) {
        return tokenService.createNewToken(account.getGuid(), "127.0.0.1").getToken();
    }
}
