package com.draradex.util;

/**
 * The log package's Logger, with error under the name log as the file cache calls it.
 */
public final class Logger extends com.draradex.log.Logger {
	private Logger() {
	}

	public static void log(String tag, Throwable error) {
		error(tag, error);
	}
}
