/*
 * Maps the customfield table: a guid and the contact attribute the custom field is tied to, stored
 * by enum constant name.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.CustomFieldContactAttribute;
import javax.persistence.*;

/**
 * A custom contact field setting.
 */
@Entity
@Table(name = "customfield")
public class Customfield {

    @Id
    private String guid;

    /**
     * Renaming a CustomFieldContactAttribute constant would leave existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private CustomFieldContactAttribute customfieldcontactattribute;

    public Customfield() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public CustomFieldContactAttribute getCustomfieldcontactattribute() {
        return customfieldcontactattribute;
    }

    public void setCustomfieldcontactattribute(CustomFieldContactAttribute customfieldcontactattribute) {
        this.customfieldcontactattribute = customfieldcontactattribute;
    }
}
