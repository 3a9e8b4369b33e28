/*
 * Marks a contact row as a member of a duplicate group by subclassing ContactSimpleInfoDto. It
 * adds no state and passes its arguments to the 3-argument constructor, so the CRM fields always
 * stay null.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;

/**
 * One member of a group of duplicate contacts.
 */
public class ContactSimpleInfoDuplicate extends ContactSimpleInfoDto {

    public ContactSimpleInfoDuplicate(Contactsimpleinfo simpleInfo,
                                      NameDisplayOrderSettingType nameDisplayOrderSettingType, Contact contact) {
        super(simpleInfo, nameDisplayOrderSettingType, contact);
    }
}
