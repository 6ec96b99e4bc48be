/*
 * Stand-in for the SDK maker's licence-server client, which can't be had here. It keeps the
 * authentication status where the SDK stores it (the auth directory), and authenticate always
 * refuses: no key passes it.
 */
package com.draradex.android.sdk.report;

public final class ClientAuthenticator {
	public boolean initialized;
	public ClientPayload payload;
	public final AuthStatus status = new AuthStatus();
	/** The auth directory the status is loaded from and saved to. */
	public final String context;

	public ClientAuthenticator(String authDirPath, boolean debug) {
		this.context = authDirPath;
	}

	/**
	 * Always false: there is no licence server to confirm the keys.
	 */
	public boolean authenticate(boolean isConnected) {
		return false;
	}
}
