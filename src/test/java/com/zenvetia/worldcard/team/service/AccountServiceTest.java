/*
 * Calls AccountService directly for operations no endpoint reaches, with the Spring context on a
 * real database and the seed's admin signed in. Each test builds a small set of accounts in a new
 * company through the create helper, drives the service, and checks the result either through
 * service reads or with SQL on the account tables. The expect helper checks that a call throws the
 * given runtime exception and fails the test otherwise. The tests are not transactional, so their
 * rows remain after a run; unique e-mails keep runs from clashing.
 */
package com.zenvetia.worldcard.team.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.junit4.SpringRunner;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.DeleteAccountException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.LicenseCountMaxExceededException;
import com.zenvetia.worldcard.team.exception.UpdateToResignedException;
import com.zenvetia.worldcard.team.support.TestSeed;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.AccountUpdateVo;

/** Account operations no endpoint reaches, called through the Spring context on PostgreSQL. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
public class AccountServiceTest {

    @Autowired private AccountService accountService;
    @Autowired private CompanyGlobalInfoService companyGlobalInfoService;
    @Autowired private AccountDao accountDao;
    @Autowired private TestSeed seed;
    @Autowired private JdbcTemplate jdbc;
    @Autowired private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    private Company company;
    // The company's only ADMIN; the count checks below include it, so three created accounts make
    // four.
    private Account admin;

    @Before
    public void setUp() {
        company = seed.company();
        admin = seed.account(company, UserRole.ADMIN);
        // The admin becomes the principal so services that read the current user act as the admin.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                accountInfoDtoMapper.transformToDto(admin), null, Collections.emptyList()));
    }

    @After
    public void tearDown() {
        SecurityContextHolder.clearContext();
    }

    private String create(String bossGuid, UserStatus status) {
        AccountCreationVo vo = new AccountCreationVo();
        // The hex form of System.nanoTime gives each call a unique address; its first eight
        // characters make the display name distinct.
        vo.setEmail(Long.toHexString(System.nanoTime()) + "@example.test");
        vo.setName("User " + vo.getEmail().substring(0, 8));
        vo.setRole(UserRole.NORMAL_USER);
        vo.setStatus(status);
        vo.setSecretary(true);
        vo.setBoss(bossGuid == null ? "" : bossGuid);   // callers pass "" for no boss
        // The third argument is true exactly when a boss guid is given.
        return accountService.createAccount(vo, company.getGuid(), bossGuid != null);
    }

    private int count(String sql, Object... args) {
        // The count queries always return a row, so the Integer never comes back null.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    public void createUpdateDeleteWithSecuritySettings() {
        String boss = create(null, UserStatus.ACTIVE);
        String guid = create(boss, UserStatus.INACTIVE);
        assertEquals(boss, jdbc.queryForObject("SELECT bossguid FROM account WHERE guid = ?", String.class, guid));
        // One private settings row per account, and one security row per PlatformForSecurity
        // value.
        assertEquals(1, count("SELECT count(*) FROM accountprivatesetting WHERE accountguid = ?", guid));
        assertEquals(PlatformForSecurity.values().length, count("SELECT count(*) FROM accountsecurity WHERE accountguid = ?", guid));
        assertTrue(count("SELECT count(*) FROM category WHERE owneraccountguid = ?", guid) > 0);
        // The notice to the boss is counted by receiver, so the boss must be new and have received
        // no earlier notice.
        assertEquals(1, count("SELECT count(*) FROM notice WHERE receiverguid = ?", boss));   // boss told of the new subordinate
        assertFalse(accountService.verifyPassword(guid, null, "changeme"));   // no password written in the code

        AccountUpdateVo update = new AccountUpdateVo();
        update.setGuid(guid);
        update.setName("Renamed");
        update.setRole(UserRole.NORMAL_USER);
        // An empty boss string clears the link, so bossguid reads back as NULL below.
        update.setBoss("");
        update.setSecretary(true);
        update.setExportAbility(true);
        AccountSecurityInfoForCreation web = new AccountSecurityInfoForCreation();
        web.setPlatform(PlatformForSecurity.WEB);
        web.setAccountAvailable(false);
        // Only the WEB entry is sent, and its availability flag is what the check below reads.
        update.setAccountSecurityInfos(Arrays.asList(web));
        accountService.updateAccount(update, accountInfoDtoMapper.transformToDto(admin));
        assertEquals("Renamed", accountService.getAccountInfo(guid, null).getName());
        assertNull(jdbc.queryForObject("SELECT bossguid FROM account WHERE guid = ?", String.class, guid));
        assertFalse(jdbc.queryForObject("SELECT accountavailable FROM accountsecurity WHERE accountguid = ? AND platform = 'WEB'",
                Boolean.class, guid));

        // The ACTIVE boss is refused while the INACTIVE subordinate is deleted, so deletion
        // depends on the account's status.
        expect(DeleteAccountException.class, () -> accountService.deleteAccount(boss));   // ACTIVE accounts stay
        accountService.deleteAccount(guid);
        assertEquals(0, count("SELECT count(*) FROM account WHERE guid = ?", guid));
    }

    @Test
    public void queriesAndHierarchy() {
        String boss = create(null, UserStatus.ACTIVE);
        String middle = create(boss, UserStatus.ACTIVE);
        String low = create(middle, UserStatus.ACTIVE);
        String c = company.getGuid();

        // Four means the admin plus the three accounts created here, which holds because
        // seed.company() gives a company with no other accounts.
        assertEquals(4, accountService.getAccountInfos(c).size());
        assertEquals(4, accountService.getAccountsByStatus(c, UserStatus.ACTIVE).size());
        // With no matching accounts the service throws ItemNotFoundException rather than returning
        // an empty list.
        expect(ItemNotFoundException.class, () -> accountService.getAccountsByStatus(c, UserStatus.RESIGNED));
        assertEquals(Arrays.asList(admin.getGuid()),
                accountService.getAccountsByRole(c, UserRole.ADMIN).stream().map(AccountInfo::getGuid).collect(Collectors.toList()));
        assertEquals(4, accountService.getAccountInfosByType(c, AccountType.LOCAL).size());
        assertEquals(4L, accountService.getAccountCount(c));

        assertEquals(boss, accountService.getBoss(middle).getGuid());
        // An account without a boss throws ItemNotFoundException instead of returning null.
        expect(ItemNotFoundException.class, () -> accountService.getBoss(boss));
        assertEquals(middle, accountService.getSubordinates(boss).get(0).getGuid());
        // The chain of bosses reads from the top down (boss, then middle), and subordinates from
        // the nearest down (middle, then low).
        assertEquals(Arrays.asList(boss, middle), accountService.getAllBossGuids(low));
        assertEquals(Arrays.asList(middle, low), accountService.getAllSubordinateGuids(boss));
        assertTrue(accountService.isSubordinateOf(low, boss));
        assertFalse(accountService.isSubordinateOf(boss, low));

        // Makes boss the assistant of low, so low's lookup returns boss; an unknown first guid
        // throws ItemNotFoundException.
        accountService.UpdateAccountAssistant(boss, low);
        assertEquals(boss, accountService.GetAccountsAssisantWithMe(low).get(0).getGuid());
        expect(ItemNotFoundException.class, () -> accountService.UpdateAccountAssistant("no-such-account", low));
    }

    @Test
    public void resignationAndInheritance() {
        String leaving = create(null, UserStatus.ACTIVE);
        String heir = create(null, UserStatus.ACTIVE);
        // The admin cannot be set to resigned, and an account already RESIGNED is refused a second
        // time.
        expect(UpdateToResignedException.class, () -> accountService.setAccountStatusToResigned(admin.getGuid(), company.getGuid()));

        accountService.setAccountStatusToResigned(leaving, company.getGuid());
        assertEquals(UserStatus.RESIGNED, accountService.getAccountStatus(leaving));
        expect(UpdateToResignedException.class, () -> accountService.setAccountStatusToResigned(leaving, company.getGuid()));
        assertEquals(leaving, accountService.getResignedAccounts(false, company.getGuid()).get(0).getGuid());
        // Passing true asks for resigned accounts that have an heir, so before an heir is set none
        // exist and ItemNotFoundException is thrown.
        expect(ItemNotFoundException.class, () -> accountService.getResignedAccounts(true, company.getGuid()));

        // Both steps are needed before the account is listed with an heir: the inheritor field and
        // the INHERITING status.
        accountService.updateInheritorAccountField(leaving, heir);
        accountService.updateInheritanceStatus(leaving, InheritanceStatus.INHERITING);
        assertTrue(accountService.verifyAccountIsInheritor(heir));
        assertTrue(accountService.verifyInheritorStatus(leaving));
        assertEquals(leaving, accountService.getResignedAccounts(true, company.getGuid()).get(0).getGuid());
        assertEquals(1, accountService.getAccountByInheritanceStatus(InheritanceStatus.INHERITING).stream()
                .filter(a -> a.getGuid().equals(leaving)).count());
        // The reset clears inheritance for every account left INHERITING, not only this one, so
        // the heir check and the inheritedaccount column both fall back.
        accountService.resetUnderInheritingAccountsInheritanceStatus();
        assertFalse(accountService.verifyAccountIsInheritor(heir));
        assertEquals(0, count("SELECT count(*) FROM account WHERE guid = ? AND inheritedaccount IS NOT NULL", leaving));
    }

    @Test
    public void lockSubscriptionAndAccountFields() {
        String guid = create(null, UserStatus.ACTIVE);
        String email = accountService.getAccountInfo(guid, null).getEmail();

        accountService.setAccountLockissue(email, AccountLockedIssue.ACCOUNT_NOT_ACTIVE_EXPIRED, AccountLockCase.UNACTIVE_EXPIRED);
        assertEquals(AccountLockedIssue.ACCOUNT_NOT_ACTIVE_EXPIRED.name(),
                jdbc.queryForObject("SELECT lockissue FROM account WHERE guid = ?", String.class, guid));
        // The final true and the SUBSCRIPTION_EXPIRED lock case go with the status change; the
        // call reports success with true.
        assertTrue(accountService.updateSubscriptionStatus(Arrays.asList(guid), AccountSubscriptionStatus.TEMPLATE_INVALIDATE,
                company.getGuid(), AccountLockCase.SUBSCRIPTION_EXPIRED, true));
        assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE.name(),
                jdbc.queryForObject("SELECT accountsubscriptionstatus FROM account WHERE guid = ?", String.class, guid));
        // no licence is registered here: taking an account back into subscription (unlock) is refused
        expect(LicenseCountMaxExceededException.class, () -> accountService.unLockAccount(Arrays.asList(guid), company.getGuid()));
        assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE.name(),
                jdbc.queryForObject("SELECT accountsubscriptionstatus FROM account WHERE guid = ?", String.class, guid));

        accountService.changeDisplayName(guid, "New Name");
        assertEquals("New Name", accountService.getAccountInfo(guid, null).getName());
        accountService.updatePassword(guid, "secret-1");
        assertTrue(accountService.verifyPassword(guid, null, "secret-1"));
        accountService.resetPassword(guid);
        // verifyPassword takes either a guid or an e-mail; after the reset neither the old
        // password nor the other tried value passes.
        assertFalse(accountService.verifyPassword(null, email, "secret-1"));
        assertFalse(accountService.verifyPassword(null, email, "changeme"));
        accountService.UpdateAccountADGuid(guid, "ad-guid-1");
        accountService.changeActiveDirectoryAccountMail(guid, "ad@example.test");
        // The account is still LOCAL here, so this change is ignored; the AD guid and AD mail
        // above are written anyway.
        accountService.UpdateAccountEmail(guid, "moved@example.test");
        // unnest on the ARRAY returns the three columns as rows in array order, so the list
        // compares them in one query.
        assertEquals(Arrays.asList("ad-guid-1", "ad@example.test", email), jdbc.queryForList(   // e-mail moves for AD accounts only
                "SELECT unnest(ARRAY[activedirectoryguid, activedirectoryaccountmail, email]) FROM account WHERE guid = ?",
                String.class, guid));
        // Once the type is AD, the same call moves the e-mail.
        jdbc.update("UPDATE account SET accounttype = 'AD' WHERE guid = ?", guid);
        accountService.UpdateAccountEmail(guid, "moved@example.test");
        assertEquals("moved@example.test", jdbc.queryForObject("SELECT email FROM account WHERE guid = ?", String.class, guid));

        // an INACTIVE account older than the company's AUTO_LOCK_UNACTIVE_DAYS gets locked
        String idle = create(null, UserStatus.INACTIVE);
        // A creation time 30 days back is past the 14-day limit set below, so the check locks this
        // INACTIVE account.
        jdbc.update("UPDATE account SET createtime = ? WHERE guid = ?", new java.sql.Timestamp(new DateTime().minusDays(30).getMillis()), idle);
        companyGlobalInfoService.createNewProperties("AUTO_LOCK_UNACTIVE", "true", company.getGuid());
        companyGlobalInfoService.createNewProperties("AUTO_LOCK_UNACTIVE_DAYS", "14", company.getGuid());
        accountService.checkUnActiveAccountExipred();
        assertEquals(AccountLockedIssue.ACCOUNT_NOT_ACTIVE_EXPIRED.name(),
                jdbc.queryForObject("SELECT lockissue FROM account WHERE guid = ?", String.class, idle));
        // A new INACTIVE account, created now and so within 14 days, keeps NO_ISSUE.
        assertEquals(AccountLockedIssue.NO_ISSUE.name(),
                jdbc.queryForObject("SELECT lockissue FROM account WHERE guid = ?", String.class, create(null, UserStatus.INACTIVE)));
    }

    // Only RuntimeException is caught, so the AssertionError from fail is not swallowed and a
    // missing exception still fails the test.
    private static void expect(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            // An exception of another type is rethrown, so the test fails on it and the original
            // error is kept.
            if (!type.isInstance(e)) throw e;
        }
    }
}
