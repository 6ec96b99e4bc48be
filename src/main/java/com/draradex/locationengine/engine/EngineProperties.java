package com.draradex.locationengine.engine;

/**
 * The engine's configuration values, by key.
 */
public final class EngineProperties extends PropertyStore<EngineServices> {
}
