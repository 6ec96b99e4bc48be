package com.draradex.locationengine.storage.file;

/**
 * A map-data file that could not be opened or read.
 */
public class StorageException extends RuntimeException {
    public StorageException(final Throwable cause) {
        super(cause);
    }
}
