/*
 * Runs the ApplyAccount endpoint end to end against real servers: a local HTTPS gateway started by
 * reflection, a GreenMail SMTP server, and a PostgreSQL database that is dropped and recreated
 * before the Spring context connects to it. Before each test the single company is seeded if
 * absent, and its company-level properties are pointed at the actual ports of the gateway and
 * GreenMail. A test that redirects either one to a closed port therefore does not leak into the
 * next. Each test posts an application and checks which refusal status comes back.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.scheduler.job.OutsideServerJobsTest;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * J7: ApplyAccount with TSMCCust=true against the HR gateway stand-in (stubs/java) and GreenMail as the company's
 * SMTP server. ApplyAccount serves a single-company server only, so this class runs on a database of its own.
 * This server holds no licence (the licence server stand-in refuses), so an e-mail the gateway knows ends in 426
 * after the gateway, password and SMTP checks; the account creation and verification mail behind it are not reached.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = {"TSMCCust=true",
        "spring.datasource.url=jdbc:postgresql://localhost:5432/" + ApplyAccountHttpTest.DATABASE,
        "dataSource.nas.databaseName=" + ApplyAccountHttpTest.DATABASE})
@DirtiesContext
public class ApplyAccountHttpTest {

    // Must be a compile-time constant because it is spliced into the @TestPropertySource strings,
    // which point both the datasource URL and the nas database name at the database created below.
    static final String DATABASE = "wc_apply_account_test";
    // The only e-mail handed to the gateway when it starts, so it is the address the gateway
    // accepts; any other address, such as the stranger's, is refused with 401.
    static final String EMPLOYEE = "employee@partner.test";

    private static HttpServer gateway;
    private static GreenMail greenMail;
    private static int smtpPort;

    @Autowired private TestRestTemplate rest;
    @Autowired private TestSeed seed;
    @Autowired private CompanyDao companyDao;
    @Autowired private AccountDao accountDao;
    @Autowired private CompanyGlobalInfoService companyGlobalInfoService;

    // Static because JUnit builds a new instance for every test while the database keeps the row;
    // the first test's seeding sets it and later tests reuse it.
    private static Company company;

    @BeforeClass
    public static void startServersAndCreateDatabase() throws Exception {
        // Runs before SpringRunner builds the context while preparing the first test instance, so
        // the datasource connects to a fresh, empty database.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "worldcard", "worldcard");
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
            statement.executeUpdate("CREATE DATABASE " + DATABASE);
        }
        // The stand-in lives in the default package (stubs/java), so it is reached by name.
        gateway = (HttpServer) Class.forName("HrGatewayStandIn").getMethod("start", int.class, String[].class)
                .invoke(null, 0, new String[] {EMPLOYEE});
        OutsideServerJobsTest.trustHrGatewayStandIn();
        // Borrows a free port from the OS and closes the socket at once, because GreenMail needs a
        // concrete port and the same number has to be written into SMTP_MAIL_SETTING.
        try (ServerSocket socket = new ServerSocket(0)) {
            smtpPort = socket.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
    }

    @AfterClass
    public static void stopServers() {
        greenMail.stop();
        gateway.stop(0);
    }

    @Before
    public void seedTheOneCompany() {
        // The class starts with an empty database, so only the first test seeds a company. A
        // second company added by a test is deleted before that test ends, which keeps this check
        // meaningful.
        if (companyDao.count() == 0) {
            company = seed.company();
        }
        // The gateway was started on port 0, so its real port is read back from its bound address.
        setGatewayPort(gateway.getAddress().getPort());
        setSmtpPort(smtpPort);
    }

    private void setGatewayPort(int port) {
        GlobalUtils.setProperty(companyGlobalInfoService, "TSMC_IS_VALIDATE_WCT_ACCOUNT_URL",
                "https://localhost:" + port + "/HREMERGENCY/rest/isValidWCTAcct", company.getGuid());
    }

    private void setSmtpPort(int port) {
        GlobalUtils.setProperty(companyGlobalInfoService, "SMTP_MAIL_SETTING",
                "{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"userName\":\"wct\",\"passWord\":\"\",\"smtpAuth\":false,\"smtpstarttls\":false}",
                company.getGuid());
    }

    private ResponseEntity<JsonNode> apply(String email, String password) {
        Map<String, String> apply = new HashMap<>();
        apply.put("email", email);
        apply.put("password", password);
        apply.put("name", "Applicant");
        return rest.postForEntity("/system/ApplyAccount?languageCode=en", apply, JsonNode.class);
    }

    @Test
    public void employeeKnownToGatewayIsRefusedForWantOfLicence() {
        ResponseEntity<JsonNode> response = apply(EMPLOYEE, "Pass1234");

        assertEquals(426, response.getStatusCodeValue());
        assertEquals("License count is 0 or max count of account exceeded.", response.getBody().get("message").asText());
        assertEquals(0, accountDao.count());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void refusalsBeforeTheLicenceCheck() throws Exception {
        // Each request gets one step further through the checks: an address the gateway doesn't
        // know gives 401, and a known address with a short password gives 462.
        assertEquals(401, apply("stranger@partner.test", "Pass1234").getStatusCodeValue());
        assertEquals(462, apply(EMPLOYEE, "short").getStatusCodeValue());

        int closedPort;
        // Nothing listens on this port once the socket closes, so connections to it are refused.
        // It serves first as the gateway port and later as the SMTP port.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setGatewayPort(closedPort);
        assertEquals(404, apply(EMPLOYEE, "Pass1234").getStatusCodeValue());
        setGatewayPort(gateway.getAddress().getPort());
        // a gateway whose certificate this JVM does not trust is not talked to
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The factory saved just before is restored in finally, because the default factory is
        // JVM-wide and later requests to the gateway rely on it.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        try {
            assertEquals(404, apply(EMPLOYEE, "Pass1234").getStatusCodeValue());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
        // With the gateway and password accepted, an unreachable SMTP server gives 436. The SMTP
        // port is not restored here because the next @Before resets it.
        setSmtpPort(closedPort);
        assertEquals(436, apply(EMPLOYEE, "Pass1234").getStatusCodeValue());

        // A second company makes the server multi-company. The 403 arrives even though SMTP still
        // points at the closed port, so this refusal takes precedence over the SMTP check.
        Company second = seed.company();
        try {
            ResponseEntity<JsonNode> response = apply(EMPLOYEE, "Pass1234");
            assertEquals(403, response.getStatusCodeValue());
            assertEquals("func not multiCompany", response.getBody().get("message").asText());
        } finally {
            companyDao.delete(second.getGuid());
        }
    }
}
