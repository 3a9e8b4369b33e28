/*
 * Unchecked exception raised while an image data migration job is running.
 */
package com.zenvetia.worldcard.team.exception;

public class ImageDataMigrationJobRunningException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ImageDataMigrationJobRunningException(String message) {
        super(message);
    }
}
