/*
 * Repository for per-account contact state rows. It offers lookups by account and contact, plus
 * paged queries over statusupdatetime. The paged queries bind parameters by position, so the time
 * arguments come first and the account comes last, matching ?1..?3 in the JPQL. Reordering the
 * Java parameters without renumbering the placeholders breaks the binding. Each paged query has a
 * matching countQuery so the Page can report its total.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import java.util.List;
import org.joda.time.DateTime;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Per-account contact states. The time finders page by statusupdatetime; WithoutDeleted leaves out rows
 * whose contact was taken out of the account's private area.
 */
public interface ContactStatusForAccountDao extends JpaRepository<Contactstatusforaccount, String> {

    /**
     * Derived query that returns the first matching row, or null when the account and contact have
     * none.
     */
    Contactstatusforaccount findFirstByAccountAndContact(Account account, Contact contact);

    /**
     * Returns the rows for one contact across every account, matched on the contact's guid
     * property.
     */
    List<Contactstatusforaccount> findByContactGuid(String contactGuid);

    List<Contactstatusforaccount> findByAccountGuidAndContactGuid(String accountGuid, String contactGuid);

    /**
     * The lower bound is inclusive. With a seekTime of 10:00, a row stamped exactly 10:00 is
     * returned here but not by findAfterTime.
     */
    @Query(value = "select s from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime >= ?1",
            countQuery = "select count(s) from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime >= ?1")
    Page<Contactstatusforaccount> findAfterSeekTime(DateTime seekTime, Account account, Pageable pageable);

    @Query(value = "select s from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime >= ?1"
            + " and s.isdeletedfromaccount = false",
            countQuery = "select count(s) from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime >= ?1"
            + " and s.isdeletedfromaccount = false")
    Page<Contactstatusforaccount> findAfterSeekTimeWithoutDeleted(DateTime seekTime, Account account, Pageable pageable);

    /**
     * The lower bound is strict, so a row stamped exactly at time is skipped.
     */
    @Query(value = "select s from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime > ?1",
            countQuery = "select count(s) from Contactstatusforaccount s where s.account = ?2 and s.statusupdatetime > ?1")
    Page<Contactstatusforaccount> findAfterTime(DateTime time, Account account, Pageable pageable);

    /**
     * between includes both ends, so rows stamped exactly at from and exactly at to are both
     * returned.
     */
    @Query(value = "select s from Contactstatusforaccount s where s.account = ?3 and s.statusupdatetime between ?1 and ?2",
            countQuery = "select count(s) from Contactstatusforaccount s where s.account = ?3"
            + " and s.statusupdatetime between ?1 and ?2")
    Page<Contactstatusforaccount> findBetweenSeekTime(DateTime from, DateTime to, Account account, Pageable pageable);

    /**
     * The count query repeats the isdeletedfromaccount filter so the page total agrees with the
     * rows returned.
     */
    @Query(value = "select s from Contactstatusforaccount s where s.account = ?3 and s.statusupdatetime between ?1 and ?2"
            + " and s.isdeletedfromaccount = false",
            countQuery = "select count(s) from Contactstatusforaccount s where s.account = ?3"
            + " and s.statusupdatetime between ?1 and ?2 and s.isdeletedfromaccount = false")
    Page<Contactstatusforaccount> findBetweenSeekTimeWithoutDeleted(DateTime from, DateTime to, Account account, Pageable pageable);
}
