package com.draradex.locationengine.engine.runtime;

/**
 * The runner package's LocationRunner under the name the activity context uses.
 */
public abstract class LocationRunner extends com.draradex.locationengine.engine.runner.LocationRunner {
}
