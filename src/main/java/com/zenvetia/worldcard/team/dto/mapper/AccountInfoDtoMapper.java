/*
 * Copies identity, company, role, status and lock state of an Account into a new AccountInfo; a
 * null Account gives null, so a lookup result can be passed straight in.
 */
package com.zenvetia.worldcard.team.dto.mapper;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.entity.Account;
import org.springframework.stereotype.Component;

/**
 * Maps an Account to the AccountInfo that serves as the security principal and as the account
 * view handed to services.
 */
@Component("accountInfoDtoMapper")
public class AccountInfoDtoMapper implements DtoMapper<Account, AccountInfo> {

    @Override
    public AccountInfo transformToDto(Account account) {
        if (account == null) {
            return null;
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setGuid(account.getGuid());
        accountInfo.setEmail(account.getEmail());
        accountInfo.setName(account.getDisplayName());
        accountInfo.setCompanyGuid(account.getCompanyGuid());
        accountInfo.setRole(account.getRole());
        accountInfo.setStatus(account.getStatus());
        // Only these seven values are copied; password, boss, permissions and dates never reach
        // AccountInfo through this mapper, and the entity's displayname is what AccountInfo
        // receives as name.
        accountInfo.setLockedIssue(account.getLockIssue());
        return accountInfo;
    }
}
