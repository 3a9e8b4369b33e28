/*
 * Starts one-off jobs through ScheduleManager.startScheduleOnce, each with a fresh job name and a
 * JobDataMap of parameters, and waits for each run through JobRuns. The mail test runs a GreenMail
 * SMTP server on a free local port and points the company's SMTP setting at it. The subscription
 * test puts a company in subscription mode with a service ID, then checks that no account is
 * unlocked and no subscription info is stored.
 */
package com.zenvetia.worldcard.team.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobDataMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.EmailType;
import com.zenvetia.worldcard.team.enums.LanguageCode;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.scheduler.job.CheckSubscriptionValidateJob;
import com.zenvetia.worldcard.team.scheduler.job.SendMailJob;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J16: one-off jobs started through ScheduleManager.startScheduleOnce, as SystemController and SubscriptionServiceImpl start them. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
public class OneOffJobsTest {

    @Autowired
    private ScheduleManager scheduleManager;

    @Autowired
    private TestSeed seed;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Autowired
    private SubscriptionService subscriptionService;

    // The listener is registered on the job key before startScheduleOnce runs, so even a run that
    // ends at once is seen; the test fails if the job throws.
    private void runOnce(JobIdentify jobIdentify, JobDataMap dataMap) throws Exception {
        assertNull(JobRuns.run(scheduleManager.getScheduler(), jobIdentify.getJobKey(),
                () -> scheduleManager.startScheduleOnce(jobIdentify, null, dataMap)));
    }

    @Test
    public void sendMailJobDeliversTheWelcomeMailThroughTheCompanySmtpSetting() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port. The socket is closed right away so that
        // GreenMail can take the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            Company company = seed.company();
            // The SMTP setting is stored as a JSON string in the company's global info. It points
            // at the GreenMail port with auth and STARTTLS off, which matches the plain SMTP
            // server setup.
            GlobalUtils.setProperty(companyGlobalInfoService, "SMTP_MAIL_SETTING",
                    "{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"userName\":\"wct\",\"passWord\":\"\",\"smtpAuth\":false,\"smtpstarttls\":false}",
                    company.getGuid());
            // These are the entries the mail job reads: recipient, user name, language, company,
            // activation URL and mail type. The URL is left empty here.
            JobDataMap dataMap = new JobDataMap();
            dataMap.put("SEND_EMAIL", "admin@example.test");
            dataMap.put("SEND_USERNAME", "Alice Admin");
            dataMap.put("SEND_LANGUAGECODE", LanguageCode.en.toString());
            dataMap.put("SEND_COMPANYGUID", company.getGuid());
            dataMap.put("ACTIVE_URL", "");
            dataMap.put("EMAIL_TYPE", EmailType.SYSTEI_INITIAL.toString());

            // A random suffix gives the run its own job name, so it cannot clash with a stored job
            // of the same name.
            runOnce(new JobIdentify("SEND_MAIL_TO_REGISTER" + UUIDGenerator.getRandomUUID(), SendMailJob.class), dataMap);

            MimeMessage[] received = greenMail.getReceivedMessages();
            // Expects exactly one mail, to the given recipient, with the English subject for the
            // initial-system mail type and the user name in its body.
            assertEquals(1, received.length);
            assertEquals("admin@example.test", received[0].getAllRecipients()[0].toString());
            assertEquals("WorldCard Team system initialized", received[0].getSubject());
            assertTrue(GreenMailUtil.getBody(received[0]).contains("Alice Admin"));
        } finally {
            // GreenMail is stopped in finally, so the port is freed even when an assertion fails.
            greenMail.stop();
        }
    }

    @Test
    public void checkSubscriptionValidateJobWithoutAnAnsweringServerUnlocksNothing() throws Exception {
        Company company = seed.company();
        // Subscription mode plus a service ID give the job a subscription to check for this
        // company.
        subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
        subscriptionService.SetServiceID("SERVICE-" + company.getGuid(), company.getGuid());
        Account active = seed.account(company, UserRole.ADMIN);
        Account locked = seed.account(company, UserRole.NORMAL_USER);
        locked.setAccountSubscriptionStatus(AccountSubscriptionStatus.TEMPLATE_INVALIDATE);
        accountDao.save(locked);
        JobDataMap dataMap = new JobDataMap();
        dataMap.put(CheckSubscriptionValidateJob.COMPANY_GUID_PARAM_NAME, company.getGuid());

        runOnce(new JobIdentify("CHECK_SUBSCRIPTION_VALIDATE_JOG" + UUIDGenerator.getRandomUUID(), CheckSubscriptionValidateJob.class), dataMap);

        // Both accounts must end in TEMPLATE_INVALIDATE and SUBSCRIBE_INFO must stay null or
        // empty, so a check that gets no answer neither activates accounts nor stores subscription
        // info.
        assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE, accountDao.findOne(active.getGuid()).getAccountSubscriptionStatus());
        assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE, accountDao.findOne(locked.getGuid()).getAccountSubscriptionStatus());
        assertTrue(StringUtil.IsStringNullorEmpty(GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_INFO", company.getGuid())));
    }
}
