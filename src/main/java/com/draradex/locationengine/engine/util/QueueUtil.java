package com.draradex.locationengine.engine.util;

/**
 * QueueUtils under the name the fusion state uses.
 */
public final class QueueUtil extends QueueUtils {
	private QueueUtil() {
	}
}
