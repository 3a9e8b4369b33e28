/*
 * Maps a stored login token together with its account guid, the ip and device id it was issued to,
 * its platform, its creation time and a validity flag. The account is a plain guid string. Nothing
 * here checks or changes validity by itself.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.Platform;
import org.joda.time.DateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A login token kept server-side (TokenService), with the ip, device and platform it was issued to.
 */
@Entity
@Table(name = "logintoken")
public class Logintoken {

    @Id
    private String guid;

    private String token;

    private String accountguid;

    private String ip;

    private String deviceid;

    /**
     * Stored by Platform constant name, so renaming a constant breaks reading existing rows.
     */
    @Enumerated(EnumType.STRING)
    private Platform platform;

    private DateTime createtime;

    /**
     * Primitive, so a new instance is invalid until setValid(true) is called.
     */
    private boolean isvalid;

    public Logintoken() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountGuid() {
        return accountguid;
    }

    public void setAccountGuid(String accountguid) {
        this.accountguid = accountguid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(String deviceid) {
        this.deviceid = deviceid;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }

    /**
     * The bean property is named "valid", but field access keeps the column as isvalid.
     */
    public boolean isValid() {
        return isvalid;
    }

    public void setValid(boolean isvalid) {
        this.isvalid = isvalid;
    }
}
