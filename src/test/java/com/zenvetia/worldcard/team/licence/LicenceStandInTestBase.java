/*
 * Starts one Spring Boot application per Servertype subclass, with an in-process HTTP server that
 * records every request it receives. Each test POSTs an initialisation body through postExpecting.
 * That method checks the status, checks that no licence mode was stored, and returns the slice of
 * the recorded request log added by that call. The database row holding a licence mode is deleted
 * before each test, so every test starts uninitialised. The server is started once per class and
 * shared by all its tests.
 */
package com.zenvetia.worldcard.team.licence;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * Runs the server with stubs/java/LicenceServerStandIn started in-process on the port that
 * src/test/resources/surscrpitionurl.json names, and registration.url pointed at it. Subclasses
 * choose the Servertype.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = "registration.url=http://127.0.0.1:28090/Register/PPRManage.dll")
public abstract class LicenceStandInTestBase {

    // Written in the same "METHOD path" form as the recorded log entries, so it can be compared
    // directly in expected lists.
    static final String LICENCE_REQUEST = "POST /Register/PPRManage.dll";

    // Static because @BeforeClass and @AfterClass are static; one server serves every test of the
    // class.
    private static HttpServer standIn;
    // This is the server's own list object, not a copy, so new requests appear in it as they
    // arrive.
    private static List<String> received;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected SubscriptionService subscriptionService;

    /** The stand-in is in the default package (a single-file program), so it is reached by reflection. */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startStandIn() throws Exception {
        // Loaded by simple name because the class sits in the default package and cannot be
        // imported.
        Class<?> type = Class.forName("LicenceServerStandIn");
        Method start = type.getDeclaredMethod("start", int.class);
        start.setAccessible(true);
        // The port passed here must match registration.url above and the subscription URL file, or
        // the application's requests go nowhere.
        standIn = (HttpServer) start.invoke(null, 28090);
        Field log = type.getDeclaredField("RECEIVED");
        log.setAccessible(true);
        // Kept by reference so later size and subList reads see requests recorded after startup.
        received = (List<String>) log.get(null);
    }

    @AfterClass
    public static void stopStandIn() {
        // Zero delay: the server stops at once, without waiting for exchanges still in progress.
        standIn.stop(0);
    }

    @Autowired
    private org.springframework.jdbc.core.JdbcTemplate jdbcTemplate;

    /** The server is not initialised yet: no company holds a licence mode left by other tests in this database. */
    @org.junit.Before
    public void notInitialised() {
        // Removes the stored licence mode for every company, so the getLicenseMode check in
        // postExpecting starts from NONE whatever earlier tests left behind.
        jdbcTemplate.update("DELETE FROM globalinfocompany WHERE configkey = ?", "SUBSCRIBE_LICENSE_MODE");
    }

    /** POSTs the body, checks the status and returns the requests the stand-in got meanwhile. */
    protected List<String> postExpecting(int status, String path, Object body) {
        // The log size before the call marks where this call's requests begin; requests logged
        // before it are excluded from the result.
        int before = received.size();
        ResponseEntity<JsonNode> response = rest.postForEntity(path, body, JsonNode.class);
        // The failure message carries the path and the response body, so a wrong status shows the
        // server's reply.
        assertEquals(path + " " + response.getBody(), status, response.getStatusCodeValue());
        // Every path these tests post is refused, so none may leave a licence mode behind; a
        // stored mode would mean a refusal was partly applied.
        assertEquals(LicenseMode.NONE, subscriptionService.getLicenseMode(""));
        return receivedSince(before);
    }

    // Lets tests that call endpoints directly, without postExpecting, take their own starting
    // mark.
    protected static int receivedCount() {
        return received.size();
    }

    /** The requests the stand-in got after the first {@code before}, as "METHOD path". */
    protected static List<String> receivedSince(int before) {
        synchronized (received) {
            // Copied while holding the list's monitor; the copy, unlike a subList view, stays
            // fixed when later requests are appended. before must not exceed the current size.
            return new ArrayList<>(received.subList(before, received.size()));
        }
    }

    // Insertion-ordered and mutable, so subclasses can put extra fields into the returned map. The
    // password and trial flag are the only inputs; for example initialBody("short", true) differs
    // from a passing body only in adminPassword.
    protected static Map<String, Object> initialBody(String password, boolean trial) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("email", "admin@example.test");
        body.put("companyName", "Refused Co");
        body.put("companyTel", "02-1234-5678");
        body.put("country", "Taiwan");
        body.put("adminAcountName", "Admin");
        body.put("adminPassword", password);
        body.put("licenseCode", "ABCDEFGHIJKLMNOP");
        body.put("isTrial", trial);
        return body;
    }
}
