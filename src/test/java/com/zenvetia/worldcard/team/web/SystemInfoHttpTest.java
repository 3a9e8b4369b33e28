/*
 * Exercises the /system endpoints of the running server: version and product info, health and
 * service-status probes, the DB build time, the DDNS name read from a file, the log-level change,
 * and endpoints this server refuses. The test properties fix the http and https ports and point
 * the DDNS config path at a temp file. That lets the status check occupy a known port and the test
 * write the config. Steps that change shared state (globalinfo rows, the temp file, a logger
 * level) restore it in finally blocks, because the Spring context and database outlive each test.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.HardwareIdUtil;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.support.TestSeed;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

/** J5 version/product info, J6 health probes, J10 log level, and J8's refusal on a private server. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = {"httpPort=18971", "httpsPort=18972",
        "asus.ddns.conf.path=${java.io.tmpdir}/wct-http9-inadyn.conf"})
public class SystemInfoHttpTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestSeed seed;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private Environment env;

    // The parent of its root is the backup folder that CheckServiceStatus is expected to report.
    @Autowired
    private PathManager cardPathManager;

    @Test
    public void versionAndProductInfo() throws Exception {
        JsonNode version = rest.getForObject("/system/GetVersionInfo", JsonNode.class).get("data");
        assertEquals("8.0.0.2", version.get("version").asText());
        assertEquals("WorldCardTeamAPI", version.get("name").asText());
        assertEquals("Linux_Server", version.get("serverType").asText());
        assertEquals("V1.8.6", rest.getForObject("/system/GetProductVersionInfo", JsonNode.class).get("data").asText());

        // the product info is sent encoded (%xx bytes only); an existing account's fields change it
        Account account = seed.account(seed.company(), UserRole.NORMAL_USER);
        String withAccount = rest.getForObject("/system/GetProductInfo?currentAcntID=" + account.getGuid(), JsonNode.class).get("data").asText();
        String withoutAccount = rest.getForObject("/system/GetProductInfo?currentAcntID=no-such-guid", JsonNode.class).get("data").asText();
        // Both answers must be made only of %xx pairs in lowercase hex; an unknown guid still gets
        // an answer, but a different one from the real account's.
        assertTrue(withAccount, withAccount.matches("(%[0-9a-f]{2})+"));
        assertTrue(withoutAccount, withoutAccount.matches("(%[0-9a-f]{2})+"));
        assertNotEquals(withoutAccount, withAccount);
    }

    @Test
    public void healthProbes() throws Exception {
        assertTrue(rest.postForObject("/system/IsAlive", null, JsonNode.class).get("data").asBoolean());
        assertFalse(rest.postForObject("/system/IsReadOnfy", null, JsonNode.class).get("data").asBoolean());
        ResponseEntity<JsonNode> fine = rest.postForEntity("/system/IsFine", null, JsonNode.class);
        // IsFine depends on the machine: 200 when HardwareIdUtil reports more than 4 GB of
        // installed memory, otherwise 423.
        assertEquals(HardwareIdUtil.systeminstalledMemoryLargerThan4G() ? 200 : 423, fine.getStatusCodeValue());

        // the http port is taken, the https port free; an unreadable transfer status counts as in progress
        jdbc.update("UPDATE globalinfo SET configvalue = ? WHERE configkey = ?", "garbage", "CONTACT_IMAGE_TRANSFER_STATUS");
        JsonNode status;
        // Holding port 18971 (the httpPort property) open makes the server report it as taken;
        // port 18972 stays free, so openPortList has just one entry.
        try (ServerSocket taken = new ServerSocket(18971)) {
            status = rest.getForObject("/system/CheckServiceStatus", JsonNode.class).get("data");
        } finally {
            jdbc.update("UPDATE globalinfo SET configvalue = ? WHERE configkey = ?", "TRANSFER_SUCCESS", "CONTACT_IMAGE_TRANSFER_STATUS");
        }
        assertEquals(1, status.get("openPortList").size());
        assertEquals(18971, status.get("openPortList").get(0).get("openPortNum").asInt());
        assertEquals("http", status.get("openPortList").get(0).get("openPortName").asText());
        assertEquals("IN_PROGRESS", status.get("contactImageTransferStatus").asText());
        assertEquals(cardPathManager.getRootPath().getParent().toString(), status.get("backUpFolder").asText());
        // Once the socket is closed and the status restored, the same call reports no open ports
        // and TRANSFER_SUCCESS.
        status = rest.getForObject("/system/CheckServiceStatus", JsonNode.class).get("data");
        assertEquals(0, status.get("openPortList").size());
        assertEquals("TRANSFER_SUCCESS", status.get("contactImageTransferStatus").asText());

        String buildTime = jdbc.queryForObject("SELECT configvalue FROM globalinfo WHERE configkey = ?", String.class, "DB_BUILD_TIME");
        JsonNode served = rest.getForObject("/system/GetDBBuildTime", JsonNode.class).get("data");
        DateTime expected = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").parseDateTime(buildTime);
        // The build time may come back as epoch millis or as a date string, so both forms are
        // accepted. Either is compared with the stored text parsed as yyyy-MM-dd HH:mm:ss.SSS in
        // the default time zone.
        assertEquals(expected.getMillis(), served.isNumber() ? served.asLong() : new DateTime(served.asText()).getMillis());
        // With the row deleted the endpoint answers 404; finally re-inserts the row, using the
        // database's md5 of the key as guid, so later tests still find it.
        jdbc.update("DELETE FROM globalinfo WHERE configkey = ?", "DB_BUILD_TIME");
        try {
            assertEquals(404, rest.getForEntity("/system/GetDBBuildTime", JsonNode.class).getStatusCodeValue());
        } finally {
            jdbc.update("INSERT INTO globalinfo (guid, configkey, configvalue) VALUES (md5(?), ?, ?)", "DB_BUILD_TIME", "DB_BUILD_TIME", buildTime);
        }

        Path ddnsConf = Paths.get(env.getProperty("asus.ddns.conf.path"));
        Files.deleteIfExists(ddnsConf);
        // With no config file the DDNS name is an empty string.
        assertEquals("", rest.getForObject("/system/GetASUSDDNSName", JsonNode.class).get("data").asText());
        // The alias line decides the name: alias mynas must come back as mynas plus a fixed domain
        // suffix. The file is deleted afterwards so other steps find it absent.
        Files.write(ddnsConf, "dyndns_server_name api.asustor.com\nalias mynas\n".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("mynas.myasustor.com", rest.getForObject("/system/GetASUSDDNSName", JsonNode.class).get("data").asText());
        } finally {
            Files.delete(ddnsConf);
        }
    }

    @Test
    public void changeSystemLogLevel() {
        // Takes the logback logger of the controller whose level the endpoint changes, and saves
        // its level so finally can restore it.
        ch.qos.logback.classic.Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory())
                .getLogger("com.zenvetia.worldcard.team.web.api.SystemController");
        Level before = logger.getLevel();
        try {
            assertEquals(200, changeLogLevel("ERROR", "<LOG_LEVEL_SECURITY_KEY>"));
            assertEquals(Level.ERROR, logger.getLevel());
            // A wrong key is refused with 401 and leaves the level at ERROR.
            assertEquals(401, changeLogLevel("DEBUG", "wrong-key"));
            assertEquals(Level.ERROR, logger.getLevel());
        } finally {
            logger.setLevel(before);
        }
    }

    // Sends the level and key as a form-encoded body and returns only the status code.
    private int changeLogLevel(String level, String key) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("logLevel", level);
        form.add("securityKey", key);
        return rest.postForEntity("/system/change_system_log_level", new HttpEntity<>(form, headers), JsonNode.class)
                .getStatusCodeValue();
    }

    @Test
    public void cloudTenantAdminRefusedOnPrivateServer() {
        // Both calls carry no token and must answer 403.
        assertEquals(403, rest.getForEntity("/system/GetAccounts", JsonNode.class).getStatusCodeValue());
        assertEquals(403, rest.postForEntity("/system/DeleteCompany?serviceID=any", null, JsonNode.class).getStatusCodeValue());
    }
}
