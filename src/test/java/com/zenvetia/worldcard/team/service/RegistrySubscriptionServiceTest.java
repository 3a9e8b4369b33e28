package com.zenvetia.worldcard.team.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.junit4.SpringRunner;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.HardwareIdUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.RegistryDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ServerStatus;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Registry;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.exception.IncorrectRegistrationInformationException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.service.impl.DatabaseSystemSettingService;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * Licence and subscription readers on stored data, and the calls that ask the licence/subscription servers: those
 * go to the refusing stand-in (stubs/java/LicenceServerStandIn, on the port surscrpitionurl.json names) and leave
 * no passing licence behind.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class},
        properties = "registration.url=http://127.0.0.1:28090/Register/PPRManage.dll")
public class RegistrySubscriptionServiceTest {

    @Autowired private RegistryService registryService;
    @Autowired private SubscriptionService subscriptionService;
    @Autowired private DatabaseSystemSettingService settingService;
    @Autowired private CompanyGlobalInfoService companyGlobalInfoService;
    @Autowired private RegistryDao registryDao;
    @Autowired private TestSeed seed;
    @Autowired private JdbcTemplate jdbc;
    @Autowired private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    private Company company;
    private Account admin;

    // Shared by all tests of this class; started once before them and stopped once after them.
    private static com.sun.net.httpserver.HttpServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Reached by reflection because the class sits in the default package, which code in a
        // named package cannot import.
        Method start = Class.forName("LicenceServerStandIn").getDeclaredMethod("start", int.class);
        start.setAccessible(true);
        // The same port that registration.url names in the test properties.
        standIn = (com.sun.net.httpserver.HttpServer) start.invoke(null, 28090);
        Field log = Class.forName("LicenceServerStandIn").getDeclaredField("RECEIVED");
        log.setAccessible(true);
        ((java.util.List<?>) log.get(null)).clear();   // earlier test classes in this JVM asked it too
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop(0);   // later tests in this JVM find the port as they expect it
    }

    @Before
    public void setUp() {
        company = seed.company();
        // ADMIN is needed for getLicenseCount(true); a NORMAL_USER is refused with
        // PermissionDeniedException.
        admin = seed.account(company, UserRole.ADMIN);
        // Service calls that read the current user see the admin from here on.
        login(admin);
    }

    @After
    public void tearDown() {
        // Removes the authentication so it does not carry over to later tests run on the same
        // thread.
        SecurityContextHolder.clearContext();
    }

    private void login(Account account) {
        // The DTO becomes the principal; the three-argument token constructor marks it
        // authenticated even with no authorities.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                accountInfoDtoMapper.transformToDto(account), null, Collections.emptyList()));
    }

    private void storeSubscription(String type, DateTime start, DateTime end, int accounts) {
        // One subscription entry whose range ends are the DateTime toString values, with the
        // account number both at the top level and in the entry; for example, 5 gives
        // "accountNum":5 in both places.
        String json = "{\"subscriberCreateType\":\"SUBSCRIPTION_BY_SERIAL\",\"accountNum\":" + accounts
                + ",\"subscriptionInfos\":[{\"timeRangeStart\":\"" + start + "\",\"timeRangeEnd\":\"" + end
                + "\",\"subscriptionType\":\"" + type + "\",\"accountNum\":" + accounts + "}]}";
        // Stored as Base64 of the UTF-8 JSON under SUBSCRIBE_INFO for this company, replacing any
        // earlier value.
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_INFO",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), company.getGuid());
    }

    @Test
    public void licenceReadersOnStoredRegistry() {
        String c = company.getGuid();
        // With no registry row yet, nothing is licensed and the status is NEED_REINITIAL.
        assertEquals(0, registryService.getLicenseCount(true));
        assertEquals(0, registryService.getRegistryInfo(false).size());
        assertEquals(ServerRegisterStatus.NEED_REINITIAL, registryService.GetRegisterStatus(c));

        Registry stored = new Registry();
        stored.setGuid(UUIDGenerator.getRandomUUID());
        stored.setEmail("owner@example.test");
        stored.setAttributeKey("SN-STORED");
        stored.setAttributeValue("not-a-licence");
        stored.setUpdateTime(new DateTime());
        // The hardware id comes from HardwareIdUtil for the server type the service reports.
        stored.setReghwid(HardwareIdUtil.getEthernetInterfaceMac(registryService.GetServerType()));
        registryDao.save(stored);
        // Registration info takes the company name from the company, not from the registry row.
        assertEquals(company.getName(), registryService.getSystemRegInfo(c).getCompanyName());
        // stored data that is no readable licence counts nothing
        assertEquals(0, registryService.getLicenseCount(false));
        assertEquals(0, registryService.getRegistryInfoinNormalCount());
        assertEquals(ServerRegisterStatus.NEED_REINITIAL, registryService.GetRegisterStatus(c));
        assertEquals(0, settingService.getLicenseCount(c, false));

        login(seed.account(company, UserRole.NORMAL_USER));
        // The same reader that the admin may call is refused for a normal user.
        expect(PermissionDeniedException.class, () -> registryService.getLicenseCount(true));
        login(admin);

        // the licence server refuses: nothing new is stored and the count stays 0
        long asked = count(LICENCE_REQUEST);
        expect(IncorrectRegistrationInformationException.class,
                () -> registryService.RegisterwithoutTrial("owner@example.test", "sn-new", "Co", "1", true, "TW"));
        // Registering sent exactly one request.
        assertEquals(asked + 1, count(LICENCE_REQUEST));
        // Only the row stored above remains; the refusal stored nothing new.
        assertEquals(1L, registryDao.count());
        // a query of the stored licence is asked of the server, and its refusal changes nothing
        registryService.Query("SN-STORED", "owner@example.test", "", "", false);
        // The query sent one more request and left the stored value as it was.
        assertEquals(asked + 2, count(LICENCE_REQUEST));
        assertEquals("not-a-licence", registryDao.findOne(stored.getGuid()).getAttributeValue());
        assertEquals(0, registryService.getLicenseCount(false));
        registryService.clearRegistry();
        // clearRegistry removes every registry row.
        assertEquals(0L, registryDao.count());
    }

    @Test
    public void subscriptionReadersOnStoredInfo() {
        String c = company.getGuid();
        // With nothing stored: mode NONE, status LOCK, an account limit of 0, and a read-only
        // server.
        assertEquals(LicenseMode.NONE, subscriptionService.getLicenseMode(c));
        assertEquals(SubscriptionStatus.LOCK, subscriptionService.getSubScriptionStatus(c));
        assertEquals(0, subscriptionService.getAccountLimit(c));
        ServerStatus none = subscriptionService.getServerStatus(admin.getGuid());
        assertEquals(SubscriptionStatus.LOCK, none.getSubscriptionStatus());
        assertTrue(none.getIsReadOnly());

        subscriptionService.setLicenseMode(c, LicenseMode.SUBSCRIPTION);
        // Ends in ten days, which is within two weeks, so the status is SUBSCRIPTION_LEFT_2_WEEK.
        storeSubscription("SUBSCRIPTION", new DateTime().minusMonths(1), new DateTime().plusDays(10), 5);
        assertEquals(LicenseMode.SUBSCRIPTION, subscriptionService.getLicenseMode(c));
        assertEquals(SubscriptionStatus.SUBSCRIPTION_LEFT_2_WEEK, subscriptionService.getSubScriptionStatus(c));
        assertEquals(5, subscriptionService.getAccountLimit(c));
        // The settings service reports the same 5 accounts as the subscription's limit.
        assertEquals(5, settingService.getLicenseCount(c, false));
        assertFalse(subscriptionService.getServerStatus(admin.getGuid()).getIsReadOnly());

        // A trial that ended a month ago gives OUT_OF_TRIAL and a limit of 0.
        storeSubscription("TRIAL", new DateTime().minusMonths(2), new DateTime().minusMonths(1), 5);
        assertEquals(SubscriptionStatus.OUT_OF_TRIAL, subscriptionService.getSubScriptionStatus(c));
        assertEquals(0, subscriptionService.getAccountLimit(c));
        // A subscription that ended seven months ago gives LOCK.
        storeSubscription("SUBSCRIPTION", new DateTime().minusYears(2), new DateTime().minusMonths(7), 5);
        assertEquals(SubscriptionStatus.LOCK, subscriptionService.getSubScriptionStatus(c));
        // The same expired range typed BUYOUT still gives BUYOUT.
        storeSubscription("BUYOUT", new DateTime().minusYears(2), new DateTime().minusMonths(7), 5);
        assertEquals(SubscriptionStatus.BUYOUT, subscriptionService.getSubScriptionStatus(c));
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", "LOCKED", c);   // a stored lock wins
        assertEquals(SubscriptionStatus.LOCK, subscriptionService.getSubScriptionStatus(c));
        assertTrue(subscriptionService.getServerStatus(admin.getGuid()).getIsReadOnly());

        subscriptionService.MakeDataBaseSign(c);
        String sign = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_DATABASE_SIGN", c);
        // Only the admin seeded in setUp exists in this company, so the sign counts one active
        // account.
        assertTrue(sign, sign.contains("\"activedAccountNum\": 1"));
    }

    @Test
    public void subscriptionServerCallsEndInRefusal() {
        String c = company.getGuid();
        // The service id set here must still be there after the refused redeem.
        subscriptionService.SetServiceID("service-1", c);
        subscriptionService.MakeDataBaseSign(c);
        expect(PermissionDeniedException.class, () -> subscriptionService.getSubscriptionURL(admin.getGuid(), c));
        // The URL request is denied after a POST to the token path.
        assertTrue(received().contains("POST /PRS/api/sub/token"));
        // signing in is refused: no sign ID is stored, so the check signs in again and never gets to /check
        long signIns = count(SIGN_IN_REQUEST);
        subscriptionService.SignDBSign(c);
        assertEquals(signIns + 1, count(SIGN_IN_REQUEST));
        // After the refused sign-in, the stored sign ID stays empty.
        assertEquals("", GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_TEMPLATE_SIGNID", c));
        subscriptionService.CheckDBSign(c);
        assertEquals(signIns + 2, count(SIGN_IN_REQUEST));
        // No check request was ever sent.
        assertEquals(0, count("POST /PRS/api/sub/check"));
        assertEquals("", GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_RESOULT", c));
        // A refused redeem throws, and the status and limit that follow stay at LOCK and 0.
        expect(IncorrectRegistrationInformationException.class, () -> subscriptionService.CommitByRedeem("SERIAL-1", c));
        assertEquals("service-1", GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_SERVICEID", c));
        assertEquals(SubscriptionStatus.LOCK, subscriptionService.getSubScriptionStatus(c));
        assertEquals(0, subscriptionService.getAccountLimit(c));
    }

    /** What the stand-in was asked so far ("METHOD path"). */
    @SuppressWarnings("unchecked")
    private static java.util.List<String> received() {
        // Read by reflection for the same reason as in startStandIn.
        try {
            java.lang.reflect.Field f = Class.forName("LicenceServerStandIn").getDeclaredField("RECEIVED");
            f.setAccessible(true);
            // Copies the list, so callers get a snapshot that later requests do not change.
            return new java.util.ArrayList<>((java.util.List<String>) f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String LICENCE_REQUEST = "POST /Register/PPRManage.dll";
    private static final String SIGN_IN_REQUEST = "POST /PRS/api/sub/sign_in";

    private static long count(String request) {
        // Counts exact matches only, so requests with other paths or methods are ignored.
        return received().stream().filter(r -> r.equals(request)).count();
    }

    // Only RuntimeException is caught: the AssertionError thrown by fail when nothing is thrown
    // still fails the test, and an exception of another type is rethrown.
    private static void expect(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            if (!type.isInstance(e)) throw e;
        }
    }
}
