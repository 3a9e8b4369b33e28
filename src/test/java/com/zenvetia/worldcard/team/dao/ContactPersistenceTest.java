/*
 * Runs against the full Spring context plus a TestSeed bean that creates companies and accounts,
 * and writes entities straight through the DAOs. Each test first sets the shared company field,
 * because the contact builder reads its guid. The builders then save contacts, simple-info rows,
 * status rows, categories, CRM export rows, image rows and action logs with chosen times and
 * flags. Tests flush the EntityManager so the DAO queries see the pending rows, then compare the
 * finders' results with lists or sets traced from those times and flags.
 */
package com.zenvetia.worldcard.team.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.annotation.Transactional;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactimage;
import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.entity.Crmexportinfo;
import com.zenvetia.worldcard.team.enums.ActionType;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ContactPhoneType;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * Contacts and their child rows through the repositories, the way ContactPrivateServiceImpl writes them, and the
 * @Query filters the contact list, count and sync jobs rest on. Each test runs in a transaction that is rolled back.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Transactional
public class ContactPersistenceTest {

    // Newest creation time comes first, with guid ascending as tie-break, so equal times still
    // give a fixed order. Every ordered list assertion below depends on this.
    private static final Sort SORT = new Sort(new Sort.Order(Sort.Direction.DESC, "createtime"),
            new Sort.Order(Sort.Direction.ASC, "guid"));

    @Autowired private TestSeed seed;
    @Autowired private ContactDao contactDao;
    @Autowired private ContactNameDao contactNameDao;
    @Autowired private ContactPhoneDao contactPhoneDao;
    @Autowired private ContactEmailDao contactEmailDao;
    @Autowired private ContactAddressDao contactAddressDao;
    @Autowired private ContactImageDao contactImageDao;
    @Autowired private ContactImageContentDao contactImageContentDao;
    @Autowired private ContactImageActionLogDao contactImageActionLogDao;
    @Autowired private ContactSimpleInfoDao contactSimpleInfoDao;
    @Autowired private ContactStatusForAccountDao contactStatusForAccountDao;
    @Autowired private CategoryDao categoryDao;
    @Autowired private CrmexportinfoDao crmexportinfoDao;
    @Autowired private ObjectMapper objectMapper;
    @PersistenceContext private EntityManager em;

    // Set at the start of each test; contact() reads its guid, so calling a builder first throws
    // NullPointerException.
    private Company company;

    @Test
    public void contactWithChildRowsIsStoredAndReadBack() throws Exception {
        company = seed.company();
        Account owner = seed.account(company, UserRole.NORMAL_USER);
        DateTime created = new DateTime(2020, 5, 1, 10, 0, 0);

        // createContactImage: the image content is stored first, unattached
        byte[] content = {1, 2, 3, 4};
        Contactimagewithcontent upload = new Contactimagewithcontent();
        upload.setGuid(UUIDGenerator.getRandomUUID());
        upload.setSha1(DigestUtils.sha1Hex(content));
        upload.setContentData(content);
        contactImageContentDao.save(upload);
        // Flushed so the content row exists in the database before it is looked up again by the
        // same guid through the Contactimage mapping.
        em.flush();

        // createContact
        Contact contact = contact(owner, created, false, false);

        // setContactContentImageByType: the stored row is attached as the front image
        Contactimage image = contactImageDao.findOne(upload.getGuid());
        // The row found by the upload's guid is that same image row; setting its type, times and
        // contact attaches it to the contact.
        image.setImageType(ContactImageType.FRONT);
        image.setCreateTime(new DateTime());
        image.setUpdateTime(new DateTime());
        image.setContact(contact);
        contactImageDao.save(image);

        // generateContact...AndSaveToDB, from the info lists as the request body carries them
        List<Contactname> names = new ArrayList<>();
        for (String json : new String[] {"{\"firstName\":\"John\",\"lastName\":\"Smith\"}",
                "{\"firstName\":\"Wei\",\"lastName\":\"Li\"}"}) {
            // Each JSON body is read into the request info type and turned into an entity with
            // newContactname, so the JSON field names are exercised too.
            Contactname name = objectMapper.readValue(json, ContactnameInfo.class).newContactname();
            name.setContact(contact);
            // The field order follows list position, 0 for John Smith and 1 for Wei Li; the
            // read-back sorts on it to get that order.
            name.setFieldOrder(names.size());
            names.add(name);
        }
        contactNameDao.save(names);

        // The type strings map to enum values, CELL to ContactPhoneType.CELL and HOME below to
        // ContactFieldType.HOME, as the checks after reload confirm.
        Contactphone phone = objectMapper.readValue("{\"type\":\"CELL\",\"value\":\"+886 912 345 678\"}",
                ContactphoneInfo.class).newContactphone();
        phone.setContact(contact);
        phone.setFieldorder(0);
        contactPhoneDao.save(Arrays.asList(phone));

        Contactemail email = objectMapper.readValue("{\"type\":\"BUSINESS\",\"value\":\"john@example.test\"}",
                ContactemailInfo.class).newContactemail();
        email.setContact(contact);
        email.setFieldorder(0);
        contactEmailDao.save(Arrays.asList(email));

        Contactaddress address = objectMapper.readValue("{\"type\":\"HOME\",\"street\":\"1 Main St\","
                + "\"city\":\"Taipei\",\"zip\":\"100\",\"countryCode\":\"TW\"}", ContactaddressInfo.class)
                .newContactaddress();
        address.setContact(contact);
        address.setFieldorder(0);
        contactAddressDao.save(Arrays.asList(address));

        // The flush writes every pending insert and update. The clear then detaches all entities,
        // so findOne reloads from the database and the checks read stored columns, not the objects
        // built above.
        em.flush();
        em.clear();

        Contact read = contactDao.findOne(contact.getGuid());
        assertEquals(owner.getGuid(), read.getOwnerAccount().getGuid());
        // DateTime.equals also compares zone and chronology, so the stored create time must come
        // back in the same zone as created.
        assertEquals(created, read.getCreateTime());
        assertEquals(Arrays.asList("John Smith", "Wei Li"), read.getContactnames().stream()
                .sorted(Comparator.comparing(Contactname::getFieldOrder))
                .map(n -> n.getFirstName() + " " + n.getLastName()).collect(Collectors.toList()));
        assertEquals(1, read.getContactphones().size());
        assertEquals(ContactPhoneType.CELL, read.getContactphones().get(0).getPhoneType());
        assertEquals("+886 912 345 678", read.getContactphones().get(0).getPhoneValue());
        assertEquals("john@example.test", read.getContactemails().get(0).getEmailValue());
        Contactaddress readAddress = read.getContactaddresses().get(0);
        assertEquals(ContactFieldType.HOME, readAddress.getAddressType());
        // Joins the four address columns with | so one assertion checks them all.
        assertEquals("1 Main St|Taipei|100|TW", readAddress.getStreet() + "|" + readAddress.getCity() + "|"
                + readAddress.getZip() + "|" + readAddress.getCountryCode());
        assertEquals(1, read.getContactimages().size());
        assertEquals(ContactImageType.FRONT, read.getContactimages().get(0).getImageType());
        // The SHA-1 set on the upload is read back through the Contactimage mapping.
        assertEquals(DigestUtils.sha1Hex(content), read.getContactimages().get(0).getSha1());
        // the content written by createContactImage survives attaching the image
        assertArrayEquals(content, read.getContactimagewithcontents().get(0).getContentData());
        // upload itself never set a create time, so this value comes from the one set on image
        // when it was attached.
        assertNotNull(read.getContactimagewithcontents().get(0).getCreateTime());
    }

    /** Deleted/undeleted and uncorrected filters, and the created-time window of the owner and company counts. */
    @Test
    public void deletedUncorrectedAndCreatedTimeFilters() {
        company = seed.company();
        Account owner = seed.account(company, UserRole.NORMAL_USER);
        Account other = seed.account(company, UserRole.NORMAL_USER);
        DateTime t = new DateTime(2020, 5, 1, 10, 0, 0);
        // corrected and uncorrected fall inside every window below. deleted is counted only when
        // asking for deleted rows. late, at t+2d, falls outside every window except the last one,
        // and othersContact belongs to the second account.
        Contact corrected = contact(owner, t, true, false);
        Contact uncorrected = contact(owner, t.plusMinutes(1), false, false);
        Contact deleted = contact(owner, t.plusMinutes(2), false, true);
        Contact late = contact(owner, t.plusDays(2), false, false);
        Contact othersContact = contact(other, t.plusMinutes(3), false, false);
        em.flush();

        // Window t-1m to t+1d: the owner's undeleted contacts are corrected and uncorrected,
        // giving 2; deleted gives 1; and only uncorrected is both undeleted and not corrected.
        DateTime from = t.minusMinutes(1), to = t.plusDays(1);
        assertEquals(2L, (long) contactDao.countByOwneraccountAndIsdeleted(owner.getGuid(), false, from, to));
        assertEquals(1L, (long) contactDao.countByOwneraccountAndIsdeleted(owner.getGuid(), true, from, to));
        assertEquals(1L, (long) contactDao.countByOwneraccountAndIsdeletedAndIsUnCorrect(owner.getGuid(), false, from, to));
        // The company count has no time window, so late and othersContact both count: 4 undeleted
        // contacts.
        assertEquals(4L, (long) contactDao.countByIsdeletedwithCompany(false, company.getGuid()));
        assertEquals(2L, (long) contactDao.countByIsdeletedIsCorrectedwithCompany(false, company.getGuid(),
                Arrays.asList(owner)));
        // No window here either: all three undeleted contacts of the owner, compared as contact
        // guids in any order.
        assertEquals(set(corrected, uncorrected, late), new HashSet<>(contactDao.findGuidOwnedByAccount(owner.getGuid())));

        // These finders return simple-info guids, hence guid(). Window t to t+5m keeps the
        // contacts at t, t+1m and t+3m, newest first, and drops deleted at t+2m.
        assertEquals(Arrays.asList(guid(othersContact), guid(uncorrected), guid(corrected)),
                contactSimpleInfoDao.findGuidByAllUndeleted(SORT, t, t.plusMinutes(5), company.getGuid()));
        // The same window without corrected leaves othersContact and uncorrected.
        assertEquals(Arrays.asList(guid(othersContact), guid(uncorrected)),
                contactSimpleInfoDao.findGuidByAllUnCorrectUndeleted(SORT, t, t.plusMinutes(5), company.getGuid()));
        // Narrowed to the owner, only uncorrected remains.
        assertEquals(Arrays.asList(guid(uncorrected)), contactSimpleInfoDao.findGuidByAllUnCorrectUndeletedAndAccount(
                owner.getGuid(), SORT, t, t.plusMinutes(5)));
        // late, created exactly at t+2d, is in the list, so this finder's upper bound is
        // inclusive; corrected at exactly t shows the lower bound is inclusive too.
        assertEquals(Arrays.asList(guid(late), guid(uncorrected), guid(corrected)),
                contactSimpleInfoDao.findGuidOwnedByAccount(owner.getGuid(), SORT, t, t.plusDays(2)));
    }

    /**
     * Uncategorised: in the owner's ALL category and in none of the owner's live NORMAL categories; the category
     * finders, the viewer filter (shared to that account) and the uncorrected variants.
     */
    @Test
    public void uncategorisedCategoryAndCanViewFilters() {
        company = seed.company();
        Account owner = seed.account(company, UserRole.NORMAL_USER);
        Account viewer = seed.account(company, UserRole.NORMAL_USER);
        // all is the owner's ALL category; deletedNormal is a NORMAL category marked deleted,
        // which does not count as categorising a contact.
        Category all = category(owner, CategoryType.ALL, false);
        Category normal = category(owner, CategoryType.NORMAL, false);
        Category deletedNormal = category(owner, CategoryType.NORMAL, true);
        DateTime t = new DateTime(2020, 5, 1, 10, 0, 0);
        // All four contacts are in all. inNormal is also in a live NORMAL category,
        // inDeletedNormal only in the deleted one, and deletedContact is itself deleted.
        Contact onlyAll = contact(owner, t, true, false, all);
        Contact inNormal = contact(owner, t.plusMinutes(1), false, false, all, normal);
        Contact inDeletedNormal = contact(owner, t.plusMinutes(2), false, false, all, deletedNormal);
        Contact deletedContact = contact(owner, t.plusMinutes(3), false, true, all);
        // viewer gets view rights on onlyAll and inNormal only; these links are written at the
        // flush below.
        onlyAll.getAccountsCanView().add(viewer);
        inNormal.getAccountsCanView().add(viewer);
        em.flush();

        String o = owner.getGuid(), v = viewer.getGuid();
        DateTime to = t.plusHours(1);
        // Uncategorised and undeleted: onlyAll and inDeletedNormal give 2. Of those, only
        // inDeletedNormal is uncorrected, giving 1, and viewer can see only onlyAll, giving 1.
        assertEquals(2L, (long) contactDao.countUncategoryByOwner(o, all.getGuid()));
        assertEquals(1L, (long) contactDao.countUncategoryUnCorrectByOwner(o, all.getGuid()));
        assertEquals(1L, (long) contactDao.countUncategoryByOwnerAndAccountCanView(o, all.getGuid(), v));
        // Newest first: inDeletedNormal at t+2m comes before onlyAll at t.
        assertEquals(Arrays.asList(guid(inDeletedNormal), guid(onlyAll)),
                contactSimpleInfoDao.findGuidUncategoryByContactOwner(o, all.getGuid(), SORT, t, to));
        assertEquals(Arrays.asList(guid(inDeletedNormal)),
                contactSimpleInfoDao.findGuidUncategoryByContactOwnerUnCorrect(o, all.getGuid(), SORT, t, to));
        assertEquals(Arrays.asList(guid(onlyAll)),
                contactSimpleInfoDao.findGuidUncategoryByContactOwnerAndAccountCanView(o, all.getGuid(), v, SORT, t, to));

        // Three, not four: the deleted contact is left out of the category count, and the
        // native-query variant must agree.
        assertEquals(3L, (long) contactDao.countByCategory(all.getGuid()));
        assertEquals(3L, (long) contactDao.countByCategoryByNativeQuery(all.getGuid()));
        // This finder keeps deleted contacts and returns contact guids, so set() is used instead
        // of guid().
        assertEquals(set(onlyAll, inNormal, inDeletedNormal, deletedContact),
                new HashSet<>(contactDao.findGuidByCategory_IncludeDeleted(all.getGuid())));
        // The uncorrected members of all are inNormal and inDeletedNormal.
        assertEquals(2L, (long) contactDao.countUncorrectedByCategory(all.getGuid()));
        // normal holds only inNormal, and viewer can see it.
        assertEquals(1L, (long) contactDao.countByCategoryAndOwnerAndAccountCanView(normal.getGuid(), o, v));
        // The same category finders as lists, t to t+1h, newest first: all three undeleted
        // members, then the two uncorrected ones, then the two viewer can see.
        assertEquals(Arrays.asList(guid(inDeletedNormal), guid(inNormal), guid(onlyAll)),
                contactSimpleInfoDao.findGuidByCategoryAndContactOwner(all.getGuid(), o, SORT, t, to));
        assertEquals(Arrays.asList(guid(inDeletedNormal), guid(inNormal)),
                contactSimpleInfoDao.findGuidByCategoryAndContactOwnerAndUnCorrect(all.getGuid(), o, SORT, t, to));
        assertEquals(Arrays.asList(guid(inNormal), guid(onlyAll)),
                contactSimpleInfoDao.findGuidByCategoryAndContactOwnerAndAccountCanView(all.getGuid(), o, v, SORT, t, to));
        // Only totalElements is checked; the 2 uncorrected members fit on the first page of 10.
        assertEquals(2L, contactSimpleInfoDao.findPageWithUncorrectedByCategory(all.getGuid(), new PageRequest(0, 10, SORT))
                .getTotalElements());
    }

    /** In the account's private area and not yet exported to Salesforce (lead or contact). */
    @Test
    public void unexportedToSalesforceFilter() {
        company = seed.company();
        Account account = seed.account(company, UserRole.NORMAL_USER);
        Account other = seed.account(company, UserRole.NORMAL_USER);
        DateTime t = new DateTime(2020, 5, 1, 10, 0, 0);
        // Each privateContact also gets a status row for account; the one at t+5m is marked
        // deleted from the account and must not appear.
        Contact notExported = privateContact(account, t, false);
        Contact asLead = privateContact(account, t.plusMinutes(1), false);
        Contact asContact = privateContact(account, t.plusMinutes(2), false);
        Contact toSugar = privateContact(account, t.plusMinutes(3), false);
        Contact byOther = privateContact(account, t.plusMinutes(4), false);
        privateContact(account, t.plusMinutes(5), true);
        // Export rows: asLead and asContact go to the two Salesforce targets through account,
        // toSugar goes to another CRM, and byOther goes to Salesforce but through the other
        // account.
        export(account, asLead, CrmTargetType.SALESFORCE_LEAD);
        export(account, asContact, CrmTargetType.SALESFORCE_CONTACT);
        export(account, toSugar, CrmTargetType.SUGAR_CRM);
        export(other, byOther, CrmTargetType.SALESFORCE_LEAD);
        em.flush();

        // What remains is byOther, since only this account's exports count, toSugar, since
        // non-Salesforce targets do not count, and notExported, newest first.
        assertEquals(Arrays.asList(guid(byOther), guid(toSugar), guid(notExported)),
                contactSimpleInfoDao.findGuidsPageWithUnexportedToSalesforce(account.getGuid(), SORT, t, t.plusHours(1)));
    }

    /** The time-window finders of the sync and image jobs: inclusive/exclusive bounds and the deleted filter. */
    @Test
    public void betweenAndAfterTimeFinders() {
        company = seed.company();
        Account account = seed.account(company, UserRole.NORMAL_USER);
        // Only contacts built with all take part in the modify-time finders; the status rows'
        // contacts have no category.
        Category all = category(account, CategoryType.ALL, false);
        DateTime t = new DateTime(2020, 5, 1, 10, 0, 0);
        // Status rows sit at t, t+1m (deleted from account), t+2m and t-1m; the last never
        // appears, since every window starts at t.
        Contactstatusforaccount atT = status(account, contact(account, t, false, false), t, false);
        Contactstatusforaccount deletedAtT1 = status(account, contact(account, t, false, false), t.plusMinutes(1), true);
        Contactstatusforaccount atT2 = status(account, contact(account, t, false, false), t.plusMinutes(2), false);
        status(account, contact(account, t, false, false), t.minusMinutes(1), false);
        // modified() overwrites the modify time that contact() set to the creation time; m1 is
        // also a deleted contact.
        Contact m0 = modified(contact(account, t, false, false, all), t);
        Contact m1 = modified(contact(account, t, false, true, all), t.plusMinutes(1));
        modified(contact(account, t, false, false, all), t.minusMinutes(1));
        em.flush();

        // Ascending status time, so results come in the order t, t+1m, t+2m.
        PageRequest page = new PageRequest(0, 10, new Sort(Sort.Direction.ASC, "statusupdatetime"));
        // From t to t+2m with both ends included: all three rows.
        assertEquals(Arrays.asList(atT, deletedAtT1, atT2),
                contactStatusForAccountDao.findBetweenSeekTime(t, t.plusMinutes(2), account, page).getContent());
        assertEquals(Arrays.asList(atT, atT2),
                contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(t, t.plusMinutes(2), account, page).getContent());
        // From t onward, t itself included.
        assertEquals(Arrays.asList(atT, deletedAtT1, atT2),
                contactStatusForAccountDao.findAfterSeekTime(t, account, page).getContent());
        assertEquals(Arrays.asList(atT, atT2),
                contactStatusForAccountDao.findAfterSeekTimeWithoutDeleted(t, account, page).getContent());
        // findAfterTime is strictly after t, so atT drops out while the deleted row stays.
        assertEquals(Arrays.asList(deletedAtT1, atT2),
                contactStatusForAccountDao.findAfterTime(t, account, page).getContent());

        PageRequest byModify = new PageRequest(0, 10, new Sort(Sort.Direction.ASC, "modifytime"));
        // Modify time t onward in all gives m0 and m1, leaving out the contact at t-1m; the
        // variant without deleted also drops m1.
        assertEquals(Arrays.asList(m0, m1),
                contactDao.findSeekByCategorybyOrderModifyTimeLimitCount(all.getGuid(), t, byModify).getContent());
        assertEquals(Arrays.asList(m0),
                contactDao.findSeekByCategorybyOrderModifyTimeLimitCountWithoutDeleted(all.getGuid(), t, byModify).getContent());
        // Window t to t+1m yields only m0.
        assertEquals(Arrays.asList(m0), contactDao.findByCategorybyOrderModifyTimeLimitCountBeforeTime(
                all.getGuid(), t, t.plusMinutes(1), byModify).getContent());

        // Saved out of time order, t+2m before t, so the ascending result shows sorting rather
        // than insertion order; the log at t+3m lies past the window.
        ContactimageActionLog later = actionLog(t.plusMinutes(2));
        ContactimageActionLog first = actionLog(t);
        actionLog(t.plusMinutes(3));
        em.flush();
        assertEquals(Arrays.asList(first.getGuid(), later.getGuid()),
                contactImageActionLogDao.findBetweenUpdateTimeAsc(t, t.plusMinutes(2)).stream()
                        .map(ContactimageActionLog::getGuid).collect(Collectors.toList()));

        // images created before the timeline that are attached or still hold content
        Contactimagewithcontent attachedOld = image(t, m0, null);
        Contactimagewithcontent contentOld = image(t, null, new byte[] {1});
        // Neither attached nor holding content, so it is excluded; the next row has both but is
        // created at t+5m, after the cut-off t+1m.
        image(t, null, null);
        image(t.plusMinutes(5), m0, new byte[] {1});
        em.flush();
        assertEquals(set(attachedOld, contentOld), contactImageContentDao.findBeforebyGroup(t.plusMinutes(1),
                new PageRequest(0, 10)).getContent().stream().map(Contactimagewithcontent::getGuid)
                .collect(Collectors.toSet()));
    }

    // --- data builders, the fields as createContact / updateCategoriesOfContact / the CRM export set them ---

    private Contact contact(Account owner, DateTime created, boolean corrected, boolean deleted, Category... categories) {
        // Builds a contact owned by owner in the current company with all three time fields at
        // created; modifytimeforsearch is the same instant in epoch milliseconds.
        Contact c = new Contact();
        c.setGuid(UUIDGenerator.getRandomUUID());
        c.setCreatorGuid(owner.getGuid());
        c.setOwnerAccount(owner);
        c.setCompanyGuid(company.getGuid());
        c.setEditorguid(owner.getGuid());
        c.setCorrected(corrected);
        c.setIsVertify(false);
        c.setDeleted(deleted);
        c.setModifytimeforsearch(created.getMillis());
        c.setModifyTime(created);
        c.setModifytimefordisplay(created);
        c.setCreateTime(created);
        // Category membership is set before the save, so one save writes the contact and its
        // category links.
        c.getCategoriesOwnMe().addAll(Arrays.asList(categories));
        // The returned instance is used from here on, since save may hand back a different object
        // than the one passed in.
        c = contactDao.save(c);
        // Each contact gets its own Contactsimpleinfo row with the same create time; the
        // simple-info finders return that row's guid, not the contact's.
        Contactsimpleinfo info = new Contactsimpleinfo();
        info.setGuid(UUIDGenerator.getRandomUUID());
        info.setCreateTime(created);
        info.setContact(c);
        c.setContactsimpleinfo(contactSimpleInfoDao.save(info));
        return c;
    }

    private Contact modified(Contact c, DateTime modifyTime) {
        // Only modifyTime changes; modifytimeforsearch and the display time keep the creation
        // value.
        c.setModifyTime(modifyTime);
        return contactDao.save(c);
    }

    private Contact privateContact(Account account, DateTime created, boolean deletedFromAccount) {
        // A contact with a status row for account, whose update time equals the creation time.
        Contact c = contact(account, created, false, false);
        status(account, c, created, deletedFromAccount);
        return c;
    }

    private Contactstatusforaccount status(Account account, Contact c, DateTime updated, boolean deletedFromAccount) {
        // One status row links an account to a contact, with a deleted-from-account flag and an
        // update time that the time finders filter on.
        Contactstatusforaccount s = new Contactstatusforaccount();
        s.setGuid(UUIDGenerator.getRandomUUID());
        s.setAccount(account);
        s.setContact(c);
        s.setIsdeletedfromaccount(deletedFromAccount);
        s.setStatusupdatetime(updated);
        return contactStatusForAccountDao.save(s);
    }

    private Category category(Account owner, CategoryType type, boolean deleted) {
        // The name is just the type name, such as ALL or NORMAL.
        Category k = new Category();
        k.setGuid(UUIDGenerator.getRandomUUID());
        k.setName(type.name());
        k.setCategoryType(type);
        k.setDeleted(deleted);
        k.setOwneraccount(owner);
        return categoryDao.save(k);
    }

    private void export(Account account, Contact c, CrmTargetType type) {
        // One export row per contact and CRM target; the record id R-<contact guid> differs per
        // contact, and the export time is the current time.
        Crmexportinfo x = new Crmexportinfo();
        x.setGuid(UUIDGenerator.getRandomUUID());
        x.setAccountGuid(account.getGuid());
        x.setContactGuid(c.getGuid());
        x.setCrmType(type);
        x.setCrmRecordId("R-" + c.getGuid());
        x.setExportTime(new DateTime());
        crmexportinfoDao.save(x);
    }

    private ContactimageActionLog actionLog(DateTime time) {
        // Every log is a FRONT-image add at the same path; only the action time differs.
        ContactimageActionLog log = new ContactimageActionLog(UUIDGenerator.getRandomUUID(), ContactImageType.FRONT);
        log.setFilePath("card/x.jpg");
        log.setActionType(ActionType.AT_ADD);
        log.setActionTime(time);
        return contactImageActionLogDao.save(log);
    }

    private Contactimagewithcontent image(DateTime created, Contact c, byte[] content) {
        // Contact and content may each be null, which is how the test builds unattached or empty
        // image rows.
        Contactimagewithcontent i = new Contactimagewithcontent();
        i.setGuid(UUIDGenerator.getRandomUUID());
        i.setCreateTime(created);
        i.setContact(c);
        i.setContentData(content);
        return contactImageContentDao.save(i);
    }

    private static String guid(Contact c) {
        // Returns the simple-info guid, the id the ContactSimpleInfoDao finders return, so their
        // results can be compared as lists.
        return c.getContactsimpleinfo().getGuid();
    }

    private static HashSet<String> set(Object... items) {
        HashSet<String> s = new HashSet<>();
        for (Object o : items) {
            // Accepts only Contact and Contactimagewithcontent; any other type throws
            // ClassCastException.
            s.add(o instanceof Contact ? ((Contact) o).getGuid() : ((Contactimagewithcontent) o).getGuid());
        }
        return s;
    }
}
