/*
 * Each pass reads a time window from global info and asks the database for the guid and deleted
 * flag of every contact changed in it. It sorts them into contacts to index and contacts to drop,
 * sends those to ElasticSearchService in that order, and only then stores the window's end as the
 * new start. A pass that stops early leaves the stored time alone, so the next pass redoes the
 * same window.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Every minute: brings the contact search index up to date with the contacts whose
 * modifytimeforsearch (epoch ms, set on every contact change) is newer than the last pass, kept
 * in global info CONTACT_INDEXED_TIME. Deleted contacts leave the index, the others are indexed
 * again. Skipped while RebuildElasticsearchIndexJob runs.
 */
@Component
@DisallowConcurrentExecution
public class CheckContactToBeIndexedJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(CheckContactToBeIndexedJob.class);

    public static final String CONTACT_INDEXED_TIME_KEY = "CONTACT_INDEXED_TIME";

    private static final int BATCH_SIZE = 500;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    @Qualifier("databaseScheduleManager")
    private ScheduleManager scheduleManager;

    @Autowired
    private ElasticSearchService elasticSearchService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private GlobalInfoService globalInfoService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Returning before the time is read leaves it unchanged, so changes made during the
        // rebuild are picked up by the first pass after it.
        if (scheduleManager.jobRunning(RebuildElasticsearchIndexJob.class)) {
            LOG.debug("CheckContactToBeIndexedJob skipped, the index is being rebuilt");
            return;
        }

        String indexedTime = GlobalUtils.getProperty(globalInfoService, CONTACT_INDEXED_TIME_KEY);
        // With no stored time the window starts at 0, so the first pass takes every contact with a
        // positive modifytimeforsearch. A stored value that is not a number throws
        // NumberFormatException.
        long since = StringUtil.IsStringNullorEmpty(indexedTime) ? 0L : Long.parseLong(indexedTime);
        // Taken before the query and used as an inclusive upper bound, so a contact changed after
        // this moment falls into the next window instead of being skipped.
        long until = System.currentTimeMillis();

        List<Object[]> changedContacts = entityManager
                .createQuery("select c.guid, c.isdeleted from Contact c where c.modifytimeforsearch > :since and c.modifytimeforsearch <= :until", Object[].class)
                .setParameter("since", since)
                .setParameter("until", until)
                .getResultList();
        LOG.debug("CheckContactToBeIndexedJob {} contacts changed since {}", changedContacts.size(), since);

        List<String> toIndex = new ArrayList<>();
        List<String> toDelete = new ArrayList<>();
        for (Object[] row : changedContacts) {
            // A null isdeleted is treated as not deleted, and the contact is indexed.
            if (Boolean.TRUE.equals(row[1])) {
                toDelete.add((String) row[0]);
            } else {
                toIndex.add((String) row[0]);
            }
        }

        // Example: 1,201 guids give batches 0-499, 500-999 and 1000-1200. subList is a view, so
        // toIndex must not change while batches are read.
        for (int from = 0; from < toIndex.size(); from += BATCH_SIZE) {
            if (isInterrupted()) {
                return;
            }
            List<String> batch = toIndex.subList(from, Math.min(from + BATCH_SIZE, toIndex.size()));
            elasticSearchService.indexContacts(contactPrivateService.getContactForEsByContactGuids(batch));
        }
        if (!toDelete.isEmpty()) {
            elasticSearchService.deleteContactIndexes(toDelete);
        }

        // Reached only when all batches and deletes finished; any earlier return or exception
        // keeps the old time.
        GlobalUtils.setProperty(globalInfoService, CONTACT_INDEXED_TIME_KEY, String.valueOf(until));
    }
}
