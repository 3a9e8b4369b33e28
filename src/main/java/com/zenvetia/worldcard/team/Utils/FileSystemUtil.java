/*
 * File-system helpers for backup locations: one checks that a path lives on EXT4 or NTFS, and the
 * other deletes a directory tree through Commons IO.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemUtil {

    private static final Logger LOG = LoggerFactory.getLogger(FileSystemUtil.class);

    /** File store types backups may be written to: EXT4, or NTFS (named ntfs/ntfs3 on Linux). */
    private static final List<String> SUPPORTED_FILE_SYSTEMS = Arrays.asList("ext4", "ntfs", "ntfs3");

    private FileSystemUtil() {
    }

    /** True when the path's file system is EXT4 or NTFS; false also when it cannot be determined. */
    public static boolean verifySupportFileSystem(Path path) {
        try {
            // The path must exist; getFileStore throws for a missing path, which lands in the
            // catch and gives false.
            String type = Files.getFileStore(path).type();
            LOG.debug("file system of {} : {}", path, type);
            // The type is compared in lower case, so "NTFS" and "ntfs" both match.
            return type != null && SUPPORTED_FILE_SYSTEMS.contains(type.toLowerCase());
        } catch (IOException ex) {
            LOG.warn("Cannot read the file system type of {}", path, ex);
            return false;
        }
    }

    /** Deletes the directory and everything in it; a missing directory is left alone. */
    public static void deleteDirectory(Path directory) throws IOException {
        // Throws IOException when something inside cannot be deleted; files already removed before
        // that stay removed.
        FileUtils.deleteDirectory(directory.toFile());
    }
}
