package com.draradex.locationengine.engine;

import java.util.Properties;

/**
 * Simple property store.
 *
 */
public class PropertyStore<T extends EngineHost> implements Disposable, Attachable<T> {
	/**
	 * Property data store.
	 */
	Properties properties = new Properties();

	/**
	 * Get a property.
	 * @param key - get the value for this key, null is not permitted
	 * @return Value for the given key, null if the properties or a value for a given key
	 * does not exist
	 */
	public String getProperty(String key) {
		// Read once into a local so a concurrent destroy() yields null rather than a
		// NullPointerException.
		Properties properties = this.properties;
		return properties != null ? properties.getProperty(key) : null;
	};

	/**
	 * Callback for subclasses to implement.
	 */
	public void onDestroy() {
		// not handled
	}
	/**
	 * Dispose the properties class.
	 */
	@Override
	public final void destroy() {
		// After destroy, getProperty returns null and setProperty silently drops values.
		this.properties = null;
		this.onDestroy();
	}
	@Override
	public final void onAttach(T context) {
		// not handled
	}

	/**
	 * Set a property.
	 * @param key - key for the property to be added, null is not permitted
	 * @param value - value for the given property, null is not permitted
	 */
	public void setProperty(String key, String value) {
		Properties properties = this.properties;
		if (properties != null) {
			// Properties is a Hashtable, so a null key or value throws NullPointerException here.
			properties.put(key, value);
		}
	};

}
