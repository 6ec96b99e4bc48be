package com.draradex.locationengine.engine.runtime;

/**
 * The runner package's TaskRunner under the name the activity context uses.
 */
public interface TaskRunner extends com.draradex.locationengine.engine.runner.TaskRunner {
}
