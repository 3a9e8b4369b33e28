/*
 * Checks the free space of each distinct file store under the PathManager roots. For each store
 * that is low, it sends a SYSTEM notice of type STORAGE_SPACE_INSUFFICIENT to the admins of every
 * company. Roots that are null or missing are skipped, and roots whose store cannot be read are
 * skipped with a warning. Nothing is remembered between runs, so a store that stays low is
 * reported again on every run.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.NoticeService;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every 8 hours: warns the admins of every company about each file system holding a data folder
 * (every PathManager root) whose free space is under WARNING_BELOW_PERCENT of its size or under
 * WARNING_BELOW_BYTES. It only notifies; LocalStorageSpaceMonitor handles the read-only state.
 */
@Component
@DisallowConcurrentExecution
public class DailyStorageSpaceMonitor extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DailyStorageSpaceMonitor.class);

    private static final int WARNING_BELOW_PERCENT = 10;

    /**
     * 5 GiB, an absolute floor that fires where the percentage rule would not: 4 GiB free on a 20
     * GiB store is 20%, yet still warns.
     */
    private static final long WARNING_BELOW_BYTES = 5L * 1024L * 1024L * 1024L;

    @Autowired
    private List<PathManager> pathManagers;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private NoticeService noticeService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Several roots can share one file system. This set relies on FileStore equality so that
        // each store is checked and reported at most once per run.
        Set<FileStore> checkedStores = new HashSet<>();
        for (PathManager pathManager : pathManagers) {
            if (isInterrupted()) {
                return;
            }
            Path root = pathManager.getRootPath();
            if (root == null || !Files.exists(root)) {
                continue;
            }
            try {
                FileStore store = Files.getFileStore(root);
                if (!checkedStores.add(store)) {
                    continue;
                }
                long usable = store.getUsableSpace();
                long total = store.getTotalSpace();
                LOG.debug("DailyStorageSpaceMonitor {} free {} of {} bytes", root, usable, total);
                // The percentage test uses multiplication instead of division. A 200 GiB store
                // with 15 GiB free gives 1500 < 2000 and warns; with 25 GiB free it gives 2500 and
                // does not, since 25 GiB is also above the 5 GiB floor.
                if (usable < WARNING_BELOW_BYTES || usable * 100 < total * WARNING_BELOW_PERCENT) {
                    notifyAdmins(root, usable, total);
                }
            } catch (IOException ex) {
                LOG.warn("Fail to read the free space of {}", root, ex);
            }
        }
    }

    /**
     * The JSON is built once and sent unchanged to every company. readOnly false tells these
     * notices apart from the read-only ones LocalStorageSpaceMonitor sends.
     */
    private void notifyAdmins(Path path, long usable, long total) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("path", path.toString());
        content.put("usableSpaceBytes", usable);
        content.put("totalSpaceBytes", total);
        content.put("readOnly", false);
        String contentJson = GlobalUtils.getJsonString(content);
        for (Company company : companyService.FindAllCompany()) {
            noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.STORAGE_SPACE_INSUFFICIENT, contentJson, null, company.getGuid());
        }
    }
}
