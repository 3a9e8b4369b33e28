/*
 * Provokes each documented error status through real HTTP calls and checks the response code, with
 * the response body as the failure message. The database is shared with other test classes, so
 * each test starts by removing licence-mode rows to make the server look uninitialised. The
 * read-only test flips a JVM-wide status and restores it in finally so that no other test sees
 * 423.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.auth.ReadOnlyStatusManager;
import com.zenvetia.worldcard.team.enums.ReadOnlyType;

/** Issue 3: an exception thrown by the code reaches the client with the status SystemController's @ApiResponses document. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ExceptionStatusTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private org.springframework.jdbc.core.JdbcTemplate jdbcTemplate;

    /** The server is not initialised yet: no company holds a licence mode left by other tests in this database. */
    @org.junit.Before
    public void notInitialised() {
        jdbcTemplate.update("DELETE FROM globalinfocompany WHERE configkey = ?", "SUBSCRIBE_LICENSE_MODE");
    }

    @Test
    public void exceptionsGetTheirDocumentedStatus() {
        // 401 AuthenticationFailedException: re-initialising with an unknown admin
        Map<String, Object> reInitial = new HashMap<>();
        reInitial.put("email", "nobody@example.test");
        reInitial.put("adminPassword", "whatever12");
        reInitial.put("licenseCode", "X");
        assertStatus(401, post("/system/ReInitial", reInitial));

        // 403 PermissionDeniedException: a cloud-only endpoint on a private server
        assertStatus(403, post("/system/InitialCloudbyWeb", new HashMap<>()));

        // 422 RequestArgumentNotValidException / 462 PasswordLengthIncorrectException: trial initialisation
        Map<String, Object> initial = new HashMap<>();
        initial.put("isTrial", true);
        initial.put("adminAcountName", "Admin");
        initial.put("adminPassword", "short");
        // This body lacks email and licenseCode, so the argument check answers 422 before the
        // short password is examined. Adding both fields leaves only the password to fail, with
        // 462.
        assertStatus(422, post("/system/Initial?languageCode=en", initial));
        initial.put("email", "admin@example.test");
        initial.put("licenseCode", "TRIAL");
        assertStatus(462, post("/system/Initial?languageCode=en", initial));

        // 404 ItemNotFoundException: an id that is no card
        assertStatus(404, rest.getForEntity("/api/mycard_unauth/get_mycard?mycardId=not-a-card", JsonNode.class));
        // (403 ForbiddenException, 404 on the owner's endpoint and 401 without a token: MycardTest)
    }

    /** 423: while read-only (as BackupJob sets it), a path of NEED_TO_CHECK_READONLY_API_PATHS is refused, others answer. */
    @Test
    public void readOnlyPathsAreLockedWhileReadOnly() {
        // The status is static, so it affects every request this server handles until the reset
        // below, including requests from other tests in the same JVM.
        ReadOnlyStatusManager.changeTheReadOnlyStatus(true, ReadOnlyType.BACKUP);
        try {
            assertStatus(423, post("/system/IsReadOnfy", null));
            assertStatus(423, post("/api/Sync/Contact/UpdateCheck", null));
            // IsAlive is outside the locked paths and still answers with data true during the
            // backup.
            assertTrue(post("/system/IsAlive", null).getBody().get("data").asBoolean());
        } finally {
            ReadOnlyStatusManager.changeTheReadOnlyStatus(false, ReadOnlyType.NONE);
        }
        // After the reset the same path answers normally and reports false.
        assertFalse(post("/system/IsReadOnfy", null).getBody().get("data").asBoolean());
    }

    /**
     * Posts the body as JSON; with a null body the request carries no content.
     */
    private ResponseEntity<JsonNode> post(String url, Object body) {
        return rest.postForEntity(url, body, JsonNode.class);
    }

    private static void assertStatus(int expected, ResponseEntity<JsonNode> response) {
        // The response body is the assertion message, so a wrong status shows the server's error
        // text.
        assertEquals(String.valueOf(response.getBody()), expected, response.getStatusCodeValue());
    }
}
