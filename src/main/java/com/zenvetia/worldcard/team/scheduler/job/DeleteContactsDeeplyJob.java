/*
 * Picks soft-deleted contacts whose modify time is older than the grace period, at most
 * MAX_CONTACTS_PER_RUN of them, and purges each one through deleteContactDeeply in its own
 * TransactionTemplate transaction. deleteContactDeeply clears the contact's fields and images
 * through ContactPrivateService, then deletes the dependent rows through the DAOs and one bulk
 * JPQL delete, and removes the contact itself last. An interrupt stops the run between contacts,
 * and contacts not reached still match the query on a later run.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dao.ContactfulltextDao;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.service.ContactPrivateService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.joda.time.DateTime;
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
 * Daily: removes for good the contacts that were soft-deleted more than GRACE_PERIOD_DAYS ago
 * (deleted flag set, modify time = deletion time). Until then the sync API still reports them as
 * deleted to the clients. Each contact goes in its own transaction with its fields, images,
 * per-account status rows, simple info, full-text row and CRM export records; a failure is
 * logged and the next contact follows.
 */
@Component
@DisallowConcurrentExecution
public class DeleteContactsDeeplyJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteContactsDeeplyJob.class);

    private static final int GRACE_PERIOD_DAYS = 30;

    private static final int MAX_CONTACTS_PER_RUN = 1000;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private ContactDao contactDao;

    @Autowired
    private ContactStatusForAccountDao contactStatusForAccountDao;

    @Autowired
    private ContactSimpleInfoDao contactSimpleInfoDao;

    @Autowired
    private ContactfulltextDao contactfulltextDao;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // With 30 days, a contact soft-deleted 31 days ago qualifies and one deleted 29 days ago
        // waits. The strict less-than also excludes a modify time exactly at the cutoff.
        DateTime deletedBefore = DateTime.now().minusDays(GRACE_PERIOD_DAYS);
        List<String> contactGuids = entityManager
                .createQuery("select c.guid from Contact c where c.isdeleted = true and c.modifytime < :deletedBefore", String.class)
                .setParameter("deletedBefore", deletedBefore)
                .setMaxResults(MAX_CONTACTS_PER_RUN)
                .getResultList();
        // When more than 1000 contacts match, the rest are left alone. Nothing marks them, so the
        // same query picks them up on the next run.
        LOG.debug("DeleteContactsDeeplyJob {} contacts deleted before {}", contactGuids.size(), deletedBefore);

        TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager);
        for (String contactGuid : contactGuids) {
            if (isInterrupted()) {
                return;
            }
            try {
                // If any step of a contact's purge fails, that contact's whole transaction rolls
                // back, so no half-deleted contact is left behind. The error is logged and the
                // next contact follows.
                transactionTemplate.execute(status -> {
                    deleteContactDeeply(contactGuid);
                    return null;
                });
            } catch (Exception ex) {
                LOG.error("Fail to delete contact {} deeply", contactGuid, ex);
            }
        }
    }

    private void deleteContactDeeply(String contactGuid) {
        Contact contact = contactDao.findOne(contactGuid);
        // Re-read inside the transaction. A contact that is already gone, or that has been
        // undeleted since the query ran, is left untouched.
        if (contact == null || !contact.getIsDeleted()) {
            return;
        }
        // Fields and images are cleared first, while the contact row still exists.
        contactPrivateService.cleanAllContactFields(contact);
        contactPrivateService.clearContactContentImageByTypes(contact, ContactImageType.values());

        List<Contactstatusforaccount> statuses = contactStatusForAccountDao.findByContactGuid(contactGuid);
        // Skips the delete call when the contact has no per-account status rows.
        if (!statuses.isEmpty()) {
            contactStatusForAccountDao.delete(statuses);
        }
        if (contact.getContactsimpleinfo() != null) {
            contactSimpleInfoDao.delete(contact.getContactsimpleinfo());
        }
        if (contact.getContactfulltexts() != null) {
            contactfulltextDao.delete(contact.getContactfulltexts());
        }
        // A bulk delete that runs directly in the database without loading the export records. It
        // relies on the surrounding transaction.
        entityManager.createQuery("delete from Crmexportinfo e where e.contactguid = :contactGuid")
                .setParameter("contactGuid", contactGuid)
                .executeUpdate();
        // The contact is deleted last, after all the dependent rows removed above.
        contactDao.delete(contact);
        LOG.debug("Contact {} deleted deeply", contactGuid);
    }
}
