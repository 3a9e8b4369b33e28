/*
 * Maps the contact table, the root row that the name, address, date, job, phone, url, im, email,
 * social, custom-data and image rows all point to through their own contactguid column. JPA fills
 * those child lists, and the one-to-one simple-info and full-text rows, from the child side. The
 * two many-to-many lists are the owning sides of contact_category and contact_accountcanview. The
 * several timestamps are separate columns that callers set one by one, and the entity never
 * updates any of them itself.
 */
package com.zenvetia.worldcard.team.entity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A business card (contact). The child lists are read through mappedBy and written only through
 * their own DAOs (no cascade, no orphan removal), so callers may replace them after deleting the
 * old rows. categoriesOwnMe (the categories holding it) and accountsCanView (the accounts it is
 * shared to) own their join tables.
 */
@Entity
@Table(name = "contact")
public class Contact {

    @Id
    private String guid;

    /**
     * Lazy owner link stored in owneraccountguid; touching it outside an open session fails with a
     * lazy-loading error.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "owneraccountguid")
    private Account owneraccount;

    /**
     * A flag only: setting it leaves the row and its children in place, and nothing here filters
     * deleted contacts out of queries.
     */
    private boolean isdeleted;

    private boolean iscorrected;

    private boolean isvertify;

    /**
     * creatorguid and editorguid are plain strings, not relations, so JPA neither loads nor checks
     * the rows they refer to.
     */
    private String creatorguid;

    private String editorguid;

    private String companyGuid;

    /**
     * Each timestamp below is an independent column; changing one does not move the others, so
     * code that edits a contact must set every stamp it relies on.
     */
    private DateTime modifytime;

    /**
     * Held as a long, not a DateTime, so it sorts and compares as a plain number; everything that
     * writes it must use the same unit.
     */
    private long modifytimeforsearch;

    private DateTime modifytimefordisplay;

    private DateTime createtime;

    private DateTime modifytimeforcrmsync;

    private DateTime modifytimeforcontactserversync;

    private DateTime birthday;

    private String note;

    private String nickname;

    private String uniformnumber;

    private String recoglanguagefront;

    private String recoglanguageback;

    private String textsha1;

    /**
     * No cascade is set: persisting or removing the contact does not touch these rows. Each child
     * row is linked only by its own contact field, so adding an object to this list without
     * setting that field saves no link.
     */
    @OneToMany(mappedBy = "contact")
    private List<Contactname> contactnames = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactaddress> contactaddresses = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactdate> contactdates = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactjobinfo> contactjobinfos = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactphone> contactphones = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contacturl> contacturls = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactim> contactims = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactemail> contactemails = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactsocial> contactsocials = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactcustomdata> contactcustomdata = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactimage> contactimages = new ArrayList<>();

    @OneToMany(mappedBy = "contact")
    private List<Contactimagewithcontent> contactimagewithcontents = new ArrayList<>();

    /**
     * Inverse one-to-one: the Contactsimpleinfo row holds the join column, so setting this field
     * alone saves nothing.
     */
    @OneToOne(mappedBy = "contact")
    private Contactsimpleinfo contactsimpleinfo;

    /**
     * Inverse one-to-one owned by Contactfulltext.contact, whose contactguid column makes the
     * link; assigning this field alone persists nothing.
     */
    @OneToOne(mappedBy = "contact")
    private Contactfulltext contactfulltexts;

    /**
     * Owning side: JPA writes contact_category from this list on flush, so adding or removing a
     * Category here is what changes membership, and Category.contacts only mirrors it.
     */
    @ManyToMany
    @JoinTable(name = "contact_category", joinColumns = @JoinColumn(name = "contactguid"),
            inverseJoinColumns = @JoinColumn(name = "categoryguid"))
    private List<Category> categoriesOwnMe = new ArrayList<>();

    /**
     * Owning side of contact_accountcanview: each Account in this list gets a row pairing its guid
     * with this contact's guid.
     */
    @ManyToMany
    @JoinTable(name = "contact_accountcanview", joinColumns = @JoinColumn(name = "contactguid"),
            inverseJoinColumns = @JoinColumn(name = "accountguid"))
    private List<Account> accountsCanView = new ArrayList<>();

    public Contact() {
    }

    /** Same flag as setIsCorrected; a null value counts as not corrected. */
    public void setCorrected(Boolean corrected) {
        // Boolean.TRUE.equals maps null and false to false and only TRUE to true, so a missing
        // value never throws on unboxing.
        this.iscorrected = Boolean.TRUE.equals(corrected);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Account getOwnerAccount() {
        return owneraccount;
    }

    /**
     * Sets the owning side directly, so the new owneraccountguid is written at the next flush.
     */
    public void setOwnerAccount(Account owneraccount) {
        this.owneraccount = owneraccount;
    }

    public boolean getIsDeleted() {
        return isdeleted;
    }

    public void setDeleted(boolean isdeleted) {
        this.isdeleted = isdeleted;
    }

    public boolean getIsCorrected() {
        return iscorrected;
    }

    public void setIsCorrected(boolean iscorrected) {
        this.iscorrected = iscorrected;
    }

    public boolean getIsVertify() {
        return isvertify;
    }

    public void setIsVertify(boolean isvertify) {
        this.isvertify = isvertify;
    }

    public String getCreatorGuid() {
        return creatorguid;
    }

    public void setCreatorGuid(String creatorguid) {
        this.creatorguid = creatorguid;
    }

    public String getEditorguid() {
        return editorguid;
    }

    public void setEditorguid(String editorguid) {
        this.editorguid = editorguid;
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    public DateTime getModifyTime() {
        return modifytime;
    }

    public void setModifyTime(DateTime modifytime) {
        this.modifytime = modifytime;
    }

    public long getModifytimeforsearch() {
        return modifytimeforsearch;
    }

    public void setModifytimeforsearch(long modifytimeforsearch) {
        this.modifytimeforsearch = modifytimeforsearch;
    }

    public DateTime getModifytimefordisplay() {
        return modifytimefordisplay;
    }

    public void setModifytimefordisplay(DateTime modifytimefordisplay) {
        this.modifytimefordisplay = modifytimefordisplay;
    }

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }

    public DateTime getModifyTimeForCrmSync() {
        return modifytimeforcrmsync;
    }

    public void setModifyTimeForCrmSync(DateTime modifytimeforcrmsync) {
        this.modifytimeforcrmsync = modifytimeforcrmsync;
    }

    public DateTime getModifyTimeForContactServerSync() {
        return modifytimeforcontactserversync;
    }

    public void setModifyTimeForContactServerSync(DateTime modifytimeforcontactserversync) {
        this.modifytimeforcontactserversync = modifytimeforcontactserversync;
    }

    public DateTime getBirthday() {
        return birthday;
    }

    public void setBirthday(DateTime birthday) {
        this.birthday = birthday;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUniformNumber() {
        return uniformnumber;
    }

    public void setUniformNumber(String uniformnumber) {
        this.uniformnumber = uniformnumber;
    }

    public String getRecogLanguageFront() {
        return recoglanguagefront;
    }

    public void setRecogLanguageFront(String recoglanguagefront) {
        this.recoglanguagefront = recoglanguagefront;
    }

    public String getRecogLanguageBack() {
        return recoglanguageback;
    }

    public void setRecogLanguageBack(String recoglanguageback) {
        this.recoglanguageback = recoglanguageback;
    }

    public String getTextSha1() {
        return textsha1;
    }

    public void setTextSha1(String textsha1) {
        this.textsha1 = textsha1;
    }

    public List<Contactname> getContactnames() {
        return contactnames;
    }

    /**
     * Swapping in a new list neither deletes nor relinks anything in the database; it only changes
     * what this instance holds.
     */
    public void setContactnames(List<Contactname> contactnames) {
        this.contactnames = contactnames;
    }

    public List<Contactaddress> getContactaddresses() {
        return contactaddresses;
    }

    public void setContactaddresses(List<Contactaddress> contactaddresses) {
        this.contactaddresses = contactaddresses;
    }

    public List<Contactdate> getContactdates() {
        return contactdates;
    }

    public void setContactdates(List<Contactdate> contactdates) {
        this.contactdates = contactdates;
    }

    public List<Contactjobinfo> getContactjobinfos() {
        return contactjobinfos;
    }

    public void setContactjobinfos(List<Contactjobinfo> contactjobinfos) {
        this.contactjobinfos = contactjobinfos;
    }

    public List<Contactphone> getContactphones() {
        return contactphones;
    }

    public void setContactphones(List<Contactphone> contactphones) {
        this.contactphones = contactphones;
    }

    public List<Contacturl> getContacturls() {
        return contacturls;
    }

    public void setContacturls(List<Contacturl> contacturls) {
        this.contacturls = contacturls;
    }

    public List<Contactim> getContactims() {
        return contactims;
    }

    public void setContactims(List<Contactim> contactims) {
        this.contactims = contactims;
    }

    public List<Contactemail> getContactemails() {
        return contactemails;
    }

    public void setContactemails(List<Contactemail> contactemails) {
        this.contactemails = contactemails;
    }

    public List<Contactsocial> getContactsocials() {
        return contactsocials;
    }

    public void setContactsocials(List<Contactsocial> contactsocials) {
        this.contactsocials = contactsocials;
    }

    public List<Contactcustomdata> getContactcustomdata() {
        return contactcustomdata;
    }

    public void setContactcustomdata(List<Contactcustomdata> contactcustomdata) {
        this.contactcustomdata = contactcustomdata;
    }

    public List<Contactimage> getContactimages() {
        return contactimages;
    }

    public void setContactimages(List<Contactimage> contactimages) {
        this.contactimages = contactimages;
    }

    public List<Contactimagewithcontent> getContactimagewithcontents() {
        return contactimagewithcontents;
    }

    public void setContactimagewithcontents(List<Contactimagewithcontent> contactimagewithcontents) {
        this.contactimagewithcontents = contactimagewithcontents;
    }

    public Contactsimpleinfo getContactsimpleinfo() {
        return contactsimpleinfo;
    }

    public void setContactsimpleinfo(Contactsimpleinfo contactsimpleinfo) {
        this.contactsimpleinfo = contactsimpleinfo;
    }

    public Contactfulltext getContactfulltexts() {
        return contactfulltexts;
    }

    public void setContactfulltexts(Contactfulltext contactfulltexts) {
        this.contactfulltexts = contactfulltexts;
    }

    /**
     * Returns the live list, so adding or removing Category objects on a managed contact changes
     * the join table at the next flush.
     */
    public List<Category> getCategoriesOwnMe() {
        return categoriesOwnMe;
    }

    /**
     * Replacing the list on a managed contact makes the contact_category rows follow the new list
     * at the next flush.
     */
    public void setCategoriesOwnMe(List<Category> categoriesOwnMe) {
        this.categoriesOwnMe = categoriesOwnMe;
    }

    public List<Account> getAccountsCanView() {
        return accountsCanView;
    }

    /**
     * Replacing this list on a managed contact makes the contact_accountcanview rows follow it at
     * the next flush.
     */
    public void setAccountsCanView(List<Account> accountsCanView) {
        this.accountsCanView = accountsCanView;
    }
}
