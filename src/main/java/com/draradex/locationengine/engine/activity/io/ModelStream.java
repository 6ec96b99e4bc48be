package com.draradex.locationengine.engine.activity.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The byte stream of a packaged activity model (/models/*.bin).
 */
public final class ModelStream extends FilterInputStream {
    public ModelStream(InputStream in) {
        super(in);
    }
}
