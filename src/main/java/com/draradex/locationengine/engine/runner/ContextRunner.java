package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.EngineHost;

/**
 * A task that belongs to a host and a tag; it is only run while it has both.
 */
public abstract class ContextRunner implements Runnable {
	public EngineHost context;
	public String tag;
}
