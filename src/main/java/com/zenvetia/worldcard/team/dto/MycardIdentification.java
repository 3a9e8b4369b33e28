/*
 * Pairs an owner e-mail with a card guid, both fixed at construction. isNotValid rejects ids with
 * either part missing, and @JsonIgnore keeps that check out of the Jackson output, so the encoded
 * id holds only email and guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import org.apache.commons.lang3.StringUtils;

/**
 * Identifies a personal e-card: the owner's e-mail and the card setting's guid. Its base64url
 * JSON form is the public card id (written with Jackson, read with Gson, so the field names are
 * the JSON names).
 */
public class MycardIdentification {

    private String email;
    private String guid;

    public MycardIdentification(String email, String guid) {
        this.email = email;
        this.guid = guid;
    }

    public String getEmail() {
        return email;
    }

    public String getGuid() {
        return guid;
    }

    /** True when the e-mail or the guid is missing. */
    @JsonIgnore
    public boolean isNotValid() {
        // Blank counts as missing, so null, "" and whitespace-only values all make the id invalid.
        return StringUtils.isBlank(email) || StringUtils.isBlank(guid);
    }

    @Override
    public String toString() {
        return "MycardIdentification{email=" + email + ", guid=" + guid + "}";
    }
}
