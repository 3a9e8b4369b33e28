/*
 * Plain mutable holder with a no-argument constructor and getter and setter pairs, suited to
 * serialization. Nothing is checked, so any field may be null.
 */
package com.zenvetia.worldcard.team.auth;

import com.zenvetia.worldcard.team.enums.Platform;

/**
 * A login token together with where it was issued: the client's IP address, device id and
 * platform. Returned to clients inside TokenInfoResponseResult.
 */
public class TokenInfo {

    /**
     * The token value itself; the other three fields describe the client it was issued to.
     */
    private String token;
    private String ip;
    private String deviceId;
    private Platform platform;

    public TokenInfo() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
