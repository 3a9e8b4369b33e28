/*
 * Pairs the contact server an account uses with the access token for it; both are fixed at
 * construction and only read afterwards. BasicToken keeps the token under the JSON field name
 * access_token so a JSON reader can fill it by name.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.SupportContactServer;

/**
 * An account's contact-server choice together with its OAuth token.
 */
public class ContactServerSettingsWithTokenDto {

    private SupportContactServer supportContactServer;
    /**
     * Either value may be null, because the constructor stores what it is given without checks.
     */
    private BasicToken basicToken;

    public ContactServerSettingsWithTokenDto(SupportContactServer supportContactServer, BasicToken basicToken) {
        this.supportContactServer = supportContactServer;
        this.basicToken = basicToken;
    }

    public SupportContactServer getSupportContactServer() {
        return supportContactServer;
    }

    public BasicToken getBasicToken() {
        return basicToken;
    }

    /** OAuth token as the token endpoint returns it (field names are the JSON names). */
    public static class BasicToken {

        private String access_token;

        public BasicToken(String access_token) {
            this.access_token = access_token;
        }

        public String getAccess_token() {
            return access_token;
        }
    }
}
