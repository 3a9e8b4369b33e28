/*
 * Works out the paths for one backup when it is constructed: the root under storagePath and a
 * subfolder named after the current time. Nothing touches the disk until createDirectorys runs,
 * and that call must come before writeControlFileJsonObject, because the writer creates no missing
 * folders and fails instead.
 */
package com.zenvetia.worldcard.team.backup;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Folder layout of backups under the chosen storage path:
 * storagePath/WorldCardTeamBackup/yyyyMMdd_HHmmss_SSS/ holds one backup (wct_backup.sql and the
 * control file wct_backup.json). Folder names sort in time order, so the last in sort order is the
 * newest. This manager's folder is named after the time it was created.
 */
public class BackupFileManager {

    public static final String BACKUP_ROOT_FOLDER_NAME = "WorldCardTeamBackup";
    public static final String CONTROL_FILE_NAME = "wct_backup.json";

    /**
     * Zero-padded fields from year down to millisecond make text order equal time order: a folder
     * ending in _090503_007 sorts before one ending in _100000_000 on the same day.
     */
    private static final DateTimeFormatter FOLDER_NAME_FORMAT = DateTimeFormat.forPattern("yyyyMMdd_HHmmss_SSS");

    private final Path backupFilesRoot;
    private final Path backupFilesFolder;

    public BackupFileManager(String storagePath) {
        this.backupFilesRoot = Paths.get(storagePath).resolve(BACKUP_ROOT_FOLDER_NAME);
        // Uses the JVM's default time zone. Two managers created in the same millisecond get the
        // same folder.
        this.backupFilesFolder = backupFilesRoot.resolve(FOLDER_NAME_FORMAT.print(DateTime.now()));
    }

    /** The folder holding one subfolder per backup. */
    public Path getBackupFilesRoot() {
        return backupFilesRoot;
    }

    /** This backup's folder. */
    public Path getBackupFilesFolder() {
        return backupFilesFolder;
    }

    /** Creates this backup's folder and any missing parents. */
    public void createDirectorys() throws IOException {
        // An existing folder is not an error.
        Files.createDirectories(backupFilesFolder);
    }

    /** Writes (or replaces) the control file in this backup's folder, as JSON. */
    public void writeControlFileJsonObject(BackupControlFile controlFile) throws IOException {
        // Converters adds the Joda DateTime adapter, so backupTime is written as date text rather
        // than as DateTime's internal fields. Pretty printing keeps the file readable by hand.
        Gson gson = Converters.registerDateTime(new GsonBuilder()).setPrettyPrinting().create();
        // Creates or truncates the file and writes UTF-8. Try-with-resources closes and flushes
        // the writer even when toJson throws.
        try (Writer writer = Files.newBufferedWriter(backupFilesFolder.resolve(CONTROL_FILE_NAME), StandardCharsets.UTF_8)) {
            gson.toJson(controlFile, writer);
        }
    }
}
