/*
 * Calls GlobalUtils static helpers directly, without a Spring context, and checks their results
 * for fixed inputs: version comparison, platform mappings, CRM error parsing and JSON round trips.
 * The mail test starts an in-process GreenMail SMTP server on a free port and sends one message
 * through a JSON SMTP setting string that points at it.
 */
package com.zenvetia.worldcard.team.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zenvetia.worldcard.team.dto.MycardIdentification;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.enums.BackupFailedType;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.Platform;
import com.zenvetia.worldcard.team.enums.PlatformCategory;
import com.zenvetia.worldcard.team.enums.PlatformForDevice;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import com.zenvetia.worldcard.team.notice.content.BackupFailedContent;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The GlobalUtils rules the jobs rest on, and one mail sent through the company SMTP settings. */
public class GlobalUtilsTest {

    @Test
    public void compareVersionsComparesPartByPartNumerically() {
        // Missing trailing parts count as zero, so 8.0.0 equals 8.0.0.0.
        assertEquals(0, GlobalUtils.compareVersions("8.0.0", "8.0.0.0"));
        // Parts compare as numbers, so 10 beats 9 where a text comparison would put "10" before
        // "9".
        assertTrue(GlobalUtils.compareVersions("8.0.0.10", "8.0.0.9") > 0);
        // The first part decides: 7 is less than 8, whatever follows.
        assertTrue(GlobalUtils.compareVersions("7.9", "8.0.0.2") < 0);
    }

    @Test
    public void platformMappings() {
        assertEquals(PlatformCategory.MOBILE_PHONES, GlobalUtils.getPlatformCategory(Platform.IOS));
        assertEquals(PlatformCategory.TABLET_IPADS, GlobalUtils.getPlatformCategory(Platform.ANDROID_TABLET));
        assertEquals(PlatformCategory.PC, GlobalUtils.getPlatformCategory(Platform.MAC));
        assertEquals(PlatformCategory.WEB, GlobalUtils.getPlatformCategory(Platform.WEB));
        assertEquals(PlatformCategory.SCANNER, GlobalUtils.getPlatformCategory(Platform.SCANNER));
        // IPAD shares the IOS security platform, and PC maps to WINDOWS.
        assertEquals(PlatformForSecurity.IOS, GlobalUtils.getPlatformForSecurity(Platform.IPAD));
        assertEquals(PlatformForSecurity.WINDOWS, GlobalUtils.getPlatformForSecurity(Platform.PC));
        // WEB has no device platform, so the loop below skips it.
        assertNull(GlobalUtils.getPlatformForDevice(Platform.WEB));
        // Every other platform maps to a device platform (valueOf of its security platform) and back to itself.
        for (Platform platform : Platform.values()) {
            if (platform != Platform.WEB) {
                PlatformForDevice device = GlobalUtils.getPlatformForDevice(platform);
                // On failure the message names the pair, e.g. "IPAD -> IOS".
                assertTrue(platform + " -> " + device, GlobalUtils.getPlatformByPlatformForSecurity(device).contains(platform));
            }
        }
        // The reverse lookup returns both Android platforms as a list, phone before tablet.
        assertEquals(Arrays.asList(Platform.ANDROID, Platform.ANDROID_TABLET),
                GlobalUtils.getPlatformByPlatformForSecurity(PlatformForDevice.ANDROID));
    }

    @Test
    public void crmExportFailedReasonFromSalesforceErrorJson() {
        // The input is a JSON array of error objects; the UNKNOWN_ACCOUNT error code maps to its
        // own reason.
        assertEquals(CrmExportFailedReason.UNKNOWN_ACCOUNT, GlobalUtils.getCRMExportFailedReason(
                "[{\"message\":\"Account not found\",\"errorCode\":\"UNKNOWN_ACCOUNT\"}]"));
        // Other error codes, whatever the message, fall back to OTHER.
        assertEquals(CrmExportFailedReason.OTHER, GlobalUtils.getCRMExportFailedReason(
                "[{\"message\":\"Flow failed\",\"errorCode\":\"CANNOT_EXECUTE_FLOW_TRIGGER\"}]"));
        assertEquals(CrmExportFailedReason.OTHER, GlobalUtils.getCRMExportFailedReason(
                "[{\"message\":\"x\",\"errorCode\":\"REQUIRED_FIELD_MISSING\"}]"));
        // An empty array and a body that is not JSON also give OTHER rather than an exception.
        assertEquals(CrmExportFailedReason.OTHER, GlobalUtils.getCRMExportFailedReason("[]"));
        assertEquals(CrmExportFailedReason.OTHER, GlobalUtils.getCRMExportFailedReason("Bad Gateway"));
    }

    @Test
    public void jsonRoundTrips() {
        // Notice contents: Gson, nulls left out.
        assertEquals("{\"failedType\":\"INVALID_PATH\"}",
                GlobalUtils.getJsonString(new BackupFailedContent(BackupFailedType.INVALID_PATH, null)));

        // Stored e-card info: DateTime written and read back in the same format.
        MycardInfo info = new MycardInfo();
        // Uses a fixed +08:00 offset. The check below uses isEqual, which compares instants, so a
        // zone change on the way back does not fail it.
        info.setBirthday(new DateTime(1990, 5, 17, 0, 0, DateTimeZone.forOffsetHours(8)));
        info.setNickname("Al");
        MycardInfo back = GlobalUtils.getObjectFromJsonWithDateTimeSerializer(
                GlobalUtils.getJsonStringWithDateTimeSerializer(info), MycardInfo.class);
        assertTrue(info.getBirthday().isEqual(back.getBirthday()));
        assertEquals("Al", back.getNickname());
        // An empty string reads as null rather than throwing.
        assertNull(GlobalUtils.getObjectFromJsonWithDateTimeSerializer("", MycardInfo.class));

        // Public card id: written with Jackson as base64url, read with Gson.
        String cardId = GlobalUtils.base64UrlEncode(new MycardIdentification("b@example.test", "g2"));
        assertTrue(cardId.matches("[A-Za-z0-9_-]+"));
        MycardIdentification decoded = GlobalUtils.base64UrlDecode(cardId, MycardIdentification.class);
        assertEquals("b@example.test", decoded.getEmail());
        // Both fields survive being written with one JSON library and read with the other.
        assertEquals("g2", decoded.getGuid());
    }

    @Test
    public void sendMailThroughCompanySmtpSettings() throws Exception {
        int port;
        // Port 0 asks the OS for a free port; the socket is closed at once so GreenMail can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("mailer@127.0.0.1", "mailer", "secret");
        greenMail.start();
        try {
            // The port is a JSON string, auth is on and STARTTLS is off, since this GreenMail
            // setup speaks plain SMTP.
            String smtpMailSetting = "{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"userName\":\"mailer\","
                    + "\"passWord\":\"secret\",\"smtpAuth\":true,\"smtpstarttls\":false}";
            GlobalUtils.sendMail("to@example.test", "Welcome", "<p>Hello</p>", "text/html;charset=utf-8", smtpMailSetting);

            // Waits up to 5000 ms for one message; a timeout returns false and fails the test.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage received = greenMail.getReceivedMessages()[0];
            assertEquals("Welcome", received.getSubject());
            // The sender is expected to be the mailer account's address.
            assertEquals("mailer@127.0.0.1", received.getFrom()[0].toString());
            assertEquals("to@example.test", received.getAllRecipients()[0].toString());
            assertEquals("<p>Hello</p>", GreenMailUtil.getBody(received));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            greenMail.stop();
        }
    }
}
