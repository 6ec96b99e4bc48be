package com.draradex.locationengine.engine;

/**
 * Something that is attached to its host once the host is built. attach hands the host to
 * onAttach.
 */
public interface Attachable<T extends EngineHost> {
	@SuppressWarnings("unchecked")
	default void attach(EngineHost host) {
		onAttach((T) host);
	}

	default void onAttach(T host) {
	}
}
