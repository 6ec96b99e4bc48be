package com.draradex.locationengine.engine;

/**
 * Something that frees what it holds. dispose and destroy are one call under two names: an
 * implementation overrides one of them and the other calls it.
 */
public interface Disposable {
	default void dispose() {
		destroy();
	}

	default void destroy() {
		dispose();
	}
}
