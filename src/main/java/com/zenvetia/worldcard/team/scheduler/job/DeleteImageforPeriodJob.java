/*
 * Runs two independent steps on each run: the optional clearing of old images, then
 * migrateImageFilesToDatabase. The migration fetches images in batches from ContactPrivateService,
 * stores each file in the database and then deletes the file. It keeps the
 * CONTACT_IMAGE_TRANSFER_STATUS global property in step through setTransferStatus. An interrupt
 * returns at once and leaves the status as it stood.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.dto.ContactimageInfo;
import com.zenvetia.worldcard.team.enums.ContactImageTransferStatus;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;

import java.util.List;

import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Every 5 minutes:
 * <ul>
 * <li>When KeepContactImage is "false" (images are detached rather than deleted), clears the
 * images older than KEEP_IMAGE_DAYS (at most 1000 per run, see ClearContactImageBefore).</li>
 * <li>Moves image files that have no binary data in the database yet into the database
 * (MIGRATION_BATCH_SIZE per batch, MIGRATION_MAX_BATCHES batches per run), deleting each file once
 * stored. An image whose file cannot be read is marked deleted. CONTACT_IMAGE_TRANSFER_STATUS is
 * IN_PROGRESS while images are left to move (BackupJob refuses to run meanwhile) and
 * TRANSFER_SUCCESS once none are left, or when a whole batch fails to move: nothing is moving
 * then, and the next run tries that batch again.</li>
 * </ul>
 */
@Component
@DisallowConcurrentExecution
public class DeleteImageforPeriodJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteImageforPeriodJob.class);

    private static final int KEEP_IMAGE_DAYS = 30;

    private static final int MIGRATION_BATCH_SIZE = 100;

    private static final int MIGRATION_MAX_BATCHES = 10;

    private static final String CONTACT_IMAGE_TRANSFER_STATUS = "CONTACT_IMAGE_TRANSFER_STATUS";

    @Value("${KeepContactImage}")
    private String keepContactImage;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private GlobalInfoService globalInfoService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Only the text false, in any letter case, turns clearing on; any other value skips it.
        if ("false".equalsIgnoreCase(keepContactImage)) {
            DateTime timeline = DateTime.now().minusDays(KEEP_IMAGE_DAYS);
            LOG.debug("DeleteImageforPeriodJob clear contact images before {}", timeline);
            contactPrivateService.ClearContactImageBefore(timeline);
        }

        migrateImageFilesToDatabase();
    }

    private void migrateImageFilesToDatabase() {
        List<ContactimageInfo> images = contactPrivateService.getImagesWithoutBinaryDataWithLimit(MIGRATION_BATCH_SIZE);
        if (images.isEmpty()) {
            setTransferStatus(ContactImageTransferStatus.TRANSFER_SUCCESS);
            return;
        }

        setTransferStatus(ContactImageTransferStatus.IN_PROGRESS);
        // Handles at most 10 × 100 = 1000 images per run. The loop ends early once a refetch comes
        // back empty.
        for (int batch = 0; batch < MIGRATION_MAX_BATCHES && !images.isEmpty(); batch++) {
            int failed = 0;
            for (ContactimageInfo image : images) {
                if (isInterrupted()) {
                    // Returning mid-batch leaves IN_PROGRESS set, so backups stay held off until a
                    // later run finishes the work.
                    return;
                }
                String imageGuid = image.getGuid();
                try {
                    // The file is deleted only after insertImageFileToDB has reported its data
                    // stored.
                    if (contactPrivateService.insertImageFileToDB(imageGuid)) {
                        contactPrivateService.deleteContactImageFile(imageGuid);
                    } else {
                        // Marked deleted so that it is not picked up again.
                        contactPrivateService.checkAndMarkContactImageContentToDeleted(imageGuid);
                    }
                } catch (Exception ex) {
                    // A failed image still lacks binary data, so the refetch returns it again.
                    // With 3 failures in a batch of 100, the next batch holds those 3 plus up to
                    // 97 others.
                    failed++;
                    LOG.warn("Fail to move image {} into the database", imageGuid, ex);
                }
            }
            if (failed == images.size()) {
                // No progress: the status must not hold backups off until the batch can move.
                setTransferStatus(ContactImageTransferStatus.TRANSFER_SUCCESS);
                return;
            }
            images = contactPrivateService.getImagesWithoutBinaryDataWithLimit(MIGRATION_BATCH_SIZE);
        }

        // When all 10 batches were used and images remain, the status stays IN_PROGRESS for the
        // next run.
        if (images.isEmpty()) {
            setTransferStatus(ContactImageTransferStatus.TRANSFER_SUCCESS);
        }
    }

    private void setTransferStatus(ContactImageTransferStatus status) {
        // Reads the current value first, so an unchanged status costs neither a write nor a log
        // line.
        String current = GlobalUtils.getProperty(globalInfoService, CONTACT_IMAGE_TRANSFER_STATUS);
        if (!status.toString().equals(current)) {
            LOG.info("Contact image transfer status {} -> {}", current, status);
            GlobalUtils.setProperty(globalInfoService, CONTACT_IMAGE_TRANSFER_STATUS, status.toString());
        }
    }
}
