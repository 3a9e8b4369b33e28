/*
 * Records the outcome of database backups in one backupinfo row and reports the database version.
 * Both setters load that row, or build a new one with a fresh guid when the table is empty, change
 * one column and save. So the first write of either kind creates the row and later writes update
 * it.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.BackupinfoDao;
import com.zenvetia.worldcard.team.entity.Backupinfo;
import com.zenvetia.worldcard.team.service.BackupInfoService;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** The backup outcome lives in the single row of table backupinfo. */
@Service
@Transactional
public class BackupInfoServiceImpl implements BackupInfoService {

    @Autowired
    private BackupinfoDao backupinfoDao;

    @Override
    @Transactional(readOnly = true)
    public String getCurrentPostgreSqlVersion() {
        return backupinfoDao.findDatabaseVersion();
    }

    @Override
    public void setLastBackupTime(DateTime time) {
        Backupinfo info = currentRow();
        info.setLastBackupTime(time);
        backupinfoDao.save(info);
    }

    @Override
    public void updateLastBackupErrorMessage(String failedContentJson) {
        Backupinfo info = currentRow();
        // An empty message is stored as null, so callers can clear the stored error by passing
        // either null or an empty string.
        info.setLastBackupErrorMessage(failedContentJson == null || failedContentJson.isEmpty() ? null : failedContentJson);
        backupinfoDao.save(info);
    }

    private Backupinfo currentRow() {
        return backupinfoDao.findAll().stream().findFirst().orElseGet(() -> {
            Backupinfo info = new Backupinfo();
            info.setGuid(UUIDGenerator.getRandomUUID());
            return info;
        });
    }
}
