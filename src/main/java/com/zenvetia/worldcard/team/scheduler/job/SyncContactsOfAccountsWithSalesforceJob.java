/*
 * Drains a snapshot of the CRM sync queue. For each account with CRM settings it finds every
 * exported contact that is neither deleted nor removed and that changed after its export time. It
 * writes each one over its CRM record, using the CRM service chosen by the export's CRM type. A
 * success renews the export time, which takes the contact out of the query until it changes again.
 * A connection failure is kept as the contact's failed reason.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.exception.HttpConnectionException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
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
 * ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC. For an account with CRM settings, every
 * contact it exported to a CRM (crmexportinfo) and changed since (modifytimeforcrmsync of the
 * contact or of the account's status row) is written over its CRM record through that CRM's bean,
 * with the account's CRM account. A refusal is kept as the contact's CRM export failed reason
 * (GlobalUtils.getCRMExportFailedReason); a success clears it and renews the export record.
 */
@Component
@DisallowConcurrentExecution
public class SyncContactsOfAccountsWithSalesforceJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SyncContactsOfAccountsWithSalesforceJob.class);

    @Autowired
    private AccountPrivateSettingService accountPrivateSettingService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Only the copied guids are removed, so accounts queued during the run wait for the next
        // run.
        List<String> accountGuids = new ArrayList<>(ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC);
        if (accountGuids.isEmpty()) {
            return;
        }
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.removeAll(accountGuids);
        for (String accountGuid : accountGuids) {
            if (isInterrupted()) {
                return;
            }
            String crmAccount;
            try {
                // Only the user's CRM account is taken from the settings, and it is passed to
                // every update of this account.
                crmAccount = accountPrivateSettingService.getUserCRMSettings(accountGuid).getUserCRMAccount();
            } catch (ItemNotFoundException e) {
                LOG.debug("No CRM settings for account {}, CRM sync skipped", accountGuid);
                continue;
            }
            // A failed account is logged and the run goes on with the next one.
            try {
                // The join to contactstatusforaccount keeps only contacts still on this account.
                // For example, a contact exported at 10:00 and edited at 10:05 is matched; once it
                // is synced at 10:06 its export time passes the edit and it stops matching.
                List<Map<String, Object>> exports = jdbcTemplate.queryForList(
                        "SELECT e.contactguid, e.crmtype, e.crmrecordid FROM crmexportinfo e"
                                + " JOIN contact c ON c.guid = e.contactguid"
                                + " JOIN contactstatusforaccount s ON s.accountguid = e.accountguid AND s.contactguid = e.contactguid"
                                + " WHERE e.accountguid = ? AND NOT c.isdeleted AND NOT s.isdeletedfromaccount"
                                + " AND (c.modifytimeforcrmsync > e.exporttime OR s.modifytimeforcrmsync > e.exporttime)", accountGuid);
                for (Map<String, Object> export : exports) {
                    String contactGuid = (String) export.get("contactguid");
                    String crmRecordId = (String) export.get("crmrecordid");
                    // The CRM type is read per export row, so one account can sync to more than
                    // one CRM. An unknown type makes valueOf throw, which is caught as an account
                    // failure and drops that account's remaining rows.
                    CRMOperationService crmOperationService = GlobalUtils.getCrmOperationService(CrmTargetType.valueOf((String) export.get("crmtype")));
                    try {
                        crmOperationService.updateCrmRecord(crmRecordId, contactPrivateService.getContactResponseInfoByGuid(contactGuid), crmAccount);
                        // The export time is renewed to now, and that takes the row out of the
                        // query above.
                        crmOperationService.setExportCrmInfo(accountGuid, contactGuid, crmRecordId, crmAccount, DateTime.now());
                        contactPrivateService.updateContactCRMExportFailedReason(accountGuid, contactGuid, null);
                    } catch (HttpConnectionException e) {
                        LOG.info("CRM sync of contact {} of account {} failed: {}", contactGuid, accountGuid, e.getMessage());
                        contactPrivateService.updateContactCRMExportFailedReason(accountGuid, contactGuid,
                                GlobalUtils.getCRMExportFailedReason(e.getMessage()));
                    }
                }
            } catch (Exception e) {
                // Any other exception ends this account's loop; rows not yet reached wait until
                // the account is queued again.
                LOG.warn("CRM sync of account {} failed: {}", accountGuid, e.getMessage());
            }
        }
    }
}
