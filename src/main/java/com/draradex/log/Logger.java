/*
 * Writes errors to the Android log at error level.
 */
package com.draradex.log;

import android.util.Log;

/**
 * The SDK's error log.
 */
public final class Logger {
	private Logger() {
	}

	public static void error(String tag, Throwable error) {
		// A throwable without a message logs the text "null".
		Log.e(tag, String.valueOf(error.getMessage()), error);
	}

	public static void logException(String tag, Throwable error) {
		error(tag, error);
	}
}
