package com.draradex.logging;

/**
 * The log package's Logger under the name the activity state machine uses.
 */
public final class Logger extends com.draradex.log.Logger {
	private Logger() {
	}
}
