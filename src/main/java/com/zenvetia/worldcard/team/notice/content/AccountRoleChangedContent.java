/*
 * Immutable value with no getters: the operator by name and guid, and the new role as a UserRole
 * enum constant, which Gson writes by its constant name unless the enum says otherwise.
 */
package com.zenvetia.worldcard.team.notice.content;

import com.zenvetia.worldcard.team.enums.UserRole;

/**
 * Notice content: an operator changed the role of an account.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountRoleChangedContent {

    private final String operatorName;
    private final String operatorGuid;
    private final UserRole newRole;

    public AccountRoleChangedContent(String operatorName, String operatorGuid, UserRole newRole) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.newRole = newRole;
    }
}
