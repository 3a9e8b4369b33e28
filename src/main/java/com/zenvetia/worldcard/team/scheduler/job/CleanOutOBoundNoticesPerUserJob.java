/*
 * Trims each receiver's notices down to the newest MAX_NOTICES_PER_ACCOUNT. One aggregate query
 * finds the receivers that are over the limit. Each receiver is then handled by deleteOldNotices
 * inside its own TransactionTemplate transaction, which lists the notices past the limit and
 * deletes them by guid in chunks. The interrupt flag is checked only between receivers, so a
 * receiver whose transaction has started is always finished.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Daily: keeps only the newest MAX_NOTICES_PER_ACCOUNT notices of each receiver and deletes the
 * older ones, one receiver per transaction.
 */
@Component
@DisallowConcurrentExecution
public class CleanOutOBoundNoticesPerUserJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(CleanOutOBoundNoticesPerUserJob.class);

    private static final int MAX_NOTICES_PER_ACCOUNT = 1000;

    private static final int DELETE_CHUNK_SIZE = 500;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The limit is bound as a long to match the Long type of JPQL count(). Because the test is
        // a strict greater-than, a receiver with exactly 1000 notices is not listed.
        List<String> receiverGuids = entityManager
                .createQuery("select n.receiverguid from Notice n group by n.receiverguid having count(n) > :maxCount", String.class)
                .setParameter("maxCount", (long) MAX_NOTICES_PER_ACCOUNT)
                .getResultList();
        LOG.debug("CleanOutOBoundNoticesPerUserJob {} receivers over {} notices", receiverGuids.size(), MAX_NOTICES_PER_ACCOUNT);

        TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager);
        for (String receiverGuid : receiverGuids) {
            if (isInterrupted()) {
                return;
            }
            try {
                // Bulk deletes need an active transaction. With one transaction per receiver, a
                // failure rolls back only that receiver's deletes, is logged below, and the loop
                // goes on to the next receiver.
                transactionTemplate.execute(status -> {
                    deleteOldNotices(receiverGuid);
                    return null;
                });
            } catch (Exception ex) {
                LOG.error("Fail to clean the notices of {}", receiverGuid, ex);
            }
        }
    }

    private void deleteOldNotices(String receiverGuid) {
        // Newest first, with guid as the tie-breaker, so notices that share a createtime are split
        // the same way on every run. setFirstResult skips the ones to keep: a receiver with 2,250
        // notices yields 1,250 guids.
        List<String> oldNoticeGuids = entityManager
                .createQuery("select n.guid from Notice n where n.receiverguid = :receiverGuid order by n.createtime desc, n.guid desc", String.class)
                .setParameter("receiverGuid", receiverGuid)
                .setFirstResult(MAX_NOTICES_PER_ACCOUNT)
                .getResultList();
        // Chunking bounds the size of the IN list, so the 1,250 guids from the example go out as
        // three deletes of 500, 500 and 250.
        for (int from = 0; from < oldNoticeGuids.size(); from += DELETE_CHUNK_SIZE) {
            List<String> chunk = oldNoticeGuids.subList(from, Math.min(from + DELETE_CHUNK_SIZE, oldNoticeGuids.size()));
            entityManager.createQuery("delete from Notice n where n.guid in :guids")
                    .setParameter("guids", chunk)
                    .executeUpdate();
        }
        LOG.debug("Deleted {} old notices of {}", oldNoticeGuids.size(), receiverGuid);
    }
}
