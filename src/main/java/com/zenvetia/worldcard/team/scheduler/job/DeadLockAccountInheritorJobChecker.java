/*
 * Loads every account in INHERITING state and resets each one judged stuck. An account is stuck
 * when verifyInheritorStatus returns false, or otherwise when its stored inherit date lies before
 * the cutoff. Resets go through resetInheriteStatus one account at a time, and an interrupt stops
 * the loop before the next account.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.InheritanceStatus;
import com.zenvetia.worldcard.team.service.AccountService;

import java.util.List;

import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hourly: resets the inheritance state of accounts stuck in INHERITING, either without an inherit
 * date or with one older than STUCK_AFTER_HOURS, so an admin can assign an inheritor again.
 */
@Component
@DisallowConcurrentExecution
public class DeadLockAccountInheritorJobChecker extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DeadLockAccountInheritorJobChecker.class);

    /**
     * An inheritance still running after this many hours counts as dead.
     */
    private static final int STUCK_AFTER_HOURS = 24;

    @Autowired
    private AccountService accountService;

    @Autowired
    private AccountDao accountDao;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        List<AccountInfo> inheritingAccounts = accountService.getAccountByInheritanceStatus(InheritanceStatus.INHERITING);
        LOG.debug("DeadLockAccountInheritorJobChecker inheriting accounts: {}", inheritingAccounts.size());

        // The cutoff is computed once, so every account in a run is judged against the same
        // instant. A run at 10:00 resets an inheritance dated 09:00 the previous day, but not one
        // dated 11:00.
        DateTime stuckBefore = DateTime.now().minusHours(STUCK_AFTER_HOURS);
        for (AccountInfo accountInfo : inheritingAccounts) {
            if (isInterrupted()) {
                return;
            }
            String accountGuid = accountInfo.getGuid();
            boolean stuck = !accountService.verifyInheritorStatus(accountGuid);
            // The date is consulted only when verification passed. A missing account or a null
            // inherit date leaves the account not stuck.
            if (!stuck) {
                Account account = accountDao.findOne(accountGuid);
                stuck = account != null && account.getInheritDate() != null && account.getInheritDate().isBefore(stuckBefore);
            }
            if (stuck) {
                LOG.info("Reset the inheritance status of account {}", accountGuid);
                accountService.resetInheriteStatus(accountGuid);
            }
        }
    }
}
