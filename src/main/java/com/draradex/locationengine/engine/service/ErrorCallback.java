package com.draradex.locationengine.engine.service;

import android.util.Log;

import com.draradex.locationengine.engine.model.LocationException;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The engine's error service: while active it hands each error to the listeners in queue; the
 * first listener to join activates it and the last to leave deactivates it.
 */
public final class ErrorCallback {
	public final Queue<ErrorListener> queue = new ConcurrentLinkedQueue<>();
	volatile boolean active;

	public interface ErrorListener {
		void onError(LocationException error);
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	public void onError(LocationException error) {
		Log.w("LocationEngine", error);
		if (active) {
			for (Iterator<ErrorListener> iterator = queue.iterator(); iterator.hasNext();) {
				iterator.next().onError(error);
			}
		}
	}
}
