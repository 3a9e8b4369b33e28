/*
 * Immutable account entry whose fields are all set once by the constructor and only read
 * afterwards. It carries the same fields as AccountInfo except lockedIssue, and
 * AccountInfo.ConvertToforDS builds it.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;

/**
 * Account entry of the system account list (SystemController GetAccountList).
 */
public class AccountInfoForDS {

    private String guid;
    private String email;
    private String name;
    private String companyGuid;
    private UserRole role;
    private UserStatus status;

    /**
     * Stores every argument as given, nulls included, with no checks.
     */
    public AccountInfoForDS(String guid, String email, String name, String companyGuid, UserRole role,
                            UserStatus status) {
        this.guid = guid;
        this.email = email;
        this.name = name;
        this.companyGuid = companyGuid;
        this.role = role;
        this.status = status;
    }

    public String getGuid() {
        return guid;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public UserRole getRole() {
        return role;
    }

    public UserStatus getStatus() {
        return status;
    }
}
