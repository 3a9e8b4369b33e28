/*
 * Converts between strings relative to one root folder and absolute paths, and picks file names
 * that are not taken yet. The root is made absolute and normalized once in the constructor. Every
 * other method resolves or relativizes against that root, so relative strings stored elsewhere
 * keep working if the root folder is moved.
 */
package com.zenvetia.worldcard.team.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/**
 * A file store rooted at one folder. Files are kept by their path relative to the root (that is
 * what the database stores), and resolved against the root when used. Several instances exist as
 * beans (see config.ApplicationConfig), injected by field name: cardPathManager,
 * accountPathManager, exportPathManager and temporaryPathManager.
 */
public class PathManager {

    private final Path rootPath;

    public PathManager(Path rootPath) {
        // Normalizing here means getRelativePath compares like with like; for example,
        // "data/../files" becomes the absolute "files" folder.
        this.rootPath = rootPath.toAbsolutePath().normalize();
    }

    /** The root folder (absolute). It is not created here. */
    public Path getRootPath() {
        return rootPath;
    }

    /** The absolute path of a path relative to the root. */
    public Path getFullyPath(String relativePath) {
        return rootPath.resolve(relativePath).normalize();
    }

    /**
     * root/folderGuid/fileName. With autoRename, when that file exists already, the name gets a
     * counter instead: "name(1).ext", "name(2).ext", ... Nothing is created; callers create the
     * parent folders.
     */
    public Path createNewOne(String folderGuid, String fileName, boolean autoRename) {
        Path folder = rootPath.resolve(folderGuid);
        Path file = folder.resolve(fileName);
        if (autoRename) {
            String baseName = FilenameUtils.getBaseName(fileName);
            String extension = FilenameUtils.getExtension(fileName);
            // A name without an extension, such as "readme", becomes "readme(1)" with no trailing
            // dot.
            String suffix = extension.isEmpty() ? "" : "." + extension;
            // The plain name is checked first. With "a.txt" and "a(1).txt" present, the loop tests
            // a(1), finds it taken, and stops at "a(2).txt".
            for (int counter = 1; Files.exists(file); counter++) {
                file = folder.resolve(baseName + "(" + counter + ")" + suffix);
            }
        }
        return file;
    }

    /** The path of a file under the root, relative to the root, as text. */
    public String getRelativePath(Path fullPath) {
        // relativize needs both paths absolute, so the input is made absolute and normalized
        // first; for example, "root/x/../y" comes back as "y".
        return rootPath.relativize(fullPath.toAbsolutePath().normalize()).toString();
    }

    /** root/subFolder, created (with any missing parents) if it does not exist. */
    public Path CreateFullyPath(String subFolder) {
        Path folder = rootPath.resolve(subFolder).normalize();
        try {
            // createDirectories also succeeds when the folder already exists, so repeated calls
            // are fine.
            return Files.createDirectories(folder);
        } catch (IOException ex) {
            // Wraps the checked IOException so callers need no throws clause, and keeps the
            // original error as the cause.
            throw new UncheckedIOException("Fail to create folder " + folder, ex);
        }
    }
}
