/*
 * Static, process-wide sets shared by request threads and scheduled jobs. Adding a guid that is
 * already present changes nothing, so repeated edits queue an account once. The sets live only in
 * memory and are empty after a restart.
 */
package com.zenvetia.worldcard.team.config.property;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts whose contacts changed and wait to be synced. Request threads add account guids; the
 * sync jobs take them off. Thread-safe sets, so an account waits at most once.
 */
public final class ContactSyncGlobalProperties {

    /** Drained by SyncContactsOfAccountsWithContactServerJob. */
    public static final Set<String> ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC = ConcurrentHashMap.newKeySet();

    /** Drained by SyncContactsOfAccountsWithSalesforceJob. */
    public static final Set<String> ACCOUNT_QUEUE_FOR_CRM_SYNC = ConcurrentHashMap.newKeySet();

    private ContactSyncGlobalProperties() {
    }
}
