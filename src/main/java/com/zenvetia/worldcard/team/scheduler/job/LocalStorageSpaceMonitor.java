/*
 * Reduces all PathManager roots to the one distinct file store with the least usable space and
 * bases every decision on that figure alone. The server's read-only state is changed through
 * ReadOnlyStatusManager. READ_ONLY_BY_STORAGE_MONITOR records across runs whether this monitor set
 * that state, so the monitor lifts only a state it set itself and notifies the admins once per
 * read-only episode. The interrupt flag is never consulted, so a run always finishes.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.auth.ReadOnlyStatusManager;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.enums.ReadOnlyType;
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
import java.util.concurrent.atomic.AtomicBoolean;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every minute: checks the free space of the file systems that hold the data folders (every
 * PathManager root). Below READ_ONLY_BELOW_BYTES the server goes read-only (type NONE, the only
 * non-backup type) and the admins get a notice; above WRITABLE_AGAIN_ABOVE_BYTES the read-only
 * state this monitor set is lifted. A read-only state of type BACKUP is never touched.
 */
@Component
@DisallowConcurrentExecution
public class LocalStorageSpaceMonitor extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(LocalStorageSpaceMonitor.class);

    /**
     * The 1 GiB threshold and the 2 GiB lift threshold leave a band in which nothing changes. At
     * 0.8 GiB free the server goes read-only, at 1.5 GiB it stays read-only, and at 2.5 GiB the
     * state is lifted, so the state cannot flip every minute around a single value.
     */
    private static final long READ_ONLY_BELOW_BYTES = 1024L * 1024L * 1024L;

    private static final long WRITABLE_AGAIN_ABOVE_BYTES = 2L * 1024L * 1024L * 1024L;

    /**
     * True while the read-only state comes from this monitor; shared by all runs.
     */
    private static final AtomicBoolean READ_ONLY_BY_STORAGE_MONITOR = new AtomicBoolean(false);

    @Autowired
    private List<PathManager> pathManagers;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private NoticeService noticeService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        Path lowestPath = null;
        FileStore lowestStore = null;
        // Starting at the maximum lets the first readable store set the minimum. If no store could
        // be read, lowestPath stays null and the run does nothing.
        long lowestUsable = Long.MAX_VALUE;
        Set<FileStore> checkedStores = new HashSet<>();
        for (PathManager pathManager : pathManagers) {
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
                if (usable < lowestUsable) {
                    lowestUsable = usable;
                    lowestPath = root;
                    lowestStore = store;
                }
            } catch (IOException ex) {
                LOG.warn("Fail to read the free space of {}", root, ex);
            }
        }
        if (lowestPath == null) {
            return;
        }
        LOG.debug("LocalStorageSpaceMonitor lowest free space {} bytes at {}", lowestUsable, lowestPath);

        // Read once per run and used by both branches below.
        boolean backupReadOnly = ReadOnlyType.BACKUP.equals(ReadOnlyStatusManager.READ_ONLY_TYPE.get());
        if (lowestUsable < READ_ONLY_BELOW_BYTES) {
            // Nothing happens when the server is already read-only. A state set by something else
            // is not claimed, so this monitor will never lift it later.
            if (!backupReadOnly && !ReadOnlyStatusManager.READ_ONLY_STATUS.get()) {
                LOG.warn("Free space {} bytes at {}, set the server read-only", lowestUsable, lowestPath);
                ReadOnlyStatusManager.changeTheReadOnlyStatus(true, ReadOnlyType.NONE);
                // compareAndSet sends the notice only when the flag switches from false to true.
                // If the flag is still true from an earlier episode, no second notice goes out.
                if (READ_ONLY_BY_STORAGE_MONITOR.compareAndSet(false, true)) {
                    notifyAdmins(lowestPath, lowestStore, lowestUsable);
                }
            }
        } else if (lowestUsable > WRITABLE_AGAIN_ABOVE_BYTES && READ_ONLY_BY_STORAGE_MONITOR.get()) {
            if (!backupReadOnly) {
                LOG.info("Free space {} bytes at {}, lift the read-only state", lowestUsable, lowestPath);
                ReadOnlyStatusManager.changeTheReadOnlyStatus(false, ReadOnlyType.NONE);
            }
            // The flag is cleared even when a BACKUP state stopped the lift, so the monitor drops
            // its claim in that case too.
            READ_ONLY_BY_STORAGE_MONITOR.set(false);
        }
    }

    private void notifyAdmins(Path path, FileStore store, long usable) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("path", path.toString());
        content.put("usableSpaceBytes", usable);
        // If the total cannot be read, only totalSpaceBytes is left out; the notice is still sent.
        try {
            content.put("totalSpaceBytes", store.getTotalSpace());
        } catch (IOException ex) {
            LOG.warn("Fail to read the total space of {}", path, ex);
        }
        content.put("readOnly", true);
        String contentJson = GlobalUtils.getJsonString(content);
        for (Company company : companyService.FindAllCompany()) {
            noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.STORAGE_SPACE_INSUFFICIENT, contentJson, null, company.getGuid());
        }
    }
}
