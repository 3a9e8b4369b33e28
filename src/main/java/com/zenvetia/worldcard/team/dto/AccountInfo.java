/*
 * Mutable account view, filled through setters and read by services and security checks.
 * ConvertToforDS copies it into the immutable AccountInfoForDS and drops lockedIssue on the way.
 * toString prints guid, email, role, status and lockedIssue, but leaves out name and companyGuid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import java.io.Serializable;

/**
 * Account view used by the services and as the authenticated principal
 * (MycardController's @PreAuthorize reads principal.status).
 */
public class AccountInfo implements Serializable {

    /**
     * The serial version is fixed, so serialized instances stay readable across builds as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String email;
    private String name;
    private String companyGuid;
    private UserRole role;
    private UserStatus status;
    /**
     * Changed only through setLockedIssue, and null until a lock issue is assigned.
     */
    private AccountLockedIssue lockedIssue;

    /**
     * Takes a snapshot, so later setter calls on this object do not reach the returned
     * AccountInfoForDS.
     */
    public AccountInfoForDS ConvertToforDS() {
        return new AccountInfoForDS(guid, email, name, companyGuid, role, status);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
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

    public AccountLockedIssue getLockedIssue() {
        return lockedIssue;
    }

    public void setLockedIssue(AccountLockedIssue lockedIssue) {
        this.lockedIssue = lockedIssue;
    }

    @Override
    public String toString() {
        return "AccountInfo{guid=" + guid + ", email=" + email + ", role=" + role + ", status=" + status
                + ", lockedIssue=" + lockedIssue + "}";
    }
}
