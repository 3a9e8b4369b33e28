/*
 * Maps one contactcustomdata row: the value of one custom field on a Contact, pointing at that
 * field's setting by fieldsettingguid and tagged with a CustomFieldContactAttribute stored by
 * name. Every value, whatever its type, goes into the single text column.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.CustomFieldContactAttribute;
import javax.persistence.*;

/**
 * The value of one custom field of a contact (for PICKLIST: the guid of the chosen entry).
 */
@Entity
@Table(name = "contactcustomdata")
public class Contactcustomdata {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * A plain string, not a relation, so nothing here checks that the setting exists.
     */
    private String fieldsettingguid;

    @Enumerated(EnumType.STRING)
    private CustomFieldContactAttribute fieldtype;

    /**
     * Callers convert values to and from text themselves; the entity does no parsing and no
     * checking against fieldtype.
     */
    private String textvalue;

    public Contactcustomdata() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getFieldsettingguid() {
        return fieldsettingguid;
    }

    public void setFieldsettingguid(String fieldsettingguid) {
        this.fieldsettingguid = fieldsettingguid;
    }

    public CustomFieldContactAttribute getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(CustomFieldContactAttribute fieldtype) {
        this.fieldtype = fieldtype;
    }

    public String getTextvalue() {
        return textvalue;
    }

    public void setTextvalue(String textvalue) {
        this.textvalue = textvalue;
    }
}
