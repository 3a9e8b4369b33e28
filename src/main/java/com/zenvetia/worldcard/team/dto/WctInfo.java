/*
 * Values from wct_info.json, filled by Gson through reflection since there are no setters; callers
 * only read them.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * Contents of wct_info.json, read with Gson (field names are the JSON names).
 */
public class WctInfo {

    /**
     * A key missing from the file leaves its String field null and customized false; port and the
     * counts stay as text.
     */
    private String ip;
    private String port;
    private String maxCompanyCount;
    private String maxAccountCount;
    private String dispatchServerIP;
    private boolean customized;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getMaxCompanyCount() {
        return maxCompanyCount;
    }

    public String getMaxAccountCount() {
        return maxAccountCount;
    }

    public String getDispatchServerIP() {
        return dispatchServerIP;
    }

    public boolean isCustomized() {
        return customized;
    }
}
