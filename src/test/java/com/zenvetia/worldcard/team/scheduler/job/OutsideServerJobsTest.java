/*
 * Runs the jobs and services that call outside servers against small HTTP servers started in this
 * JVM, then checks what those servers hold afterwards. The nested initializer starts each server
 * on a free port before the Spring context is built, records the URLs in static fields and writes
 * them into the context's properties, so the beans are created already pointing at them. Each test
 * pauses the scheduler's triggers, creates a fresh account and signs it in, builds a job through
 * the bean factory, runs it once directly, and reads the result back over HTTP or from the
 * database.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import com.zenvetia.worldcard.team.support.TestSeed;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactCreationVo;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.util.EnvironmentTestUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * J19: the jobs that talk to outside servers, each against its stand-in from stubs/java, which
 * this test starts on free ports and points the server's settings at.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
@ContextConfiguration(initializers = OutsideServerJobsTest.StandIns.class)
public class OutsideServerJobsTest {

    // Static because the initializer fills them before any test instance exists and the tests read
    // them later; a cached context keeps the values of the run that first built it.
    static String searchIndexUrl;
    static String graphUrl;
    static String hrGatewayUrl;
    static String crmUrl;
    // Both values are handed to the CRM and HR servers at start-up as the only account and e-mail
    // they accept, and the tests reuse them in their expectations.
    static final String CRM_USER = "005crmuser";
    static final String HR_VALID_EMAIL = "still.employed@partner.test";

    // Runs once per context build, before any bean reads a property, which is why the URLs can go
    // straight into the environment here.
    public static class StandIns implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        @Override
        public void initialize(ConfigurableApplicationContext context) {
            // Port argument 0 lets the operating system choose a free port; the real port is read
            // back from the started server, so parallel or repeated runs do not collide.
            searchIndexUrl = "http://localhost:" + startStandIn("SearchIndexStandIn", 0);
            graphUrl = "http://localhost:" + startStandIn("Office365StandIn", 0) + "/beta/me";
            // The HR gateway is the only server reached over HTTPS, and its URL carries the path
            // prefix the service adds its own endpoint name to.
            hrGatewayUrl = "https://localhost:" + startStandIn("HrGatewayStandIn", 0, new String[] {HR_VALID_EMAIL}) + "/HREMERGENCY/rest";
            // Has to run after the HR server is started; it replaces the default socket factory
            // for every HttpsURLConnection in the JVM, not only this test's.
            trustHrGatewayStandIn();
            crmUrl = "http://localhost:" + startStandIn("CrmStandIn", 0, new String[] {CRM_USER});
            // The search, Graph and CRM URLs become properties here, while the HR URL is stored
            // later as a company setting in the HR test.
            EnvironmentTestUtils.addEnvironment(context, "elasticsearch.url=" + searchIndexUrl, "office365.graph.url=" + graphUrl,
                    "TSMCCust=true", "crm.url=" + crmUrl);
        }
    }

    /** The stand-ins live in the default package (stubs/java), so they are reached by name. */
    static int startStandIn(String name, Object... args) {
        // Calls the first public method named start as a static method, passing the port and any
        // extra arguments; it must return a com.sun.net.httpserver.HttpServer or the cast fails.
        try {
            for (java.lang.reflect.Method m : Class.forName(name).getMethods()) {
                if (m.getName().equals("start")) {
                    return ((com.sun.net.httpserver.HttpServer) m.invoke(null, args)).getAddress().getPort();
                }
            }
            // Reached when the class loads but exposes no start method; a missing class ends in
            // the catch below instead.
            throw new IllegalStateException(name + " has no start method");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server checks the HR gateway's certificate: this JVM's HTTPS connections trust the stand-in's self-signed one. */
    public static void trustHrGatewayStandIn() {
        // The factory comes from the HR server class itself through its static clientSocketFactory
        // method.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) Class.forName("HrGatewayStandIn").getMethod("clientSocketFactory").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired private TestSeed seed;
    @Autowired private AccountService accountService;
    @Autowired private AccountDao accountDao;
    @Autowired private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;
    @Autowired private ContactPrivateService contactPrivateService;
    @Autowired private ElasticSearchService elasticSearchService;
    @Autowired private JdbcTemplate jdbc;
    @Autowired private CompanyGlobalInfoService companyGlobalInfoService;
    // The database-backed scheduler whose triggers setUp pauses and tearDown resumes.
    @Autowired @Qualifier("databaseScheduleManager") private ScheduleManager scheduleManager;
    /** Jobs are built the way the scheduler's job factory builds them. */
    @Autowired private AutowireCapableBeanFactory beanFactory;

    /** PATCH needs a request factory other than the JDK one. */
    private final RestTemplate http = new RestTemplate(new OkHttp3ClientHttpRequestFactory());
    // A new company and account are made for each test in setUp, so the tests share no rows
    // through them.
    private Company company;
    private Account account;

    /**
     * The sync queues are static, shared by every cached test context; the triggers (kept in the
     * database job store) are paused so that no scheduled run takes this test's account first.
     */
    @Before
    public void setUp() throws Exception {
        // Pausing comes first, before the account exists, so no trigger can fire for it while the
        // test is setting up.
        scheduleManager.getScheduler().pauseAll();
        company = seed.company();
        AccountCreationVo vo = new AccountCreationVo();
        // The hex form of System.nanoTime keeps each run's address unique, so accounts never clash
        // on e-mail.
        vo.setEmail(Long.toHexString(System.nanoTime()) + "@example.test");
        vo.setName("User " + vo.getEmail().substring(0, 6));
        vo.setRole(UserRole.NORMAL_USER);
        vo.setStatus(UserStatus.ACTIVE);
        vo.setBoss("");
        // createAccount returns the new guid, which is loaded back as an entity for the security
        // principal and for later guid lookups.
        account = accountDao.findOne(accountService.createAccount(vo, company.getGuid(), false));
        // Services read the acting user from the security context, so the new account is signed in
        // as principal with no credentials and no authorities.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(accountInfoDtoMapper.transformToDto(account), null, Collections.emptyList()));
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the shared scheduler never stays paused for the next
        // test class.
        scheduleManager.getScheduler().resumeAll();
        SecurityContextHolder.clearContext();
    }

    private String createContact(String firstName) {
        ContactCreationVo vo = new ContactCreationVo();
        vo.setClientCreatedTime(new DateTime());
        vo.setCreatorAccountGuid(account.getGuid());
        ContactnameInfo name = new ContactnameInfo();
        name.setFirstName(firstName);
        vo.setNames(Arrays.asList(name));
        // Returns the new contact's guid, which the helpers below use as the search document id
        // and as the key for database lookups.
        return contactPrivateService.createContact(vo, null, null, null, company.getGuid());
    }

    private boolean indexed(String contactGuid) {
        try {
            // Boolean.TRUE.equals treats a missing or null found flag as not indexed.
            return Boolean.TRUE.equals(http.getForObject(searchIndexUrl + "/wct_contact/_doc/" + contactGuid, Map.class).get("found"));
        } catch (HttpClientErrorException e) {
            // A 404 for an unknown document raises HttpClientErrorException, which here means the
            // contact is not indexed.
            return false;
        }
    }

    @Test
    public void indexJobsFillTheIndexDropDeletedContactsAndRebuild() throws Exception {
        List<String> contacts = Arrays.asList(createContact("Ann"), createContact("Bob"), createContact("Cy"));
        // createBean autowires the job the way the scheduler's factory does; executeInternal
        // receives null, so the job must not rely on a job context.
        CheckContactToBeIndexedJob checkJob = beanFactory.createBean(CheckContactToBeIndexedJob.class);
        checkJob.executeInternal(null);
        assertTrue(contacts.stream().allMatch(this::indexed));

        String deleted = contacts.get(0);
        // Setting modifytimeforsearch to now marks the row as changed since the previous run, so
        // the next check picks up the deletion.
        jdbc.update("UPDATE contact SET isdeleted = true, modifytimeforsearch = ? WHERE guid = ?", System.currentTimeMillis(), deleted);
        // Keeps the next run from starting within the same millisecond as the recorded change
        // time.
        Thread.sleep(5);
        checkJob.executeInternal(null);
        assertTrue(!indexed(deleted) && indexed(contacts.get(1)));

        // the rebuild drops what no longer belongs (a stray document) and indexes every live contact again
        elasticSearchService.indexContacts(contactPrivateService.getContactForEsByContactGuids(Collections.singletonList(deleted)));
        assertTrue(indexed(deleted));
        beanFactory.createBean(RebuildElasticsearchIndexJob.class).executeInternal(null);
        assertTrue(!indexed(deleted) && indexed(contacts.get(1)) && indexed(contacts.get(2)));
    }

    /** The account's mailbox on the Graph stand-in: given name by record id. */
    private Map<String, Object> mailbox(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + token);
        // $top=100 caps one page at 100 records, well above the two or three contacts these tests
        // create.
        List<Map<String, Object>> value = (List<Map<String, Object>>) http.exchange(graphUrl + "/contacts?$top=100",
                HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody().get("value");
        // Collectors.toMap throws on a duplicate id or a null given name, so every record must
        // carry a unique id and a given name.
        return value.stream().collect(Collectors.toMap(c -> (String) c.get("id"), c -> c.get("givenName")));
    }

    private String serverId(String contactGuid) {
        // queryForObject throws if the account has no status row for the contact and returns null
        // if the column is empty.
        return jdbc.queryForObject("SELECT contactserverid FROM contactstatusforaccount WHERE accountguid = ? AND contactguid = ?",
                String.class, account.getGuid(), contactGuid);
    }

    private void syncContactServer() throws Exception {
        // The queue is a static set shared by every context; the job only takes accounts placed on
        // it, so the account is added first.
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.add(account.getGuid());
        beanFactory.createBean(SyncContactsOfAccountsWithContactServerJob.class).executeInternal(null);
    }

    @Test
    public void contactServerSyncMirrorsTheAccountsContactsIntoItsMailbox() throws Exception {
        String ann = createContact("Ann");
        String bob = createContact("Bob");
        // A random token gives each run its own mailbox, because the Graph server keys mailboxes
        // by the bearer token, as mailbox() shows.
        String token = "token-" + UUIDGenerator.getRandomUUID();
        // Only one setting row is needed: the supported server type and the token.
        jdbc.update("INSERT INTO accountcontactserversetting (guid, accountguid, supportcontactserver, accesstoken) VALUES (?, ?, 'OFFICE365', ?)",
                UUIDGenerator.getRandomUUID(), account.getGuid(), token);

        syncContactServer();
        Map<String, Object> mailbox = mailbox(token);
        assertEquals(2, mailbox.size());
        // The server id stored for each contact is the record id in the mailbox, so each name is
        // looked up by that id.
        assertEquals("Ann", mailbox.get(serverId(ann)));
        assertEquals("Bob", mailbox.get(serverId(bob)));

        // edited and deleted in the mailbox: the delta brings both back to the account's version
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + token);
        headers.set("Content-Type", "application/json");
        // The edit changes the record in place, so after the next sync Ann is expected back under
        // the same id.
        http.exchange(graphUrl + "/contacts/" + serverId(ann), HttpMethod.PATCH, new HttpEntity<>("{\"givenName\":\"Edited\"}", headers), String.class);
        String bobRecord = serverId(bob);
        http.exchange(graphUrl + "/contacts/" + bobRecord, HttpMethod.DELETE, new HttpEntity<>(headers), String.class);
        syncContactServer();
        mailbox = mailbox(token);
        assertEquals(2, mailbox.size());
        assertEquals("Ann", mailbox.get(serverId(ann)));
        // A record deleted in the mailbox comes back under a new id, and the stored server id
        // follows it.
        assertFalse(bobRecord.equals(serverId(bob)));
        assertEquals("Bob", mailbox.get(serverId(bob)));

        // removed from the account: deleted from the mailbox
        jdbc.update("UPDATE contactstatusforaccount SET isdeletedfromaccount = true, modifytimeforcontactserversync = ? WHERE accountguid = ? AND contactguid = ?",
                new Timestamp(System.currentTimeMillis() + 1000), account.getGuid(), ann);
        syncContactServer();
        mailbox = mailbox(token);
        // Only Bob's record remains, so the deletion removed exactly the contact taken off the
        // account.
        assertEquals(Collections.singleton(serverId(bob)), mailbox.keySet());
        assertNotNull(serverId(bob));
    }

    /**
     * A partner (TSMC) server holds a single company, so the other companies of the test database are
     * removed inside this test's transaction, which is rolled back.
     */
    @Test
    @Transactional
    public void hrGatewaySyncStopsAccountsTheGatewayNoLongerLists() {
        // The transaction's rollback puts the deleted companies back after the test, and the
        // service calls share that transaction.
        jdbc.update("DELETE FROM company WHERE guid <> ?", company.getGuid());
        // The gateway URL is a company setting read when the sync runs, not a context property.
        companyGlobalInfoService.createNewProperties("TSMC_GET_VALID_WCT_ACCOUNT_URL", hrGatewayUrl + "/getValidWCTAcct", company.getGuid());
        Account employed = seed.account(company, UserRole.NORMAL_USER);
        // The upper-case address differs from the gateway's list only in case, so the expected
        // IN_SUBSCRIPTION result also covers matching that ignores case.
        employed.setEmail(HR_VALID_EMAIL.toUpperCase());
        Account left = seed.account(company, UserRole.NORMAL_USER);

        // Both accounts are checked against the gateway in one call: listed ones stay in
        // subscription and unlisted ones become TEMPLATE_INVALIDATE.
        accountService.SyncAccountWithTSMC();
        assertEquals(AccountSubscriptionStatus.IN_SUBSCRIPTION, accountDao.findOne(employed.getGuid()).getAccountSubscriptionStatus());
        assertEquals(AccountSubscriptionStatus.TEMPLATE_INVALIDATE, accountDao.findOne(left.getGuid()).getAccountSubscriptionStatus());
    }

    private void syncCrm(String contactGuid) throws Exception {
        // The change time is set to now, later than the export time recorded an hour back, so the
        // contact counts as changed since export.
        jdbc.update("UPDATE contact SET modifytimeforcrmsync = ? WHERE guid = ?", new Timestamp(System.currentTimeMillis()), contactGuid);
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(account.getGuid());
        beanFactory.createBean(SyncContactsOfAccountsWithSalesforceJob.class).executeInternal(null);
    }

    @Test
    public void crmSyncWritesChangedExportedContactsOverTheirCrmRecords() throws Exception {
        String dee = createContact("Dee");
        // exported earlier by the client app: a lead on the CRM and the export record here
        String leadUrl = crmUrl + "/services/data/v45.0/sobjects/Lead";
        // The lead is made directly on the CRM server to stand in for an earlier export; its
        // returned id ties it to the local export record.
        String leadId = (String) http.postForObject(leadUrl, Collections.singletonMap("LastName", "Old"), Map.class).get("id");
        GlobalUtils.getCrmOperationService(CrmTargetType.SALESFORCE_LEAD)
                .setExportCrmInfo(account.getGuid(), dee, leadId, CRM_USER, new DateTime().minusHours(1));
        // The CRM account name must be one the CRM server was started with; the sync writes it to
        // the lead as OwnerId.
        jdbc.update("INSERT INTO accountcrmsetting (guid, accountguid, usercrmaccount) VALUES (?, ?, ?)",
                UUIDGenerator.getRandomUUID(), account.getGuid(), CRM_USER);

        syncCrm(dee);
        Map<String, Object> lead = http.getForObject(leadUrl + "/" + leadId, Map.class);
        assertEquals("Dee", lead.get("FirstName"));
        assertEquals(CRM_USER, lead.get("OwnerId"));

        // a CRM account the CRM does not know: the refusal is kept on the contact
        jdbc.update("UPDATE accountcrmsetting SET usercrmaccount = 'nobody' WHERE accountguid = ?", account.getGuid());
        syncCrm(dee);
        assertEquals(CrmExportFailedReason.UNKNOWN_ACCOUNT.name(), jdbc.queryForObject(
                "SELECT crmexportfailedreason FROM contactstatusforaccount WHERE accountguid = ? AND contactguid = ?",
                String.class, account.getGuid(), dee));

        // an account whose sync fails (its export names no CRM this server has) is logged; the other account still syncs
        Account broken = seed.account(company, UserRole.NORMAL_USER);
        // The second account gets its own status and export rows for the same contact; its export
        // names a CRM type that has no match, with exporttime at the epoch.
        jdbc.update("INSERT INTO contactstatusforaccount (guid, contactguid, accountguid) VALUES (?, ?, ?)", UUIDGenerator.getRandomUUID(), dee, broken.getGuid());
        jdbc.update("INSERT INTO crmexportinfo (guid, accountguid, contactguid, crmtype, exporttime) VALUES (?, ?, ?, 'NO_SUCH_CRM', ?)",
                UUIDGenerator.getRandomUUID(), broken.getGuid(), dee, new Timestamp(0));
        jdbc.update("INSERT INTO accountcrmsetting (guid, accountguid, usercrmaccount) VALUES (?, ?, ?)", UUIDGenerator.getRandomUUID(), broken.getGuid(), CRM_USER);
        // The first account's CRM user is set back to a known one, so only the second account
        // should fail in this run.
        jdbc.update("UPDATE accountcrmsetting SET usercrmaccount = ? WHERE accountguid = ?", CRM_USER, account.getGuid());
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(broken.getGuid());
        syncCrm(dee);
        // An empty queue shows the job took both accounts in one run and did not stop at the
        // failing one.
        assertTrue(ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.isEmpty());
        // A successful write clears the failure reason stored by the earlier refused run.
        assertNull(jdbc.queryForObject("SELECT crmexportfailedreason FROM contactstatusforaccount WHERE accountguid = ? AND contactguid = ?",
                String.class, account.getGuid(), dee));
    }
}
