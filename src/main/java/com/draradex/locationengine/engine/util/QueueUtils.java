package com.draradex.locationengine.engine.util;

import java.util.Queue;

/**
 * Adds an element once and removes it, under the queue's monitor.
 */
public final class QueueUtils {
	private QueueUtils() {
	}

	/**
	 * @return false when the element was already in the queue
	 */
	public static <E> boolean add(Queue<E> queue, E element) {
		synchronized (queue) {
			return !queue.contains(element) && queue.add(element);
		}
	}

	/**
	 * @return false when the element was not in the queue
	 */
	public static <E> boolean remove(Queue<E> queue, E element) {
		synchronized (queue) {
			return queue.remove(element);
		}
	}
}
