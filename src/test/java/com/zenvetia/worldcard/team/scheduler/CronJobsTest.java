/*
 * Fires each recurring job once through the scheduler held by ScheduleManager, looking it up by
 * name in the shared group, and checks the rows or files the run changed. The contact helper
 * writes a contact through JdbcTemplate, plus one row in each table tied to it, with times set a
 * chosen number of days back. Each test seeds its own company and accounts through TestSeed. Rows
 * from other tests share the database, so every assertion filters by the GUIDs created here. Every
 * run must end without a JobExecutionException.
 */
package com.zenvetia.worldcard.team.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J17/J18: each cron job registered in SpringQuartzConfig, fired once through the database scheduler by its JobKey. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
public class CronJobsTest {

    // Every cron job is registered under this group. A JobKey must match both the name and the
    // group of the stored job, and the group is used as spelled.
    private static final String GROUP = "wct_scheculer_group";

    @Autowired
    private ScheduleManager scheduleManager;

    @Autowired
    private TestSeed seed;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private SubscriptionService subscriptionService;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Autowired
    @Qualifier("cardPathManager")
    private PathManager cardPathManager;

    // Fails the test if the job throws, or if it does not finish within the wait in JobRuns.
    private void runCronJob(String name) throws Exception {
        Scheduler scheduler = scheduleManager.getScheduler();
        assertNull(JobRuns.trigger(scheduler, new JobKey(name, GROUP)));
    }

    // Counts back from the current clock, so every age used in these tests is relative to when the
    // test runs.
    private static Timestamp daysAgo(int days) {
        return new Timestamp(DateTime.now().minusDays(days).getMillis());
    }

    // Writes a contact plus its rows in the status, simple info, full text and CRM export tables,
    // so deep deletion can be checked across all of them. createtime is always 60 days back, while
    // modifiedDaysAgo sets both modifytime and statusupdatetime.
    private String contact(Account owner, boolean deleted, int modifiedDaysAgo) {
        String guid = UUIDGenerator.getRandomUUID();
        jdbc.update("INSERT INTO contact (guid, owneraccountguid, isdeleted, company_guid, modifytime, createtime) VALUES (?, ?, ?, ?, ?, ?)",
                guid, owner.getGuid(), deleted, owner.getCompanyGuid(), daysAgo(modifiedDaysAgo), daysAgo(60));
        jdbc.update("INSERT INTO contactstatusforaccount (guid, contactguid, accountguid, statusupdatetime) VALUES (?, ?, ?, ?)",
                UUIDGenerator.getRandomUUID(), guid, owner.getGuid(), daysAgo(modifiedDaysAgo));
        jdbc.update("INSERT INTO contactsimpleinfo (guid, contactguid, company) VALUES (?, ?, ?)", UUIDGenerator.getRandomUUID(), guid, "ACME");
        jdbc.update("INSERT INTO contactfulltext (guid, contactguid, textcontent) VALUES (?, ?, ?)", UUIDGenerator.getRandomUUID(), guid, "ACME");
        jdbc.update("INSERT INTO crmexportinfo (guid, accountguid, contactguid, crmtype) VALUES (?, ?, ?, ?)",
                UUIDGenerator.getRandomUUID(), owner.getGuid(), guid, "SALESFORCE");
        return guid;
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    public void deleteContactsDeeplyRemovesContactsDeletedBeforeTheGracePeriod() throws Exception {
        Account owner = seed.account(seed.company(), UserRole.NORMAL_USER);
        // One contact was deleted 40 days ago and one 5 days ago. The live contact is 40 days old
        // but not deleted, so age alone must not remove it.
        String oldDeleted = contact(owner, true, 40);
        String recentDeleted = contact(owner, true, 5);
        String live = contact(owner, false, 40);

        runCronJob("deleteContactsDeeplyJob");

        assertEquals(0, count("SELECT count(*) FROM contact WHERE guid = ?", oldDeleted));
        // Deep deletion must also clear the rows keyed by contactguid in each dependent table. The
        // table name is the assertion message.
        for (String table : new String[]{"contactstatusforaccount", "contactsimpleinfo", "contactfulltext", "crmexportinfo"}) {
            assertEquals(table, 0, count("SELECT count(*) FROM " + table + " WHERE contactguid = ?", oldDeleted));
        }
        assertEquals(1, count("SELECT count(*) FROM contact WHERE guid = ?", recentDeleted));
        assertEquals(1, count("SELECT count(*) FROM contact WHERE guid = ?", live));
    }

    @Test
    public void cleanOutOBoundNoticesKeepsTheNewest1000PerReceiver() throws Exception {
        Account receiver = seed.account(seed.company(), UserRole.NORMAL_USER);
        Account other = seed.account(seed.company(), UserRole.NORMAL_USER);
        List<Object[]> rows = new ArrayList<>();
        // Notices start ten days back and step one minute apart, so n0 is the oldest and n1002 the
        // newest.
        DateTime start = DateTime.now().minusDays(10);
        // 1003 rows for one receiver is three over the 1000 that are kept, so exactly n0, n1 and
        // n2 should be removed.
        for (int i = 0; i < 1003; i++) {
            rows.add(new Object[]{UUIDGenerator.getRandomUUID(), receiver.getGuid(), "n" + i, new Timestamp(start.plusMinutes(i).getMillis())});
        }
        // A second receiver with one old notice shows that the cap applies per receiver, and that
        // an old notice under the cap stays.
        rows.add(new Object[]{UUIDGenerator.getRandomUUID(), other.getGuid(), "other", new Timestamp(start.getMillis())});
        jdbc.batchUpdate("INSERT INTO notice (guid, receiverguid, content, createtime) VALUES (?, ?, ?, ?)", rows);

        runCronJob("cleanOutOBoundNoticesPerUserJob");

        assertEquals(1000, count("SELECT count(*) FROM notice WHERE receiverguid = ?", receiver.getGuid()));
        assertEquals(0, count("SELECT count(*) FROM notice WHERE receiverguid = ? AND content IN ('n0', 'n1', 'n2')", receiver.getGuid()));
        assertEquals(1, count("SELECT count(*) FROM notice WHERE receiverguid = ?", other.getGuid()));
    }

    @Test
    public void deadLockCheckerResetsStuckInheritances() throws Exception {
        Company company = seed.company();
        Account noDate = seed.account(company, UserRole.NORMAL_USER);
        Account stuck = seed.account(company, UserRole.NORMAL_USER);
        Account running = seed.account(company, UserRole.NORMAL_USER);
        String sql = "UPDATE account SET inheritancestatus = 'INHERITING', inheritedaccount = ?, inheritdate = ? WHERE guid = ?";
        // Each UPDATE marks an account INHERITING toward another account. Passing null for
        // inheritdate covers the case with no date.
        jdbc.update(sql, running.getGuid(), null, noDate.getGuid());
        jdbc.update(sql, running.getGuid(), daysAgo(2), stuck.getGuid());
        jdbc.update(sql, stuck.getGuid(), new Timestamp(System.currentTimeMillis()), running.getGuid());

        runCronJob("deadLockAccountInheritorJobChecker");

        assertNull(accountDao.findOne(noDate.getGuid()).getInheritancestatus());
        Account reset = accountDao.findOne(stuck.getGuid());
        assertNull(reset.getInheritancestatus());
        assertNull(reset.getInheritDate());
        assertNull(reset.getInheritedAccount());
        // The recent inheritance keeps INHERITING, so the checker resets by age and not merely by
        // status.
        assertEquals("INHERITING", accountDao.findOne(running.getGuid()).getInheritancestatus().name());
    }

    @Test
    public void systemPerformanceMonitorStoresACpuSample() throws Exception {
        Timestamp before = new Timestamp(System.currentTimeMillis() - 1000);

        runCronJob("DailyCheckSystemPerformanceJob");

        // The sample must be recent, using a one-second slack before the run, and its usage must
        // lie within 0 to 100. The check is "at least one" because other runs may add samples too.
        assertTrue(count("SELECT count(*) FROM systemmonitor WHERE monitortime >= ? AND usage BETWEEN 0 AND 100", before) >= 1);
    }

    @Test
    public void imageJobMovesImageFilesIntoTheDatabase() throws Exception {
        Account owner = seed.account(seed.company(), UserRole.NORMAL_USER);
        String contactGuid = contact(owner, false, 1);
        String imageGuid = UUIDGenerator.getRandomUUID();
        // The image file sits under the card root at imageGuid/front.jpg, which matches the
        // relative filepath stored on the row.
        Path file = cardPathManager.getRootPath().resolve(imageGuid).resolve("front.jpg");
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[]{1, 2, 3});
        jdbc.update("INSERT INTO contactimage (guid, contactguid, imagetype, filepath, createtime) VALUES (?, ?, 'FRONT', ?, ?)",
                imageGuid, contactGuid, imageGuid + "/front.jpg", daysAgo(1));

        runCronJob("DeleteImageforPeriodJob");

        // The three bytes written to the file must end up in content_data, and the file must be
        // removed once stored.
        assertEquals(3, count("SELECT length(content_data) FROM contactimage WHERE guid = ?", imageGuid));
        assertFalse(Files.exists(file));
        // A batch that moved completely leaves the global transfer status at TRANSFER_SUCCESS.
        assertEquals("TRANSFER_SUCCESS", jdbc.queryForObject("SELECT configvalue FROM globalinfo WHERE configkey = ?", String.class, "CONTACT_IMAGE_TRANSFER_STATUS"));

        // a batch that cannot move (the card folder is gone) stays for the next run and does not hold backups off
        String stuckGuid = UUIDGenerator.getRandomUUID();
        jdbc.update("INSERT INTO contactimage (guid, contactguid, imagetype, filepath, createtime) VALUES (?, ?, 'FRONT', ?, ?)",
                stuckGuid, contactGuid, stuckGuid + "/front.jpg", daysAgo(1));
        Path cardRoot = cardPathManager.getRootPath();
        // Renaming the card root to a sibling folder makes every stored file path unresolvable for
        // this run. The finally block moves it back for other tests.
        Path away = cardRoot.resolveSibling("card-away");
        Files.move(cardRoot, away);
        try {
            runCronJob("DeleteImageforPeriodJob");
        } finally {
            Files.move(away, cardRoot);
        }
        // The row stays undeleted with no content, so a later run picks it up again, and the
        // transfer status does not change.
        assertEquals(1, count("SELECT count(*) FROM contactimage WHERE guid = ? AND content_data IS NULL AND NOT isdeleted", stuckGuid));
        assertEquals("TRANSFER_SUCCESS", jdbc.queryForObject("SELECT configvalue FROM globalinfo WHERE configkey = ?", String.class, "CONTACT_IMAGE_TRANSFER_STATUS"));
        // Removes the stuck row so it is not left pending for later runs of this job in other
        // tests.
        jdbc.update("DELETE FROM contactimage WHERE guid = ?", stuckGuid);
    }

    @Test
    public void licenceAndSubscriptionChecksRefuseWithoutUnlockingAnything() throws Exception {
        // The buyout company's registry check time is set two days back. The subscription company
        // gets a service ID and has one account already locked.
        Company buyout = seed.company();
        subscriptionService.setLicenseMode(buyout.getGuid(), LicenseMode.BUYOUT);
        GlobalUtils.setProperty(companyGlobalInfoService, "REGISTRY_CHECK_TIME", DateTime.now().minusDays(2).toString(), buyout.getGuid());
        Account buyoutAccount = seed.account(buyout, UserRole.ADMIN);

        Company subscribed = seed.company();
        subscriptionService.setLicenseMode(subscribed.getGuid(), LicenseMode.SUBSCRIPTION);
        subscriptionService.SetServiceID("SERVICE-" + subscribed.getGuid(), subscribed.getGuid());
        Account subscribedAccount = seed.account(subscribed, UserRole.ADMIN);
        Account lockedAccount = seed.account(subscribed, UserRole.NORMAL_USER);
        lockedAccount.setAccountSubscriptionStatus(AccountSubscriptionStatus.TEMPLATE_INVALIDATE);
        accountDao.save(lockedAccount);

        // After both checks, every account, the two admins included, must read
        // TEMPLATE_INVALIDATE, and the locked account must not have been unlocked.
        runCronJob("DailyCheckRegisterJob");
        runCronJob("DailyCheckSubscriptionnJob");

        for (Account account : new Account[]{buyoutAccount, subscribedAccount, lockedAccount}) {
            assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE, accountDao.findOne(account.getGuid()).getAccountSubscriptionStatus());
        }
    }
}
