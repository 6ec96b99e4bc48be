package com.draradex.locationengine.apklib;

import android.os.Binder;

/**
 * The engine service's binder; it hands the service itself to a client in the same process.
 */
public final class RemoteBinder extends Binder {
	public final LocationEngineService service;

	public RemoteBinder(LocationEngineService service) {
		this.service = service;
	}
}
