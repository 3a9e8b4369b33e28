/*
 * Holds one licence registration, set mostly through the constructor; reghwid, updateTime and
 * canSubscrib are set afterwards through setters. Trial and expiry are worked out on each call and
 * never stored. getIsTrial compares licenseType with LICENSE_TYPE_TRIAL. getIsExpired parses
 * validateDate with the shared formatter and compares the result with the current time.
 */
package com.zenvetia.worldcard.team.dto;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One licence registration of this server: serial (snid), the hardware ids it is bound to, the
 * licensed account count and the validity date ("yyyyMMdd-HHmmss").
 */
public class RegistryDto {

    /** licenseType of a trial licence. */
    public static final int LICENSE_TYPE_TRIAL = 1;

    /**
     * Joda formatters are immutable, so one static instance is shared by every object.
     */
    private static final DateTimeFormatter VALIDATE_DATE_FORMAT = DateTimeFormat.forPattern("yyyyMMdd-HHmmss");

    private String cmd;
    private String snid;
    private String hwid;
    private String hwid2;
    private String productId;
    private String email;
    private int licenseCount;
    private String loginCode;
    /**
     * Kept as raw text and parsed on every call of ParserValidateDate, so a malformed value shows
     * up only then.
     */
    private String validateDate;
    private int licenseType;
    private boolean canSubscrib;
    private String reghwid;
    private DateTime updateTime;

    public RegistryDto(String cmd, String snid, String hwid, String hwid2, String productId, String email,
                       int licenseCount, String loginCode, String validateDate, int licenseType) {
        this.cmd = cmd;
        this.snid = snid;
        this.hwid = hwid;
        this.hwid2 = hwid2;
        this.productId = productId;
        this.email = email;
        this.licenseCount = licenseCount;
        this.loginCode = loginCode;
        this.validateDate = validateDate;
        this.licenseType = licenseType;
    }

    public String GetLoginCode() {
        return loginCode;
    }

    /** The validity date as a DateTime in the default zone. */
    public DateTime ParserValidateDate() {
        // The text must be 8 date digits, a dash and 6 time digits, 15 characters in all; text
        // that does not match, or null, makes parsing throw, and getIsExpired throws with it.
        return VALIDATE_DATE_FORMAT.parseDateTime(validateDate);
    }

    public boolean getIsTrial() {
        return licenseType == LICENSE_TYPE_TRIAL;
    }

    /** True once the validity date has passed. */
    public boolean getIsExpired() {
        // The check is strictly before now, so at the exact validity second the licence is not yet
        // expired; the system clock is read on each call.
        return ParserValidateDate().isBeforeNow();
    }

    public boolean getCanSubscrib() {
        return canSubscrib;
    }

    public void setCanSubscrib(boolean canSubscrib) {
        this.canSubscrib = canSubscrib;
    }

    public String getCmd() {
        return cmd;
    }

    public String getSnid() {
        return snid;
    }

    public String getHwid() {
        return hwid;
    }

    public String getHwid2() {
        return hwid2;
    }

    public String getProductId() {
        return productId;
    }

    public String getEmail() {
        return email;
    }

    public int getLicenseCount() {
        return licenseCount;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public String getReghwid() {
        return reghwid;
    }

    public void setReghwid(String reghwid) {
        this.reghwid = reghwid;
    }

    public DateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(DateTime updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out cmd, productId, loginCode, canSubscrib and updateTime, so the login code
        // never appears in this text.
        return "RegistryDto{snid=" + snid + ", hwid=" + hwid + ", hwid2=" + hwid2 + ", email=" + email
                + ", licenseCount=" + licenseCount + ", validateDate=" + validateDate + ", licenseType="
                + licenseType + ", reghwid=" + reghwid + "}";
    }
}
