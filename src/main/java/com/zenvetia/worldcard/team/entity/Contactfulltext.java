/*
 * Maps the contactfulltext table: one text row per Contact, joined through contactguid, and the
 * owning side of the one-to-one that Contact.contactfulltexts mirrors.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * Lower-cased search text of a contact.
 */
@Entity
@Table(name = "contactfulltext")
public class Contactfulltext {

    @Id
    private String guid;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Stored exactly as set; nothing here lower-cases it, so the caller must do that before
     * saving.
     */
    private String textcontent;

    public Contactfulltext() {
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

    public String getTextContent() {
        return textcontent;
    }

    public void setTextContent(String textcontent) {
        this.textcontent = textcontent;
    }
}
