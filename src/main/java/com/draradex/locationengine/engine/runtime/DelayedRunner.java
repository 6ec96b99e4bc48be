package com.draradex.locationengine.engine.runtime;

/**
 * The runner package's DelayedRunner under the name the activity context uses.
 */
public interface DelayedRunner extends com.draradex.locationengine.engine.runner.DelayedRunner {
}
