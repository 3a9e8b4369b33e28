/*
 * Rebuilds the contact search index from nothing. It removes every index entry, then reads the
 * guids of contacts that are not deleted, in pages, and has ContactPrivateService load each page
 * in search form so ElasticSearchService can index it. Once the last page is done, it stores the
 * rebuild's start time as the indexed-time property of CheckContactToBeIndexedJob. An interrupt is
 * checked before each page, and it ends the run without storing that time.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;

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

/**
 * One-shot job (SystemController, after the scheduler resumes): drops the contact search index
 * and indexes every contact that is not deleted again, BATCH_SIZE at a time. On success the
 * incremental CheckContactToBeIndexedJob continues from the time this rebuild started.
 */
@Component
@DisallowConcurrentExecution
public class RebuildElasticsearchIndexJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(RebuildElasticsearchIndexJob.class);

    /**
     * Used both as the page size and as the step of the offset, so pages follow each other with no
     * gap and no overlap.
     */
    private static final int BATCH_SIZE = 500;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private ElasticSearchService elasticSearchService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private GlobalInfoService globalInfoService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Taken before the index is dropped, so a contact that changes while the pages are read
        // has a later time than the stored one.
        long startTime = System.currentTimeMillis();
        LOG.info("RebuildElasticsearchIndexJob start");
        elasticSearchService.removeAllIndex();

        int indexed = 0;
        // The offset runs 0, 500, 1000 and so on. For 1,200 contacts the pages hold 500, 500 and
        // 200 guids, and the fourth read returns nothing and ends the loop.
        for (int first = 0; ; first += BATCH_SIZE) {
            // Returning here skips setProperty, so the stored indexed time keeps its old value
            // even though the index now holds only part of the contacts.
            if (isInterrupted()) {
                LOG.info("RebuildElasticsearchIndexJob interrupted after {} contacts", indexed);
                return;
            }
            // Ordering by guid gives every read the same sequence, so each offset window continues
            // where the previous one stopped.
            List<String> contactGuids = entityManager
                    .createQuery("select c.guid from Contact c where c.isdeleted = false order by c.guid", String.class)
                    .setFirstResult(first)
                    .setMaxResults(BATCH_SIZE)
                    .getResultList();
            // An empty page is the only normal way out of the loop, and it also covers the case
            // where there are no contacts at all.
            if (contactGuids.isEmpty()) {
                break;
            }
            elasticSearchService.indexContacts(contactPrivateService.getContactForEsByContactGuids(contactGuids));
            indexed += contactGuids.size();
        }

        // Reached only when every page was indexed without an interrupt or exception.
        GlobalUtils.setProperty(globalInfoService, CheckContactToBeIndexedJob.CONTACT_INDEXED_TIME_KEY, String.valueOf(startTime));
        LOG.info("RebuildElasticsearchIndexJob end, {} contacts indexed", indexed);
    }
}
