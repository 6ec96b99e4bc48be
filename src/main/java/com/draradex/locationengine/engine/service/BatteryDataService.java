package com.draradex.locationengine.engine.service;

import com.draradex.locationengine.engine.BaseEngine;

import java.util.Map;

/**
 * The battery event source of the engine; the listener hub switches it on and off with itself.
 */
public final class BatteryDataService extends BaseEngine {
	@Override
	protected void onActivate(Map<String, Object> parameters) {
	}

	@Override
	protected void onDeactivate(Map<String, Object> parameters) {
	}

	@Override
	protected void release() {
	}
}
