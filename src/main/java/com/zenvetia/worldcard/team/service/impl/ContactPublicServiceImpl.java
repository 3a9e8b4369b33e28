/*
 * Changes which accounts a contact is shared with. The requested guids are deduplicated, resolved
 * and checked, the owner is dropped, and a new viewer list is computed from the current one
 * according to the ListSetBehavior. Only accounts that differ between the old and new lists count
 * as changed, and if there are none nothing is written. Otherwise the list is replaced in place,
 * the contact's search timestamp is bumped, the contact is saved and each changed account's status
 * row is restamped.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sharing = Contact.accountsCanView. The owner always sees the contact and is never in the list.
 */
@Service
@Transactional
public class ContactPublicServiceImpl implements ContactPublicService {

    private static final Logger LOG = LoggerFactory.getLogger(ContactPublicServiceImpl.class);

    @Autowired
    private ContactDao contactDao;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private ContactStatusForAccountDao contactStatusForAccountDao;

    /**
     * OVERWRITE: the list becomes accountGuids; ADD: accountGuids are added; REMOVE: they are
     * taken out; REMOVE_ALL: nobody keeps the share. Every account whose share changed gets its
     * status row (if it has one) stamped with passedTime, so its next sync returns the contact.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void shareContactToAccounts(String contactGuid, List<String> accountGuids, ListSetBehavior behavior, DateTime passedTime) {
        Contact contact = contactGuid == null ? null : contactDao.findOne(contactGuid);
        if (contact == null) {
            throw new ItemNotFoundException("Contact not found: " + contactGuid);
        }
        // Without a passed time, the status rows get the current time.
        DateTime timeForStore = passedTime == null ? new DateTime() : passedTime;

        // Deduplicating first keeps the size check below accurate: ['a','a','b'] becomes two
        // guids, so two found accounts pass.
        Set<String> guids = new LinkedHashSet<>(accountGuids == null ? Collections.<String>emptyList() : accountGuids);
        List<Account> accounts = guids.isEmpty() ? new ArrayList<>() : accountDao.findByGuidList(new ArrayList<>(guids));
        // Any unknown guid fails the whole call before anything changes.
        if (accounts.size() != guids.size()) {
            throw new RequestArgumentNotValidException("some accounts to share with do not exist.");
        }
        // Listing the owner is allowed but has no effect, so the owner never ends up in the viewer
        // list.
        accounts.remove(contact.getOwnerAccount());

        List<Account> current = contact.getAccountsCanView();
        if (current == null) {
            current = new ArrayList<>();
            contact.setAccountsCanView(current);
        }
        // A copy is taken because current is changed later and the comparison needs the old state.
        List<Account> before = new ArrayList<>(current);
        List<Account> after = new ArrayList<>();
        switch (behavior) {
            case OVERWRITE:
                after.addAll(accounts);
                break;
            case ADD:
                after.addAll(before);
                // Accounts that are already listed are not added a second time.
                accounts.stream().filter(a -> !after.contains(a)).forEach(after::add);
                break;
            case REMOVE:
                after.addAll(before);
                after.removeAll(accounts);
                break;
            case REMOVE_ALL:
            default:
                break;
        }

        List<Account> changed = new ArrayList<>();
        // Example: before [A,B] and after [B,C] give changed [A,C], because A loses the share and
        // C gains it.
        before.stream().filter(a -> !after.contains(a)).forEach(changed::add);
        after.stream().filter(a -> !before.contains(a)).forEach(changed::add);
        if (changed.isEmpty()) {
            return;
        }
        // The entity's own list is cleared and refilled rather than swapped for after, so the
        // mapped collection instance stays the same.
        current.clear();
        current.addAll(after);
        // The search document lists the accounts that can view the contact.
        contact.setModifytimeforsearch(new DateTime().getMillis());
        contactDao.save(contact);

        for (Account account : changed) {
            Contactstatusforaccount status = contactStatusForAccountDao.findFirstByAccountAndContact(account, contact);
            if (status != null) {
                status.setStatusupdatetime(timeForStore);
                contactStatusForAccountDao.save(status);
            }
        }
        LOG.debug("shareContactToAccounts {} {}: {} account(s) changed", contactGuid, behavior, changed.size());
    }
}
