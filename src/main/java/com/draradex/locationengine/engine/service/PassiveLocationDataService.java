package com.draradex.locationengine.engine.service;

import android.content.Context;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The provider package's passive-location service as the engine services hold it.
 */
public class PassiveLocationDataService extends com.draradex.locationengine.engine.provider.PassiveLocationDataService
		implements Attachable<EngineServices> {
	public PassiveLocationDataService(Context context) {
		super(context);
	}
}
