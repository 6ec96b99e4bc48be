package com.draradex.locationengine.engine.util;

/**
 * QueueOps under the name the still state uses.
 */
public final class ListUtil extends QueueOps {
	private ListUtil() {
	}
}
