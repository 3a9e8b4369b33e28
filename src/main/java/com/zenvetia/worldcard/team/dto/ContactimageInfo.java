/*
 * Exposes only the guid and image type of a Contactimagewithcontent. It is built once from the
 * entity and has no setters.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.enums.ContactImageType;

/**
 * An image of a contact, without its content.
 */
public class ContactimageInfo {

    private String guid;
    private ContactImageType type;

    public ContactimageInfo(Contactimagewithcontent image) {
        this.guid = image.getGuid();
        this.type = image.getImageType();
    }

    public String getGuid() {
        return guid;
    }

    public ContactImageType getType() {
        return type;
    }
}
