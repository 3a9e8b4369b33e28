/*
 * Exercises ContactPrivateService directly through the Spring context, checking results both
 * through the service's own readers and through raw SQL run with JdbcTemplate. Before each test,
 * setUp takes the seeded company, creates a fresh account through AccountService so that it has
 * its default categories, and places that account in the security context. tearDown clears the
 * context again. The helpers build creation VOs, a first page ordered by name, and an account's
 * category of a given type. expect asserts that a call throws a given runtime exception type, so
 * error paths sit inline next to the happy paths.
 */
package com.zenvetia.worldcard.team.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.junit4.SpringRunner;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ContactForSyncList;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.UpdateComponent;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.RecordUpdateException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.ResourceLockedException;
import com.zenvetia.worldcard.team.exception.SpecifiedGuidConflictException;
import com.zenvetia.worldcard.team.support.TestSeed;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.ItemBasicVo;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;

/** Contacts operations no endpoint reaches, called through the Spring context on PostgreSQL. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
public class ContactPrivateServiceTest {

    // The service under test; every assertion on contact state goes through it or through the
    // JdbcTemplate below.
    @Autowired private ContactPrivateService contactService;
    @Autowired private AccountService accountService;
    @Autowired private CategoryService categoryService;
    @Autowired private AccountDao accountDao;
    @Autowired private CategoryDao categoryDao;
    // Supplies the company and the category-less accounts that these tests build on.
    @Autowired private TestSeed seed;
    @Autowired private JdbcTemplate jdbc;
    // Turns an Account entity into the AccountInfo that login puts in the security context as the
    // principal.
    @Autowired private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    // Both fields are set anew in setUp for every test, so no test sees another's account.
    private Company company;
    // The logged-in account and the owner of most contacts made here; the exact counts asserted
    // below rely on it being fresh.
    private Account me;

    @Before
    public void setUp() {
        company = seed.company();
        // Created through AccountService rather than the seed, so that categoryGuid can find its
        // ALL and FAVORITE categories.
        me = newAccount(null);
        // Service calls that read the current user see this account from here on.
        login(me);
    }

    @After
    public void tearDown() {
        // Removes the authentication so it does not carry over to later tests run on the same
        // thread.
        SecurityContextHolder.clearContext();
    }

    /** An ACTIVE account made by AccountService.createAccount, so it has its default categories. */
    private Account newAccount(String bossGuid) {
        AccountCreationVo vo = new AccountCreationVo();
        // The hex form of System.nanoTime gives each call a different address, so several accounts
        // can be created within one test.
        vo.setEmail(Long.toHexString(System.nanoTime()) + "@example.test");
        // Takes the first six characters of the email; the "@example.test" suffix guarantees the
        // string is at least that long.
        vo.setName("User " + vo.getEmail().substring(0, 6));
        vo.setRole(UserRole.NORMAL_USER);
        vo.setStatus(UserStatus.ACTIVE);
        vo.setBoss(bossGuid == null ? "" : bossGuid); // callers pass "" for no boss
        // createAccount returns the new account's guid, which is then used to reload the full
        // entity.
        return accountDao.findOne(accountService.createAccount(vo, company.getGuid(), false));
    }

    private void login(Account account) {
        // The DTO becomes the principal; the three-argument token constructor marks it
        // authenticated even with no authorities.
        AccountInfo info = accountInfoDtoMapper.transformToDto(account);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(info, null, Collections.emptyList()));
    }

    private String create(Account owner, String first, String companyName) {
        // Same as the four-argument form, with no front image.
        return create(owner, first, companyName, null);
    }

    private String create(Account owner, String first, String companyName, String frontImageGuid) {
        ContactCreationVo vo = new ContactCreationVo();
        // A client created time is required: createReadUpdateDelete expects
        // RequestArgumentNotValidException without one.
        vo.setClientCreatedTime(new DateTime());
        vo.setCreatorAccountGuid(owner.getGuid());
        ContactnameInfo name = new ContactnameInfo();
        name.setFirstName(first);
        // One name entry holding only a first name; pagedListsAndCounts sorts on it.
        vo.setNames(Arrays.asList(name));
        ContactjobinfoInfo job = new ContactjobinfoInfo();
        job.setCompanyName(companyName);
        vo.setJobinfos(Arrays.asList(job));
        // Returns the new contact's guid; the front image guid is either null or one returned by
        // createContactImage.
        return contactService.createContact(vo, frontImageGuid, null, null, company.getGuid());
    }

    private PageInfo<ContactField> page() {
        PageInfo<ContactField> p = new PageInfo<>();
        // Index 0 is the first page, as the "Bob" check in pagedListsAndCounts shows.
        p.setPageIndex(0);
        p.setNumberPerPage(10);
        // Sorting on NAME ascending makes the page order predictable: "Bob" comes before "Carol".
        p.setFieldOrderBy(ContactField.NAME);
        p.setAscendingOrder(true);
        return p;
    }

    private String categoryGuid(Account account, CategoryType type) {
        // Depends on the account having a category of this type, as accounts made by newAccount
        // do.
        return categoryDao.findFirstByOwneraccountAndCategorytype(account, type).getGuid();
    }

    @Test
    public void createReadUpdateDelete() {
        String guid = create(me, "Alice", "Acme");
        // The raw row proves the contact is stored under its creator as owner.
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM contact WHERE guid = ? AND owneraccountguid = ?",
                Integer.class, guid, me.getGuid()).intValue());
        assertEquals("Acme", contactService.getContactInfoVoByGuid(guid).getJobinfos().get(0).getCompanyName());
        assertNotNull(contactService.getContactInfoExByGuid(guid, me.getGuid()));
        assertNotNull(contactService.getContactResponseInfoByGuid(guid));
        assertNotNull(contactService.getContactInfoByGuid_SameCompany(guid));
        // A new contact is placed in its owner's ALL category.
        assertTrue(contactService.getContactProfile(guid, me.getGuid()).getCategoryGuids()
                .contains(categoryGuid(me, CategoryType.ALL)));
        // Returns normally for a guid that exists; an unknown guid throws ItemNotFoundException a
        // few lines below.
        contactService.verifyContactGuid(guid);

        // error paths: no created time, a used guid, unknown guid, a client copy older than the server's
        ContactCreationVo noTime = new ContactCreationVo();
        // Only the creator is set, so the missing created time is the only fault.
        noTime.setCreatorAccountGuid(me.getGuid());
        expect(RequestArgumentNotValidException.class, () -> contactService.createContact(noTime, null, null, null, company.getGuid()));
        ContactCreationVo used = new ContactCreationVo();
        used.setClientCreatedTime(new DateTime());
        // Asking for the guid of the contact just created must be refused as a conflict.
        used.setClientCreatedContactGuid(guid);
        expect(SpecifiedGuidConflictException.class, () -> contactService.createContact(used, null, null, null, company.getGuid()));
        expect(ItemNotFoundException.class, () -> contactService.verifyContactGuid("no-such-contact"));
        // A client copy stamped one minute after the stored modify time passes; one stamped a day
        // earlier is rejected with RecordUpdateException.
        contactService.verifyModifyTime(guid, new DateTime().plusMinutes(1), me.getGuid());
        expect(RecordUpdateException.class, () -> contactService.verifyModifyTime(guid, new DateTime().minusDays(1), me.getGuid()));

        ContactUpdateVo update = new ContactUpdateVo();
        update.setContactGuid(guid);
        // Only UC_CONTENT is named, so only the content fields in this VO, here the job info, are
        // expected to change.
        update.setUpdateComponents(new UpdateComponent[] {UpdateComponent.UC_CONTENT});
        // Stamped now, which is later than the stored modify time, so verifyModifyTime would
        // accept it.
        update.setdisplayModifyTime(new DateTime());
        ContactjobinfoInfo job = new ContactjobinfoInfo();
        job.setCompanyName("Globex");
        update.setJobinfos(Arrays.asList(job));
        contactService.updateContact(update, me.getGuid());
        assertEquals("Globex", contactService.getContactInfoVoByGuid(guid).getJobinfos().get(0).getCompanyName());
        // A content update marks the row as corrected, while new contacts start uncorrected.
        assertTrue(jdbc.queryForObject("SELECT iscorrected FROM contact WHERE guid = ?", Boolean.class, guid));

        // another account holding it in Private blocks deletion
        Account other = newAccount(null);
        // Adding the contact to the other account's ALL category puts it in that account's
        // Private, which is what blocks the delete.
        contactService.updateCategoriesOfContact(guid, Arrays.asList(categoryGuid(other, CategoryType.ALL)),
                other.getGuid(), ListSetBehavior.ADD, new DateTime());
        expect(ResourceLockedException.class, () -> contactService.deleteContact(guid));
        // REMOVE_ALL takes no list; once the other account holds the contact in no category, the
        // delete goes through.
        contactService.updateCategoriesOfContact(guid, null, other.getGuid(), ListSetBehavior.REMOVE_ALL, new DateTime());
        contactService.deleteContact(guid);
        assertTrue(contactService.IsContactDeleted(guid));
        // After deletion, the reader that takes an account returns null rather than throwing.
        assertNull(contactService.getContactInfoExByGuid(guid, me.getGuid()));
    }

    @Test
    public void pagedListsAndCounts() {
        String a = create(me, "Bob", "Acme");
        String b = create(me, "Carol", "Initech");
        Account other = newAccount(null);
        // Dave belongs to another account: he is left out of every count scoped to me but is
        // counted in the company-wide totals of 3.
        create(other, "Dave", "Hooli");
        String all = categoryGuid(me, CategoryType.ALL);
        // An empty filter normalised by checkIntervalFilter; the test treats it as unrestricted,
        // since every count below includes both contacts.
        IntervalFilter any = GlobalUtils.checkIntervalFilter(new IntervalFilter());

        PageResult<ContactSimpleInfoDto> byCategory = contactService.getSimpleContactsByCategory(all, page());
        assertEquals(2, byCategory.getTotalElements());
        assertEquals(2L, contactService.getContactNumByCategory(all).longValue());
        assertEquals(2, contactService.getSimpleContactsOwnedByAccount(me.getGuid(), page(), any).getTotalElements());
        assertEquals(2L, contactService.getContactNumOwnedByAccount(me.getGuid(), any).longValue());
        assertEquals(2L, contactService.getContactNumAllInPrivateByAccount(me.getGuid()).longValue());
        // Both contacts are uncorrected because neither has been through updateContact.
        assertEquals(2, contactService.getSimpleContactsUncorrectedByAccount(me.getGuid(), page()).getTotalElements());
        assertEquals(2L, contactService.getcontactNumUncorrectedByAccount(me.getGuid()).longValue());
        // Uncategorised here means in no category beyond ALL: 2 now, and 1 after Carol is added to
        // "Clients".
        assertEquals(2, contactService.getSimpleContactsUncategoryAndContactOwner(me.getGuid(), page(), any).getTotalElements());
        assertEquals(2L, contactService.getContactNumUncategoryByContactOwner(me.getGuid()).longValue());
        // Company-wide: Bob and Carol from me, plus Dave from the other account, gives 3.
        assertEquals(3, contactService.getSimpleContactsByAll(page(), any, company.getGuid()).getTotalElements());
        assertEquals(3L, contactService.getContactNumByAll(company.getGuid()).longValue());
        assertEquals(2, contactService.getContactGuidsOwnedByAccount(me.getGuid()).size());
        assertEquals(me.getGuid(), contactService.getOwnerGuidByContact(a));
        contactService.verifyContactGuids(Arrays.asList(a, b));
        PageInfo<ContactField> ofOne = page();
        // With one contact per page and two contacts, getTotalPages gives 2.
        ofOne.setNumberPerPage(1);
        PageResult<ContactSimpleInfoDto> first = contactService.getSimpleContactsOwnedByAccount(me.getGuid(), ofOne, any);
        assertEquals(2, first.getTotalPages());
        // The simple name is trimmed and cut at the first space, so only the first name is
        // compared.
        assertEquals("Bob", first.getContent().get(0).getName().trim().split(" ")[0]);
        assertEquals(2, contactService.getUnCorrectContactofAccount(me.getGuid(), page(), any, company.getGuid()).getTotalElements());
        // Nothing has been exported, so both contacts appear as unexported.
        assertEquals(2, contactService.getSimpleContactsUnexportedToSalesforce(me.getGuid(), page(), any).getTotalElements());
        String clients = categoryService.createCategory("Clients", me.getGuid(), null, false).getGuid();
        // After this line Carol is the only contact in "Clients", and Bob is the only
        // uncategorised one.
        contactService.updateCategoriesOfContact(b, Arrays.asList(clients), me.getGuid(), ListSetBehavior.ADD, new DateTime());
        assertEquals(b, contactService.getSimpleContactsByCategoryAndContactOwner(clients, me.getGuid(), page(), any)
                .getContent().get(0).getContactGuid());
        assertEquals(1L, contactService.getContactNumByCategoryAndContactOwner(clients, me.getGuid()).longValue());
        assertEquals(1L, contactService.getContactNumUncategoryByContactOwner(me.getGuid()).longValue());
        // An unknown category guid raises ItemNotFoundException rather than returning an empty
        // page.
        expect(ItemNotFoundException.class, () -> contactService.getSimpleContactsByCategory("no-such-category", page()));
    }

    @Test
    public void uncategorisedCountsOfAnOwnerWithoutAllCategory() {
        // Accounts from the seed have no categories, not even ALL.
        Account bare = seed.account(company, UserRole.NORMAL_USER); // seeded without categories
        // Each uncategorised count returns 0 for such an owner rather than failing on the missing
        // category.
        assertEquals(0L, contactService.getContactNumUncategoryByContactOwner(bare.getGuid()).longValue());
        assertEquals(0L, contactService.getContactNumUncategoryUnCorrectByContactOwner(bare.getGuid()).longValue());
        assertEquals(0L, contactService.getContactNumUncategoryByContactOwnerAndAccountCanView(bare.getGuid(), me.getGuid()).longValue());
    }

    @Test
    public void laterSyncFromTheLastModifyTimeInAnotherZoneEnds() {
        String guid = create(me, "Iris", "Acme");
        // Reads the stored modify time and builds the same instant at UTC+8, so only the zone
        // differs from the stored value.
        DateTime stored = new DateTime(jdbc.queryForObject("SELECT modifytime FROM contact WHERE guid = ?",
                java.sql.Timestamp.class, guid).getTime(), DateTimeZone.forOffsetHours(8));
        // A sync that starts exactly at the last modify time, with a limit of 100.
        ContactForSyncList sync = contactService.getContactsModifiedByAccount(stored, me.getGuid(), false, false, null, 100, null, false);
        // Nothing lies after that instant, so the sync must report that it does not need to
        // continue.
        assertFalse(sync.getisNeedContinue());
    }

    @Test
    public void categoriesFavouritesOwnershipAndSharing() {
        String guid = create(me, "Erin", "Acme");
        Account other = newAccount(null);

        // Toggling on and then off; each check reads the single result that matches the single
        // guid passed in.
        contactService.toggleFavoriteContacts(Arrays.asList(guid), me.getGuid(), true);
        assertTrue(contactService.areContactsInAccountFavorite(me.getGuid(), Arrays.asList(guid)).get(0).getData());
        contactService.toggleFavoriteContacts(Arrays.asList(guid), me.getGuid(), false);
        assertFalse(contactService.areContactsInAccountFavorite(me.getGuid(), Arrays.asList(guid)).get(0).getData());
        String favourite = categoryGuid(me, CategoryType.FAVORITE);
        // The FAVORITE category counts the contact once it is added through
        // updateCategoriesOfContact, and 0 again after removeContactsFromCategory.
        contactService.updateCategoriesOfContact(guid, Arrays.asList(favourite), me.getGuid(), ListSetBehavior.ADD, new DateTime());
        assertEquals(1L, contactService.getContactNumByCategory(favourite).longValue());
        contactService.removeContactsFromCategory(Arrays.asList(guid), favourite, me.getGuid());
        assertEquals(0L, contactService.getContactNumByCategory(favourite).longValue());

        // Ownership passes to the other account, and the previous owner, me, keeps the contact as
        // a share.
        contactService.setContactToNewOwnerAndShareToOriginOwner(guid, other.getGuid());
        assertEquals(other.getGuid(), contactService.getOwnerGuidByContact(guid));
        assertTrue(contactService.getContactProfile(guid, me.getGuid()).getAccountGuidsBeShared().contains(me.getGuid()));
        contactService.setContactToNewOwner(guid, me.getGuid());
        assertEquals(me.getGuid(), contactService.getOwnerGuidByContact(guid));
        // An unknown new owner raises ItemNotFoundException.
        expect(ItemNotFoundException.class, () -> contactService.setContactToNewOwner(guid, "no-such-account"));

        // moving a contact with its categories: the receiver gets "<category>(<giver>)", the giver keeps none
        String notMine = create(other, "Ivan", "Acme");
        // notMine is owned by the other account, so moving it from me is refused.
        expect(RequestArgumentNotValidException.class,
                () -> contactService.moveContactWithCategoriesOfAccountToAccount(notMine, me.getGuid(), other.getGuid()));
        String clients = categoryService.createCategory("Clients", me.getGuid(), null, false).getGuid();
        contactService.updateCategoriesOfContact(guid, Arrays.asList(clients), me.getGuid(), ListSetBehavior.ADD, new DateTime());
        // Carries the "Clients" membership over: me keeps no category for the contact, and the
        // other account gets "Clients(" plus my display name plus ")".
        contactService.moveContactWithCategoriesOfAccountToAccount(guid, me.getGuid(), other.getGuid());
        assertTrue(contactService.getBelongCategoriesByAccount(guid, me.getGuid()).isEmpty());
        assertTrue(contactService.getBelongCategoriesByAccount(guid, other.getGuid()).stream()
                .anyMatch(c -> c.getName().equals("Clients(" + me.getDisplayName() + ")")));

        // a deleted contact downloaded to an account's Private comes back, updated
        String gone = create(me, "Hank", "Acme");
        // Deleted first, so the download below must bring it back.
        contactService.deleteContact(gone);
        ContactUpdateVo update = new ContactUpdateVo();
        update.setContactGuid(gone);
        update.setUpdateComponents(new UpdateComponent[] {UpdateComponent.UC_CONTENT});
        update.setdisplayModifyTime(new DateTime());
        update.setNote("downloaded");
        // Downloading into the other account's Private undeletes the contact and applies the note
        // from the update.
        contactService.downloadToPrivateAndUpdateContact(other.getGuid(), gone, update);
        assertFalse(contactService.IsContactDeleted(gone));
        assertTrue(contactService.getAccountsHaveThisContactInPrivate(gone).contains(other.getGuid()));
        assertEquals("downloaded", contactService.getContactInfoVoByGuid(gone).getNote());
        // An unknown account guid raises ItemNotFoundException.
        expect(ItemNotFoundException.class, () -> contactService.areContactsInAccountFavorite("no-such-account", Arrays.asList(guid)));
    }

    @Test
    public void duplicatesMergeSyncImagesAndBookkeeping() throws Exception {
        // One minute before the contacts are created, so both fall inside the sync window below.
        DateTime before = new DateTime().minusMinutes(1);
        String a = create(me, "Frank", "Acme");
        // Same first name and company as Frank above, so the two form one duplicate group of two.
        String b = create(me, "Frank", "Acme");
        List<List<com.zenvetia.worldcard.team.dto.ContactSimpleInfoDuplicate>> dups = contactService.getDuplicateContacts(me.getGuid());
        assertEquals(1, dups.size());
        assertEquals(2, dups.get(0).size());
        // Merges into a, the second argument, and returns the merged content under a's guid.
        ContactUpdateVo merged = contactService.mergeContacts(Arrays.asList(a, b), a);
        assertEquals(a, merged.getContactGuid());
        assertEquals("Frank", merged.getNames().get(0).getFirstName());

        // Everything changed since before comes back: two entries, for a and b.
        ContactForSyncList sync = contactService.getContactsModifiedByAccount(before, me.getGuid(), true, false, before, 100, null, false);
        assertEquals(2, sync.getContactList().size());
        assertEquals(2, contactService.getContactForEsByContactGuids(Arrays.asList(a, b)).size());
        // Both contacts are returned here, while the call with 1 as its second argument returns
        // only the contact that has a front image.
        assertEquals(2, contactService.getRandomContactList(5, 0).size());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // createContactImage stores the bytes and returns a guid, which is passed to createContact
        // as the front image.
        String withImage = create(me, "Gina", "Umbrella", contactService.createContactImage(jpeg));
        // The bytes read back must match byte for byte.
        assertArrayEquals(jpeg, contactService.getImageContent(withImage, ContactImageType.FRONT));
        assertEquals(Arrays.asList(withImage), contactService.getRandomContactList(5, 1));
        // Asking for a LOGO the contact does not have raises ItemNotFoundException.
        expect(ItemNotFoundException.class, () -> getImage(withImage, ContactImageType.LOGO));

        // The reason is stored by its enum name in the per-account status row.
        contactService.updateContactCRMExportFailedReason(me.getGuid(), a, CrmExportFailedReason.UNKNOWN_ACCOUNT);
        assertEquals(CrmExportFailedReason.UNKNOWN_ACCOUNT.name(), jdbc.queryForObject(
                "SELECT crmexportfailedreason FROM contactstatusforaccount WHERE accountguid = ? AND contactguid = ?",
                String.class, me.getGuid(), a));

        // Clears the company guid so that UpdateAllContactWithCompanyGuid has a row to fill in.
        jdbc.update("UPDATE contact SET company_guid = NULL WHERE guid = ?", b);
        contactService.UpdateAllContactWithCompanyGuid(company.getGuid());
        assertEquals(company.getGuid(), jdbc.queryForObject("SELECT company_guid FROM contact WHERE guid = ?", String.class, b));

        // Marks a as correct and sets its isvertify flag in the DB, so the clean-up below has a
        // flag to clear.
        contactService.setContactCorrect(a, true);
        jdbc.update("UPDATE contact SET isvertify = true WHERE guid = ?", a);
        Account assistant = newAccount(null);
        // The assistant link lets CleanVertifyFlagforAllBoss, called with the assistant's guid,
        // reach my contacts.
        accountService.UpdateAccountAssistant(me.getGuid(), assistant.getGuid());
        // A guid that matches no account counts 0.
        assertEquals(0L, contactService.getContactNumbyUnCorrect(company.getGuid(), "nobody").longValue());
        contactService.CleanVertifyFlagforAllBoss(company.getGuid(), assistant.getGuid());
        // The flag set on a has been cleared.
        assertFalse(jdbc.queryForObject("SELECT isvertify FROM contact WHERE guid = ?", Boolean.class, a));
    }

    // Wraps the checked IOException of getImageContent so the call fits in the Runnable that
    // expect takes.
    private void getImage(String contactGuid, ContactImageType type) {
        try {
            contactService.getImageContent(contactGuid, type);
        } catch (java.io.IOException e) {
            // ItemNotFoundException is not caught here and reaches expect unchanged; only an
            // IOException becomes IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // Only RuntimeException is caught: the AssertionError thrown by fail when nothing is thrown
    // still fails the test, and an exception of another type is rethrown.
    private static void expect(Class<? extends Throwable> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            if (!type.isInstance(e)) throw e;
        }
    }
}
