/*
 * Immutable holder of one storage path, set by the constructor and read through its getter.
 */
package com.zenvetia.worldcard.team.dto;

import java.io.Serializable;

/**
 * Where a backup is written. Travels in the backup job's Quartz JobDataMap, hence Serializable.
 */
public class BackupStoragInfosLess implements Serializable {

    /**
     * The serial version is fixed, so the serialized form stays readable while the single field
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String storagePath;

    public BackupStoragInfosLess(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
