package com.draradex.locationengine.engine.runtime;

/**
 * The runner package's RunnerServiceFactory under the name the activity context uses.
 */
public interface RunnerServiceFactory<T> extends com.draradex.locationengine.engine.runner.RunnerServiceFactory<T> {
}
