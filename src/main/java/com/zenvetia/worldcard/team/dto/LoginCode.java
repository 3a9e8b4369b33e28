/*
 * A plain holder with getters and setters for a login code and two hardware id strings. Nothing
 * here checks or compares them, and all three start as null.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * The licence login code of this server and the two hardware ids it is bound to.
 */
public class LoginCode {

    private String code;
    private String HWID1;
    private String HWID2;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHWID1() {
        return HWID1;
    }

    public void setHWID1(String HWID1) {
        this.HWID1 = HWID1;
    }

    public String getHWID2() {
        return HWID2;
    }

    public void setHWID2(String HWID2) {
        this.HWID2 = HWID2;
    }
}
