package com.draradex.locationengine.engine.util;

import java.util.Queue;

/**
 * QueueUtils with add under the name addIfAbsent, as the activity parts call it.
 */
public class QueueOps extends QueueUtils {
	protected QueueOps() {
	}

	public static <E> boolean addIfAbsent(Queue<E> queue, E element) {
		return add(queue, element);
	}
}
