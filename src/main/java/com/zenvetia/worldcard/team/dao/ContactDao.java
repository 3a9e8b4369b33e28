/*
 * Spring Data repository for contacts. Most filters are JPQL built from shared string fragments,
 * and each fragment binds fixed positional parameters, so every method that uses a fragment must
 * order its arguments to match it. Counts pair with the guid and page finders that list the same
 * sets. The modifying queries run as bulk updates, so Contact entities already loaded in a session
 * keep stale values. Page queries rely on the caller's Pageable for ordering.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.enums.CategoryType;
import java.util.List;
import org.joda.time.DateTime;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * Contacts. "In a category" means the category is among the contact's categoriesOwnMe.
 * "Uncategory" means: in the owner's ALL category and in none of the owner's live NORMAL
 * categories. "UnCorrect" means iscorrected = false. "AccountCanView" means the contact is
 * shared to that account (accountsCanView).
 */
public interface ContactDao extends JpaRepository<Contact, String> {

    /**
     * Needs the alias c and binds ?1 to the owner's guid. It rejects a contact held by any
     * non-deleted NORMAL category of that owner. Deleted NORMAL categories and other category
     * types do not count against it.
     */
    String NOT_IN_OWNERS_NORMAL_CATEGORY = " and not exists (select n.guid from Category n join n.contacts nc"
            + " where nc.guid = c.guid and n.owneraccount.guid = ?1 and n.isdeleted = false"
            + " and n.categorytype = com.zenvetia.worldcard.team.enums.CategoryType.NORMAL)";

    /**
     * Binds ?1 to the owner guid and ?2 to that owner's ALL category guid. ?2 is matched only by
     * guid, so the caller must pass the right one. Example: a contact in ALL and in a deleted
     * NORMAL category is counted, but a contact in ALL and in one live NORMAL category is not.
     */
    String UNCATEGORY_OF_OWNER = "from Contact c join c.categoriesOwnMe k where k.guid = ?2"
            + " and c.owneraccount.guid = ?1 and c.isdeleted = false" + NOT_IN_OWNERS_NORMAL_CATEGORY;

    /**
     * Binds ?3 to the viewer's guid, so it fits only after fragments that use ?1 and ?2. It adds
     * the test that the viewer is among the contact's accountsCanView.
     */
    String CAN_VIEW_3 = " and exists (select cv.guid from Contact cv join cv.accountsCanView v"
            + " where cv.guid = c.guid and v.guid = ?3)";

    /**
     * Binds ?1 to the category guid and ?2 to an inclusive lower bound on modifytime. It does not
     * drop deleted contacts and has no order by.
     */
    String IN_CATEGORY_FROM_2 = "from Contact c join c.categoriesOwnMe k where k.guid = ?1 and c.modifytime >= ?2";

    List<Contact> findByGuidIn(List<String> guids);

    /**
     * Returns the first match or null; without a Sort, which row counts as first is up to the
     * database.
     */
    Contact findFirstByIsdeletedAndOwneraccountGuid(boolean isdeleted, String ownerGuid);

    /**
     * In a derived name the words between get and By are ignored, so LastContact orders nothing.
     * The latest contact comes only from the Sort in the Pageable.
     */
    Page<Contact> getLastContactByCompanyGuid(String companyGuid, Pageable pageable);

    /**
     * Keeps deleted contacts, unlike findGuidByCategory.
     */
    @Query("select c.guid from Contact c join c.categoriesOwnMe k where k.guid = ?1")
    List<String> findGuidByCategory_IncludeDeleted(String categoryGuid);

    @Query("select c.guid from Contact c join c.categoriesOwnMe k where k.guid = ?1 and c.isdeleted = false")
    List<String> findGuidByCategory(String categoryGuid);

    @Query("select c from Contact c join c.categoriesOwnMe k where k.guid = ?1 and c.isdeleted = false")
    List<Contact> findByCategory(String categoryGuid);

    /**
     * distinct is needed because a contact held by several categories of that type would otherwise
     * appear once per category.
     */
    @Query("select distinct c from Contact c join c.categoriesOwnMe k"
            + " where k.owneraccount = ?1 and k.categorytype = ?2 and c.isdeleted = false")
    List<Contact> findByCategorytypeOfAccount(Account account, CategoryType categoryType);

    @Query("select distinct c.guid from Contact c join c.categoriesOwnMe k"
            + " where k.owneraccount = ?1 and k.categorytype = ?2 and c.isdeleted = false")
    List<String> findGuidByCategorytypeOfAccount(Account account, CategoryType categoryType);

    @Query("select c.guid from Contact c where c.owneraccount.guid = ?1 and c.isdeleted = false")
    List<String> findGuidOwnedByAccount(String accountGuid);

    /** Contacts of the owner created within [from, to]. */
    @Query("select count(c) from Contact c where c.owneraccount.guid = ?1 and c.isdeleted = ?2"
            + " and c.createtime between ?3 and ?4")
    Long countByOwneraccountAndIsdeleted(String ownerGuid, boolean isdeleted, DateTime from, DateTime to);

    @Query("select count(c) from Contact c where c.owneraccount.guid = ?1 and c.isdeleted = ?2"
            + " and c.createtime between ?3 and ?4 and c.iscorrected = false")
    Long countByOwneraccountAndIsdeletedAndIsUnCorrect(String ownerGuid, boolean isdeleted, DateTime from, DateTime to);

    /**
     * Company-wide count, not limited to an owner.
     */
    @Query("select count(c) from Contact c where c.isdeleted = ?1 and c.companyGuid = ?2")
    Long countByIsdeletedwithCompany(boolean isdeleted, String companyGuid);

    /** Not yet corrected contacts of the given owners (bosses); the list must not be empty. */
    @Query("select count(c) from Contact c where c.isdeleted = ?1 and c.companyGuid = ?2"
            + " and c.owneraccount in ?3 and c.iscorrected = false")
    Long countByIsdeletedIsCorrectedwithCompany(boolean isdeleted, String companyGuid, List<Account> owners);

    /** Clears isvertify on the contacts of the given owners; an empty owner list changes nothing. */
    @Transactional
    default void clearVertifyFlatForAllBossWithCompany(String companyGuid, List<Account> owners) {
        // Skips the update for a null or empty list, so clearVertifyFlagOfOwners never gets an
        // empty in list.
        if (owners != null && !owners.isEmpty()) {
            clearVertifyFlagOfOwners(companyGuid, owners);
        }
    }

    /**
     * Returns the number of rows changed and does not refresh Contact entities already loaded.
     */
    @Transactional
    @Modifying
    @Query("update Contact c set c.isvertify = false where c.companyGuid = ?1 and c.owneraccount in ?2")
    int clearVertifyFlagOfOwners(String companyGuid, List<Account> owners);

    /**
     * Has no where clause, so it sets companyGuid on every contact in the table.
     */
    @Transactional
    @Modifying
    @Query("update Contact c set c.companyGuid = ?1")
    int updateContactWithCompanyGuid(String companyGuid);

    /**
     * Gives the same count as countByCategoryByNativeQuery, but in JPQL over the entity mapping.
     */
    @Query("select count(c) from Contact c join c.categoriesOwnMe k where k.guid = ?1 and c.isdeleted = false")
    Long countByCategory(String categoryGuid);

    /**
     * Native SQL over the contact_category and contact tables. The table and column names must
     * match the schema, because entity mappings do not apply here.
     */
    @Query(value = "select count(*) from contact_category cc join contact c on c.guid = cc.contactguid"
            + " where cc.categoryguid = ?1 and c.isdeleted = false", nativeQuery = true)
    Long countByCategoryByNativeQuery(String categoryGuid);

    @Query("select count(c) from Contact c join c.categoriesOwnMe k where k.guid = ?1 and c.isdeleted = false"
            + " and c.iscorrected = false")
    Long countUncorrectedByCategory(String categoryGuid);

    @Query("select count(c) from Contact c join c.categoriesOwnMe k where k.guid = ?1"
            + " and c.owneraccount.guid = ?2 and c.isdeleted = false")
    Long countByCategoryAndOwner(String categoryGuid, String ownerGuid);

    @Query("select count(c) from Contact c join c.categoriesOwnMe k where k.guid = ?1"
            + " and c.owneraccount.guid = ?2 and c.isdeleted = false and c.iscorrected = false")
    Long countByCategoryAndOwnerAndUnCorrect(String categoryGuid, String ownerGuid);

    /**
     * Example: category K, owner A and viewer V count A's live contacts in K that are shared to V.
     */
    @Query("select count(c) from Contact c join c.categoriesOwnMe k where k.guid = ?1"
            + " and c.owneraccount.guid = ?2 and c.isdeleted = false" + CAN_VIEW_3)
    Long countByCategoryAndOwnerAndAccountCanView(String categoryGuid, String ownerGuid, String viewerGuid);

    /**
     * Arguments follow UNCATEGORY_OF_OWNER: owner guid first, then the owner's ALL category guid.
     */
    @Query("select count(c) " + UNCATEGORY_OF_OWNER)
    Long countUncategoryByOwner(String ownerGuid, String allCategoryGuid);

    @Query("select count(c) " + UNCATEGORY_OF_OWNER + " and c.iscorrected = false")
    Long countUncategoryUnCorrectByOwner(String ownerGuid, String allCategoryGuid);

    /**
     * The viewer is the third argument because CAN_VIEW_3 binds ?3.
     */
    @Query("select count(c) " + UNCATEGORY_OF_OWNER + CAN_VIEW_3)
    Long countUncategoryByOwnerAndAccountCanView(String ownerGuid, String allCategoryGuid, String viewerGuid);

    /**
     * Drops deleted contacts. Order comes only from the Pageable's Sort, and without one,
     * successive pages can repeat or skip rows.
     */
    @Query(value = "select c " + IN_CATEGORY_FROM_2 + " and c.isdeleted = false",
            countQuery = "select count(c) " + IN_CATEGORY_FROM_2 + " and c.isdeleted = false")
    Page<Contact> findSeekByCategorybyOrderModifyTimeLimitCountWithoutDeleted(String categoryGuid, DateTime from, Pageable pageable);

    /**
     * Same as the method above, but deleted contacts are kept.
     */
    @Query(value = "select c " + IN_CATEGORY_FROM_2, countQuery = "select count(c) " + IN_CATEGORY_FROM_2)
    Page<Contact> findSeekByCategorybyOrderModifyTimeLimitCount(String categoryGuid, DateTime from, Pageable pageable);

    /** Modified in [seekTime, beforeTime). */
    @Query(value = "select c " + IN_CATEGORY_FROM_2 + " and c.modifytime < ?3",
            countQuery = "select count(c) " + IN_CATEGORY_FROM_2 + " and c.modifytime < ?3")
    Page<Contact> findByCategorybyOrderModifyTimeLimitCountBeforeTime(String categoryGuid, DateTime seekTime,
            DateTime beforeTime, Pageable pageable);

    /**
     * Same query text as findSeekByCategorybyOrderModifyTimeLimitCount and the next method; the
     * three differ only in name.
     */
    @Query(value = "select c " + IN_CATEGORY_FROM_2, countQuery = "select count(c) " + IN_CATEGORY_FROM_2)
    Page<Contact> findByCategorybyOrderModifyTimeLimitAfterSetTime(String categoryGuid, DateTime from, Pageable pageable);

    @Query(value = "select c " + IN_CATEGORY_FROM_2, countQuery = "select count(c) " + IN_CATEGORY_FROM_2)
    Page<Contact> findByCategorybyOrderModifyTimeLimitAfterSeekTime(String categoryGuid, DateTime from, Pageable pageable);
}
