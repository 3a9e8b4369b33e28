/*
 * Moves one custom-field value between a Contactcustomdata entity and callers. The constructor
 * copies the guid, setting guid, field type and text, while newContactcustomdata builds a fresh
 * entity from the type and text only.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactcustomdata;
import com.zenvetia.worldcard.team.enums.CustomFieldContactAttribute;

/**
 * One custom-field value of a contact. For PICKLIST fields textValue holds the guid of the
 * chosen PicklistContent.
 */
public class ContactcustomdataInfo {

    private String guid;
    /**
     * Read from the entity but, unlike the type and text, not written back by
     * newContactcustomdata.
     */
    private String customfieldSettingGuid;
    private CustomFieldContactAttribute fieldType;
    /**
     * Stored as plain text for every field type; this class does no conversion by fieldType.
     */
    private String textValue;

    public ContactcustomdataInfo() {
    }

    public ContactcustomdataInfo(Contactcustomdata customdata) {
        this.guid = customdata.getGuid();
        this.customfieldSettingGuid = customdata.getFieldsettingguid();
        this.fieldType = customdata.getFieldtype();
        this.textValue = customdata.getTextvalue();
    }

    /**
     * A new, unsaved Contactcustomdata with a fresh guid, the field type and the text value. The
     * caller sets the contact and the field setting guid.
     */
    public Contactcustomdata newContactcustomdata() {
        Contactcustomdata customdata = new Contactcustomdata();
        // A fresh guid on each call; the guid read from an existing row is never reused.
        customdata.setGuid(UUIDGenerator.getRandomUUID());
        customdata.setFieldtype(fieldType);
        customdata.setTextvalue(textValue);
        return customdata;
    }

    public String getGuid() {
        return guid;
    }

    public String getCustomfieldSettingGuid() {
        return customfieldSettingGuid;
    }

    public CustomFieldContactAttribute getFieldType() {
        return fieldType;
    }

    public String getTextValue() {
        return textValue;
    }
}
