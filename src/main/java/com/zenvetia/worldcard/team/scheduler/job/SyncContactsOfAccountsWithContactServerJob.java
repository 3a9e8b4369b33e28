/*
 * Syncs each queued account's contacts with its contact server mailbox in both directions.
 * executeInternal drains a snapshot of the queue and runs syncAccount for every account that has
 * settings and a token. syncAccount reads the account's last sync time and delta link, pushes the
 * changed status rows, then reads the mailbox delta and writes linked records back from the
 * account's contacts. Last, it stores the new time and delta link. push decides per row between
 * delete, insert and update, and records every id it wrote in a shared set. The delta loop uses
 * that set to ignore the mailbox changes this run made itself.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.Office365PagingListResponse;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365ContactOrigin;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365DeltaQueryContact;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.Office365OperationService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Every 10 seconds: takes the accounts whose contacts changed off
 * ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC and mirrors each one's contacts
 * into its contact server mailbox (Office 365, through Office365OperationService), for accounts
 * that have contact server settings (table accountcontactserversetting).
 * Push: contacts changed since the account's last sync are inserted, or updated keeping the
 * server-only phones; contacts deleted or removed from the account are deleted from the mailbox.
 * The mailbox record of each contact is kept in contactstatusforaccount.contactserverid.
 * Pull: the contacts delta query since the last sync reports the records changed or deleted in
 * the mailbox; a linked record changed or deleted there is written back from the account's
 * contact (the account's contacts are the master copy; the delta only carries ids and times).
 */
@Component
@DisallowConcurrentExecution
public class SyncContactsOfAccountsWithContactServerJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SyncContactsOfAccountsWithContactServerJob.class);

    /**
     * Gives one row per status row of the account. gone is true when the contact is deleted or was
     * removed from the account. The query ends in its WHERE clause, so callers append AND
     * conditions and pass accountGuid as the first parameter.
     */
    private static final String CONTACT_ROWS = "SELECT s.guid, s.contactguid, s.contactserverid, (c.isdeleted OR s.isdeletedfromaccount) AS gone"
            + " FROM contactstatusforaccount s JOIN contact c ON c.guid = s.contactguid WHERE s.accountguid = ?";

    @Autowired
    private AccountPrivateSettingService accountPrivateSettingService;

    @Autowired
    private Office365OperationService office365OperationService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The queue is copied first and only the copied guids are removed, so accounts queued
        // after the copy stay for the next run.
        List<String> accountGuids = new ArrayList<>(ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC);
        if (accountGuids.isEmpty()) {
            return;
        }
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.removeAll(accountGuids);
        // One HTTP client serves every account of this run.
        OkHttpClient client = new OkHttpClient();
        for (String accountGuid : accountGuids) {
            if (isInterrupted()) {
                return;
            }
            ContactServerSettingsWithTokenDto settings;
            try {
                // An account with no contact server settings throws ItemNotFoundException here and
                // is skipped without touching its data.
                settings = accountPrivateSettingService.getContactServerSettingsWithToken(accountGuid);
            } catch (ItemNotFoundException e) {
                LOG.debug("No contact server settings for account {}, contact server sync skipped", accountGuid);
                continue;
            }
            // A failed sync leaves the last sync time as it was, so the next sync of the account retries.
            try {
                // The access token of the basic token is what every Office 365 call in the sync
                // uses.
                syncAccount(accountGuid, settings.getBasicToken().getAccess_token(), client);
            } catch (Exception e) {
                LOG.warn("Contact server sync of account {} failed: {}", accountGuid, e.getMessage());
            }
        }
    }

    private void syncAccount(String accountGuid, String token, OkHttpClient client) throws Exception {
        // Called before any state is read, so an exception here fails the account before anything
        // is pushed or stored.
        office365OperationService.testContactFolder(token, client);
        // Spring's queryForMap throws when the account has no settings row, and that exception
        // fails the account like any other.
        Map<String, Object> state = jdbcTemplate.queryForMap(
                "SELECT lastsynctime, deltalink FROM accountcontactserversetting WHERE accountguid = ?", accountGuid);
        Timestamp lastSyncTime = (Timestamp) state.get("lastsynctime");
        // Taken before the pushes, so a contact changed while this sync runs is newer than the
        // stored time and goes out on the next sync.
        Timestamp syncTime = new Timestamp(System.currentTimeMillis());

        // With no last sync time every row is pushed, gone rows included; a gone row without a
        // server id does nothing. Otherwise a row is pushed when its status row or its contact
        // changed after the last sync, so lastSyncTime is bound twice.
        List<Map<String, Object>> changed = lastSyncTime == null
                ? jdbcTemplate.queryForList(CONTACT_ROWS, accountGuid)
                : jdbcTemplate.queryForList(CONTACT_ROWS + " AND (s.modifytimeforcontactserversync > ? OR c.modifytimeforcontactserversync > ?)",
                        accountGuid, lastSyncTime, lastSyncTime);
        // Holds the mailbox ids this run inserted or updated, so their entries in the delta are
        // not read back as server changes.
        Set<String> written = new HashSet<>();
        for (Map<String, Object> row : changed) {
            push(row, (String) row.get("contactserverid"), token, client, written);
        }

        // A null stored link makes readDelta start a fresh delta query.
        String deltaLink = (String) state.get("deltalink");
        List<Office365DeltaQueryContact> serverChanges = new ArrayList<>();
        deltaLink = readDelta(token, deltaLink, client, serverChanges);
        boolean restored = false;
        for (Office365DeltaQueryContact serverChange : serverChanges) {
            if (written.contains(serverChange.getId())) {
                continue;
            }
            // Finds the status rows linked to the changed mailbox record. A record that no row
            // links to gives no rows and is ignored.
            for (Map<String, Object> row : jdbcTemplate.queryForList(CONTACT_ROWS + " AND s.contactserverid = ?", accountGuid, serverChange.getId())) {
                // A record still in the mailbox is updated in place using its id. A removed one
                // passes null, so push inserts a new record and saves its new id, or does nothing
                // when the row is gone. For example, a linked card deleted in the mailbox comes
                // back under a new id.
                push(row, serverChange.getRemoved() == null ? serverChange.getId() : null, token, client, written);
                restored = true;
            }
        }
        if (restored) {
            // skip the changes this sync just made itself
            deltaLink = readDelta(token, deltaLink, client, new ArrayList<>());
        }
        // Both values are written only after every push and delta read succeeded.
        jdbcTemplate.update("UPDATE accountcontactserversetting SET lastsynctime = ?, deltalink = ? WHERE accountguid = ?",
                syncTime, deltaLink, accountGuid);
        LOG.debug("Contact server sync of account {}: {} contacts pushed, {} server changes", accountGuid, changed.size(), serverChanges.size());
    }

    /** Mirrors one contact status row into the mailbox; serverId null means the contact has no record there yet. */
    private void push(Map<String, Object> row, String serverId, String token, OkHttpClient client, Set<String> written) throws Exception {
        // The status row's guid is the key used to store or clear its mailbox id.
        String statusGuid = (String) row.get("guid");
        // Boolean.TRUE.equals gives false for null, so a row whose gone column is null is pushed
        // as live.
        if (Boolean.TRUE.equals(row.get("gone"))) {
            if (serverId != null) {
                office365OperationService.deleteContactRecord(serverId, token, client);
                // The mailbox id is cleared after the delete, so the row counts as unlinked from
                // now on.
                jdbcTemplate.update("UPDATE contactstatusforaccount SET contactserverid = NULL WHERE guid = ?", statusGuid);
            }
            return;
        }
        ContactInfoForResponse contactInfo = contactPrivateService.getContactResponseInfoByGuid((String) row.get("contactguid"));
        // A missing server id, or a lookup that returns null, leads to an insert instead of an
        // update.
        Office365ContactOrigin oldRecord = serverId == null ? null
                : office365OperationService.findContactRecordByContactServerId(serverId, token, client);
        Office365ContactOrigin record = oldRecord == null
                ? office365OperationService.insertContactRecord(contactInfo, token, client)
                : office365OperationService.updateContactRecord(contactInfo, serverId, token, oldRecord, true, client);
        // Saves the id of the record just written; for an insert this is the only place the new id
        // is kept.
        jdbcTemplate.update("UPDATE contactstatusforaccount SET contactserverid = ? WHERE guid = ?", record.getId(), statusGuid);
        // Runs after the id is saved, so a logo failure still leaves the row linked to its record.
        office365OperationService.updateContactLogoIfExist(record.getId(), contactInfo, token, client);
        // Both inserted and updated ids are added, so neither comes back as a server change in
        // this run.
        written.add(record.getId());
    }

    /** Follows the delta pages from deltaLink (a new delta query when null); returns the next delta link. */
    private String readDelta(String token, String deltaLink, OkHttpClient client, List<Office365DeltaQueryContact> changes) {
        // Each page adds its entries to changes. A page with a next link means more pages follow;
        // the first page without one supplies the delta link to store. For example, with three
        // pages the first two give next links and the third gives the delta link.
        String link = deltaLink;
        while (true) {
            Office365PagingListResponse<Office365DeltaQueryContact> page = office365OperationService.executeContactDeltaQuery(token, link, client);
            // A page with no value list adds nothing and is still followed.
            if (page.getValue() != null) {
                changes.addAll(page.getValue());
            }
            if (page.getNextLink() == null) {
                return page.getDeltaLink();
            }
            link = page.getNextLink();
        }
    }
}
