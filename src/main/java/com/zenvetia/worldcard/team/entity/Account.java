/*
 * Maps one row of the account table through field access, since @Id sits on a field, so column
 * names follow the field names and not getters such as getDisplayName. Enum fields are stored as
 * their constant names. The boss link is a lazy self-reference, and the private setting,
 * share-target settings and categories hang off the account as associations. Identity rests on the
 * guid alone, which both equals and hashCode use.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A user account of a company. Equality is by guid.
 */
@Entity
@Table(name = "account")
public class Account {

    /**
     * No generator is declared, so the guid must be set before the entity is persisted; it also
     * drives equals and hashCode, so it must not change while the object sits in a hash-based
     * collection.
     */
    @Id
    private String guid;

    private String email;

    private String displayname;

    /**
     * Kept as whatever string is set; no encoding happens in this class.
     */
    private String password;

    @Enumerated(EnumType.STRING)
    private UserRole role;

    @Enumerated(EnumType.STRING)
    private UserStatus status;

    private String companyGuid;

    @Enumerated(EnumType.STRING)
    private AccountSubscriptionStatus accountsubscriptionstatus;

    private DateTime lastpasswordchangetime;

    private String assistantguid;

    /**
     * The boolean and int columns hold false and 0 on a new instance until set.
     */
    private boolean exportability;

    private boolean secretary;

    private boolean printability;

    @Enumerated(EnumType.STRING)
    private AccountType accounttype;

    private String activedirectoryserver;

    private String activedirectorybasedn;

    private String activedirectoryaccountmail;

    private String activedirectoryguid;

    /**
     * Self-reference through the bossguid column; being lazy, getBoss may return an uninitialized
     * Hibernate proxy that can load its state only while the session is open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "bossguid")
    private Account boss;

    private DateTime createtime;

    private String logofilepath;

    @Enumerated(EnumType.STRING)
    private AccountLockedIssue lockissue;

    @Enumerated(EnumType.STRING)
    private AccountLockCase lockcase;

    /**
     * A plain string rather than an association, so loading this account never loads the inherited
     * one.
     */
    private String inheritedaccount;

    @Enumerated(EnumType.STRING)
    private InheritanceStatus inheritancestatus;

    private DateTime inheritdate;

    private DateTime resigndate;

    private int contactcountinprivate;

    /**
     * Inverse side: the accountguid column belongs to AccountPrivateSetting.account, so only
     * setting that side changes the stored link.
     */
    @OneToOne(mappedBy = "account")
    private AccountPrivateSetting accountprivatesetting;

    /**
     * With cascade ALL and orphanRemoval, saving the account saves these rows, and removing an
     * element from the list deletes its row. Change the list in place: Hibernate tracks the
     * original collection for orphan removal and can reject a flush after
     * setAccountsharetargetsettings replaces it.
     */
    @OneToMany(mappedBy = "account", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Accountsharetargetsetting> accountsharetargetsettings = new ArrayList<>();

    /**
     * Inverse side keyed by owneraccount with no cascade, so adding to or removing from this list
     * alone writes nothing.
     */
    @OneToMany(mappedBy = "owneraccount")
    private List<Category> categories = new ArrayList<>();

    public Account() {
    }

    /** Equal when the guids are equal (works for Hibernate proxies too). */
    @Override
    public boolean equals(Object o) {
        // Using instanceof rather than a getClass comparison lets a Hibernate proxy subclass of
        // Account match. Reading the other side through getGuid rather than its field lets a proxy
        // return the real value instead of its own unset field.
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        String otherGuid = ((Account) o).getGuid();
        // Two accounts without a guid are equal only when they are the same instance. Example: two
        // accounts with guid "a1" are equal and hash alike, while two new accounts with null guids
        // differ, yet both hash to 0.
        return guid != null && guid.equals(otherGuid);
    }

    @Override
    public int hashCode() {
        return guid == null ? 0 : guid.hashCode();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayname;
    }

    public void setDisplayName(String displayname) {
        this.displayname = displayname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    public AccountSubscriptionStatus getAccountSubscriptionStatus() {
        return accountsubscriptionstatus;
    }

    public void setAccountSubscriptionStatus(AccountSubscriptionStatus accountsubscriptionstatus) {
        this.accountsubscriptionstatus = accountsubscriptionstatus;
    }

    public DateTime getLastPasswordChangeTime() {
        return lastpasswordchangetime;
    }

    public void setLastPasswordChangeTime(DateTime lastpasswordchangetime) {
        this.lastpasswordchangetime = lastpasswordchangetime;
    }

    public String getAssistantguid() {
        return assistantguid;
    }

    public void setAssistantguid(String assistantguid) {
        this.assistantguid = assistantguid;
    }

    public boolean isExportAbility() {
        return exportability;
    }

    public void setExportAbility(boolean exportability) {
        this.exportability = exportability;
    }

    public boolean isSecretary() {
        return secretary;
    }

    public void setSecretary(boolean secretary) {
        this.secretary = secretary;
    }

    public boolean isPrintability() {
        return printability;
    }

    public void setPrintability(boolean printability) {
        this.printability = printability;
    }

    public AccountType getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(AccountType accounttype) {
        this.accounttype = accounttype;
    }

    public String getActivedirectoryserver() {
        return activedirectoryserver;
    }

    public void setActivedirectoryserver(String activedirectoryserver) {
        this.activedirectoryserver = activedirectoryserver;
    }

    public String getActivedirectorybasedn() {
        return activedirectorybasedn;
    }

    public void setActivedirectorybasedn(String activedirectorybasedn) {
        this.activedirectorybasedn = activedirectorybasedn;
    }

    public String getActivedirectoryaccountmail() {
        return activedirectoryaccountmail;
    }

    public void setActivedirectoryaccountmail(String activedirectoryaccountmail) {
        this.activedirectoryaccountmail = activedirectoryaccountmail;
    }

    public String getActivedirectoryguid() {
        return activedirectoryguid;
    }

    public void setActivedirectoryguid(String activedirectoryguid) {
        this.activedirectoryguid = activedirectoryguid;
    }

    public Account getBoss() {
        return boss;
    }

    public void setBoss(Account boss) {
        this.boss = boss;
    }

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }

    public String getLogoFilepath() {
        return logofilepath;
    }

    public void setLogoFilepath(String logofilepath) {
        this.logofilepath = logofilepath;
    }

    public AccountLockedIssue getLockIssue() {
        return lockissue;
    }

    public void setLockIssue(AccountLockedIssue lockissue) {
        this.lockissue = lockissue;
    }

    public AccountLockCase getLockCase() {
        return lockcase;
    }

    public void setLockCase(AccountLockCase lockcase) {
        this.lockcase = lockcase;
    }

    public String getInheritedAccount() {
        return inheritedaccount;
    }

    public void setInheritedAccount(String inheritedaccount) {
        this.inheritedaccount = inheritedaccount;
    }

    public InheritanceStatus getInheritancestatus() {
        return inheritancestatus;
    }

    public void setInheritancestatus(InheritanceStatus inheritancestatus) {
        this.inheritancestatus = inheritancestatus;
    }

    public DateTime getInheritDate() {
        return inheritdate;
    }

    public void setInheritDate(DateTime inheritdate) {
        this.inheritdate = inheritdate;
    }

    public DateTime getResignDate() {
        return resigndate;
    }

    public void setResignDate(DateTime resigndate) {
        this.resigndate = resigndate;
    }

    public int getContactcountinprivate() {
        return contactcountinprivate;
    }

    public void setContactcountinprivate(int contactcountinprivate) {
        this.contactcountinprivate = contactcountinprivate;
    }

    public AccountPrivateSetting getAccountPrivateSetting() {
        return accountprivatesetting;
    }

    public void setAccountPrivateSetting(AccountPrivateSetting accountprivatesetting) {
        this.accountprivatesetting = accountprivatesetting;
    }

    /**
     * Returns the live list, so a caller's changes go straight into the cascaded association.
     */
    public List<Accountsharetargetsetting> getAccountsharetargetsettings() {
        return accountsharetargetsettings;
    }

    public void setAccountsharetargetsettings(List<Accountsharetargetsetting> accountsharetargetsettings) {
        this.accountsharetargetsettings = accountsharetargetsettings;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
