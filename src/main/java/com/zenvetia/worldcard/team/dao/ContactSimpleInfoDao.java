/*
 * Repository for contact simple infos, the rows used in contact lists. Guid finders are built from
 * a base select plus appended fragments, each binding fixed positional parameters. Because the
 * Sort argument takes no ?n slot, the numbers count only the other arguments, in order. The
 * finders return simple-info guids, not contact guids, and the page finders return whole rows with
 * ordering from the Pageable.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import java.util.List;
import org.joda.time.DateTime;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Simple (list) infos of contacts. The guid finders return the guids of the simple infos, sorted
 * by the given Sort, for contacts not deleted and whose simple info createtime is within
 * [start, end]; the Sort parameter does not count in the ?n numbering. The category rules are
 * those of ContactDao.
 */
public interface ContactSimpleInfoDao extends JpaRepository<Contactsimpleinfo, String> {

    /**
     * Binds ?1 to a category guid; IN_CATEGORY_2 is the same test bound at ?2.
     */
    String IN_CATEGORY_1 = " and c.guid in (select cc.guid from Contact cc join cc.categoriesOwnMe k where k.guid = ?1)";

    String IN_CATEGORY_2 = " and c.guid in (select cc.guid from Contact cc join cc.categoriesOwnMe k where k.guid = ?2)";

    /**
     * Same exclusion as ContactDao's fragment, with the owner at ?1.
     */
    String NOT_IN_OWNERS_NORMAL_CATEGORY_1 = " and not exists (select n.guid from Category n join n.contacts nc"
            + " where nc.guid = c.guid and n.owneraccount.guid = ?1 and n.isdeleted = false"
            + " and n.categorytype = com.zenvetia.worldcard.team.enums.CategoryType.NORMAL)";

    /**
     * Binds ?3 to the viewer guid, so any time bounds after it move to ?4 and ?5.
     */
    String CAN_VIEW_3 = " and exists (select cv.guid from Contact cv join cv.accountsCanView v"
            + " where cv.guid = c.guid and v.guid = ?3)";

    /**
     * Base of every guid finder. It joins each simple info to its contact, drops deleted contacts,
     * and ends with a where clause so fragments can follow starting with " and".
     */
    String GUIDS = "select s.guid from Contactsimpleinfo s join s.contact c where c.isdeleted = false";

    /**
     * ?1 is the owner and ?2 the owner's ALL category. The exclusion reuses ?1, so both tests
     * refer to the same owner.
     */
    String UNCATEGORY_1_2 = GUIDS + " and c.owneraccount.guid = ?1" + IN_CATEGORY_2 + NOT_IN_OWNERS_NORMAL_CATEGORY_1;

    /**
     * Here the category is ?1 and the owner ?2, the reverse of UNCATEGORY_1_2.
     */
    String CATEGORY_1_OWNER_2 = GUIDS + " and c.owneraccount.guid = ?2" + IN_CATEGORY_1;

    /**
     * Filters only by category at ?1, with no owner filter and no order.
     */
    String PAGE_BY_CATEGORY = "from Contactsimpleinfo s join s.contact c where c.isdeleted = false" + IN_CATEGORY_1;

    List<Contactsimpleinfo> findByGuidIn(List<String> guids);

    List<Contactsimpleinfo> findByContactIn(List<Contact> contacts);

    @Query("select s from Contactsimpleinfo s where s.contact.guid in ?1")
    List<Contactsimpleinfo> findByContactGuids(List<String> contactGuids);

    /**
     * The count query reuses the same fragment, so the total matches the content.
     */
    @Query(value = "select s " + PAGE_BY_CATEGORY, countQuery = "select count(s) " + PAGE_BY_CATEGORY)
    Page<Contactsimpleinfo> findPageByCategory(String categoryGuid, Pageable pageable);

    @Query(value = "select s " + PAGE_BY_CATEGORY + " and c.iscorrected = false",
            countQuery = "select count(s) " + PAGE_BY_CATEGORY + " and c.iscorrected = false")
    Page<Contactsimpleinfo> findPageWithUncorrectedByCategory(String categoryGuid, Pageable pageable);

    @Query(value = "select s from Contactsimpleinfo s where s.contact.guid in ?1",
            countQuery = "select count(s) from Contactsimpleinfo s where s.contact.guid in ?1")
    Page<Contactsimpleinfo> findPageByContactGuidList(List<String> contactGuids, Pageable pageable);

    /**
     * Sort comes first but binds nothing, so start, end and companyGuid are ?1, ?2 and ?3. Both
     * time bounds are included.
     */
    @Query(GUIDS + " and s.createtime between ?1 and ?2 and c.companyGuid = ?3")
    List<String> findGuidByAllUndeleted(Sort sort, DateTime start, DateTime end, String companyGuid);

    @Query(GUIDS + " and s.createtime between ?1 and ?2 and c.companyGuid = ?3 and c.iscorrected = false")
    List<String> findGuidByAllUnCorrectUndeleted(Sort sort, DateTime start, DateTime end, String companyGuid);

    /**
     * The account is ?1; the Sort in second position does not shift start and end from ?2 and ?3.
     */
    @Query(GUIDS + " and c.owneraccount.guid = ?1 and s.createtime between ?2 and ?3 and c.iscorrected = false")
    List<String> findGuidByAllUnCorrectUndeletedAndAccount(String accountGuid, Sort sort, DateTime start, DateTime end);

    @Query(GUIDS + " and c.owneraccount.guid = ?1 and s.createtime between ?2 and ?3")
    List<String> findGuidOwnedByAccount(String accountGuid, Sort sort, DateTime start, DateTime end);

    /**
     * ?3 and ?4 are start and end once Sort is skipped.
     */
    @Query(UNCATEGORY_1_2 + " and s.createtime between ?3 and ?4")
    List<String> findGuidUncategoryByContactOwner(String ownerGuid, String allCategoryGuid, Sort sort,
            DateTime start, DateTime end);

    @Query(UNCATEGORY_1_2 + " and s.createtime between ?3 and ?4 and c.iscorrected = false")
    List<String> findGuidUncategoryByContactOwnerUnCorrect(String ownerGuid, String allCategoryGuid, Sort sort,
            DateTime start, DateTime end);

    /**
     * The viewer sits at ?3, which pushes start and end to ?4 and ?5.
     */
    @Query(UNCATEGORY_1_2 + CAN_VIEW_3 + " and s.createtime between ?4 and ?5")
    List<String> findGuidUncategoryByContactOwnerAndAccountCanView(String ownerGuid, String allCategoryGuid,
            String viewerGuid, Sort sort, DateTime start, DateTime end);

    /**
     * The category is the first argument and the owner the second, matching CATEGORY_1_OWNER_2.
     */
    @Query(CATEGORY_1_OWNER_2 + " and s.createtime between ?3 and ?4")
    List<String> findGuidByCategoryAndContactOwner(String categoryGuid, String ownerGuid, Sort sort,
            DateTime start, DateTime end);

    @Query(CATEGORY_1_OWNER_2 + " and s.createtime between ?3 and ?4 and c.iscorrected = false")
    List<String> findGuidByCategoryAndContactOwnerAndUnCorrect(String categoryGuid, String ownerGuid, Sort sort,
            DateTime start, DateTime end);

    /**
     * Example order of arguments: category, owner, viewer, Sort, start, end, bound as ?1 to ?5.
     */
    @Query(CATEGORY_1_OWNER_2 + CAN_VIEW_3 + " and s.createtime between ?4 and ?5")
    List<String> findGuidByCategoryAndContactOwnerAndAccountCanView(String categoryGuid, String ownerGuid,
            String viewerGuid, Sort sort, DateTime start, DateTime end);

    /**
     * Contacts in the account's private area that the account has not exported to Salesforce (as
     * lead or contact) yet, i.e. without such a Crmexportinfo row.
     */
    @Query(GUIDS + " and exists (select st.guid from Contactstatusforaccount st where st.contact.guid = c.guid"
            + " and st.account.guid = ?1 and st.isdeletedfromaccount = false)"
            + " and not exists (select x.guid from Crmexportinfo x where x.accountguid = ?1 and x.contactguid = c.guid"
            + " and x.crmtype in (com.zenvetia.worldcard.team.enums.CrmTargetType.SALESFORCE_LEAD,"
            + " com.zenvetia.worldcard.team.enums.CrmTargetType.SALESFORCE_CONTACT))"
            + " and s.createtime between ?2 and ?3")
    List<String> findGuidsPageWithUnexportedToSalesforce(String accountGuid, Sort sort, DateTime start, DateTime end);
}
