package com.draradex.io;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text a line at a time; the line source of the model parser.
 */
public final class LineReader implements Closeable {
    private final BufferedReader reader;

    public LineReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /**
     * @return the next line without its terminator, or null at the end
     */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
