/*
 * A read-only holder for the SMTP host, port, login and two flags. It has no setters and only the
 * default constructor, so Gson fills it by field name.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * SMTP settings, read with Gson from the company's mail setting JSON (field names are the JSON
 * names).
 */
public class MailSettingInfo {

    private String host;
    /**
     * Kept as text; nothing here parses it into a number.
     */
    private String port;
    private String userName;
    private String passWord;
    private boolean smtpAuth;
    private boolean smtpstarttls;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public boolean isSmtpAuth() {
        return smtpAuth;
    }

    public boolean isSmtpstarttls() {
        return smtpstarttls;
    }

    @Override
    public String toString() {
        // Lists every field except passWord, so the password never appears in this text.
        return "MailSettingInfo{host=" + host + ", port=" + port + ", userName=" + userName + ", smtpAuth="
                + smtpAuth + ", smtpstarttls=" + smtpstarttls + "}";
    }
}
