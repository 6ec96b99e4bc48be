package com.draradex.android.sdk.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The authentication status of the app's keys, kept in the file "status" of the auth directory.
 */
public final class AuthStatus {
	public enum State {
		UNKNOWN
	}

	public String apiKey;
	public String clientId;
	public State state = State.UNKNOWN;
	public long timestamp;

	/**
	 * @return false when there is no readable status in the directory
	 */
	public boolean load(String authDir) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(authDir, "status"))) {
			properties.load(in);
			apiKey = properties.getProperty("apiKey");
			clientId = properties.getProperty("clientId");
			state = State.valueOf(properties.getProperty("state"));
			timestamp = Long.parseLong(properties.getProperty("timestamp"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return false when the status could not be written
	 */
	public boolean save(String authDir) {
		Properties properties = new Properties();
		properties.setProperty("apiKey", String.valueOf(apiKey));
		properties.setProperty("clientId", String.valueOf(clientId));
		properties.setProperty("state", state.name());
		properties.setProperty("timestamp", String.valueOf(timestamp));
		try (OutputStream out = new FileOutputStream(new File(authDir, "status"))) {
			properties.store(out, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
