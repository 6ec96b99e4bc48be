package com.draradex.locationengine.storage.file;

/**
 * Map data that reads but does not make sense, such as a segment naming an unknown node.
 */
public class GeomParseException extends Exception {
    public GeomParseException(final String message) {
        super(message);
    }
}
