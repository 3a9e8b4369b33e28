/*
 * Maps the category table: each row has a name, a CategoryType stored by its enum name, a deleted
 * flag and a lazily loaded owning Account. It is the inverse side of the contact_category
 * many-to-many that Contact owns, and its identity rests on the guid alone.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.CategoryType;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * A contact category of an account. Equality is by guid.
 */
@Entity
@Table(name = "category")
public class Category {

    @Id
    private String guid;

    private String name;

    /**
     * Stored as the constant's name, so renaming a CategoryType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private CategoryType categorytype;

    private boolean isdeleted;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "owneraccountguid")
    private Account owneraccount;

    private String inheritecategoryguid;

    /**
     * Inverse side: adding a Contact to this list writes nothing, and a link is saved only through
     * Contact.categoriesOwnMe.
     */
    @ManyToMany(mappedBy = "categoriesOwnMe")
    private List<Contact> contacts = new ArrayList<>();

    public Category() {
    }

    /** Equal when the guids are equal (works for Hibernate proxies too). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Category)) {
            return false;
        }
        // Reads the other guid through its getter, because a lazy proxy's own field is not filled
        // in.
        String otherGuid = ((Category) o).getGuid();
        // Two unsaved categories with null guids are never equal unless they are the same object.
        return guid != null && guid.equals(otherGuid);
    }

    @Override
    public int hashCode() {
        // Matches equals, so the same guid always gives the same hash; a null guid hashes to 0, so
        // set the guid before putting the object in a hash set.
        return guid == null ? 0 : guid.hashCode();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CategoryType getCategoryType() {
        return categorytype;
    }

    public void setCategoryType(CategoryType categorytype) {
        this.categorytype = categorytype;
    }

    public boolean isDeleted() {
        return isdeleted;
    }

    public void setDeleted(boolean isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Account getOwneraccount() {
        return owneraccount;
    }

    public void setOwneraccount(Account owneraccount) {
        this.owneraccount = owneraccount;
    }

    public String getInheritecategoryguid() {
        return inheritecategoryguid;
    }

    public void setInheritecategoryguid(String inheritecategoryguid) {
        this.inheritecategoryguid = inheritecategoryguid;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
