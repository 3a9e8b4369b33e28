/*
 * JPA entity for the picklistcontent table: one selectable text value, keyed by a string guid.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * One choice of a picklist custom field.
 */
@Entity
@Table(name = "picklistcontent")
public class PicklistContent {

    /**
     * No generator is declared, so the guid must be set before the entity is persisted.
     */
    @Id
    private String guid;

    private String content;

    public PicklistContent() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
