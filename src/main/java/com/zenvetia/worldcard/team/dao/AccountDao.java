/*
 * Spring Data repository for Account rows keyed by a String guid. Derived finders get their query
 * from the method name; the others use JPQL with positional ?n parameters, and most of those are
 * scoped to the company guid.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Accounts.
 */
public interface AccountDao extends JpaRepository<Account, String> {

    /**
     * Returns null when no account matches. More than one case-insensitive match makes Spring Data
     * throw IncorrectResultSizeDataAccessException.
     */
    Account findByEmailIgnoreCase(String email);

    List<Account> findByBossGuid(String bossGuid);

    List<Account> findByInheritancestatusIn(List<InheritanceStatus> inheritanceStatuses);

    @Query("select a from Account a where a.companyGuid = ?1")
    List<Account> findAllbyCompany(String companyGuid);

    @Query("select a from Account a where a.companyGuid = ?1 and a.activedirectorybasedn = ?2")
    List<Account> findAllbyCompanyandBaseDN(String companyGuid, String baseDN);

    /**
     * Returns null when no account has that activedirectoryguid; several matches throw.
     */
    @Query("select a from Account a where a.activedirectoryguid = ?1")
    Account findbyADGuid(String adGuid);

    @Query("select a from Account a where a.accounttype = ?1 and a.companyGuid = ?2")
    List<Account> findByAccounttype(AccountType accountType, String companyGuid);

    @Query("select a from Account a where a.displayname = ?1 and a.companyGuid = ?2")
    List<Account> findByDisplayname(String displayName, String companyGuid);

    /**
     * Rows come back in database order, not in the order of the guid list, and guids without a row
     * are simply missing.
     */
    @Query("select a from Account a where a.guid in ?1")
    List<Account> findByGuidList(List<String> guids);

    @Query("select a from Account a where a.status in ?1 and a.companyGuid = ?2")
    List<Account> findByStatusIn(List<UserStatus> statuses, String companyGuid);

    /**
     * A JPQL count always yields a number, so this returns 0 rather than null when nothing
     * matches.
     */
    @Query("select count(a) from Account a where a.role = ?1 and a.companyGuid = ?2")
    Long countByRole(UserRole role, String companyGuid);

    /** Accounts whose inheritor is the given account, in the given inheritance state. */
    @Query("select count(a) from Account a where a.inheritedaccount = ?1 and a.inheritancestatus = ?2")
    Long countByInheritor(String inheritorGuid, InheritanceStatus inheritanceStatus);
}
