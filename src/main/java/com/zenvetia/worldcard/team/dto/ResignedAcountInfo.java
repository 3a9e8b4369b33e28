/*
 * Carries one resigned or inheriting account between layers as a plain mutable bean: who the
 * account is, its role and status, its export and print permissions, and its inheritance link to
 * another account. Every field has a matching getter and setter with no checks. Object references
 * stay null until set, and the two permission flags start false. The dates are Joda DateTime
 * values, the same type the Account entity uses for its own dates.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import org.joda.time.DateTime;

/**
 * An account that resigned or is being inherited, with its inheritance state.
 */
public class ResignedAcountInfo {

    private String guid;
    private String email;
    private String name;
    private UserRole role;
    private UserStatus status;
    private DateTime createDate;
    private boolean exportAbility;
    private boolean printAbility;
    /**
     * Guid of the account that takes over, held as a plain string, so nothing here checks that it
     * names an existing account or differs from guid.
     */
    private String inheritorGuid;
    private InheritanceStatus inheritanceStatus;
    /**
     * Held as a String, while Account keeps its boss as an Account entity, so whoever fills this
     * bean decides which value of the boss is copied in.
     */
    private String boss;
    private DateTime inheritDate;
    /**
     * Null until set; nothing in this bean orders resignDate against inheritDate.
     */
    private DateTime resignDate;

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

    public DateTime getCreateDate() {
        return createDate;
    }

    public void setCreateDate(DateTime createDate) {
        this.createDate = createDate;
    }

    public boolean isExportAbility() {
        return exportAbility;
    }

    public void setExportAbility(boolean exportAbility) {
        this.exportAbility = exportAbility;
    }

    public boolean isPrintAbility() {
        return printAbility;
    }

    public void setPrintAbility(boolean printAbility) {
        this.printAbility = printAbility;
    }

    public String getInheritorGuid() {
        return inheritorGuid;
    }

    public void setInheritorGuid(String inheritorGuid) {
        this.inheritorGuid = inheritorGuid;
    }

    public InheritanceStatus getInheritanceStatus() {
        return inheritanceStatus;
    }

    public void setInheritanceStatus(InheritanceStatus inheritanceStatus) {
        this.inheritanceStatus = inheritanceStatus;
    }

    public String getBoss() {
        return boss;
    }

    public void setBoss(String boss) {
        this.boss = boss;
    }

    public DateTime getInheritDate() {
        return inheritDate;
    }

    public void setInheritDate(DateTime inheritDate) {
        this.inheritDate = inheritDate;
    }

    public DateTime getResignDate() {
        return resignDate;
    }

    public void setResignDate(DateTime resignDate) {
        this.resignDate = resignDate;
    }
}
