/*
 * Collects the location engine's services and runner factories into one holder, built from a
 * Builder whose public fields the caller fills in. The constructor rejects any missing service
 * with a NullPointerException. It combines the three runner factories into a RunnerRegistry, makes
 * itself that registry's host, and then hands itself to six of the services through attach or
 * onAttach. A LocationListenerHub later reads the cached services from here and stores itself in
 * the mutable engine field. The three overrides expose the error callback, runners and wake lock
 * service through EngineHost.
 */
package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.runner.DelayedRunner;
import com.draradex.locationengine.engine.runner.LocationRunner;
import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.runner.RunnerServiceFactory;
import com.draradex.locationengine.engine.runner.TaskRunner;
import com.draradex.locationengine.engine.service.AccelDataService;
import com.draradex.locationengine.engine.service.BatteryDataService;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.provider.LocationDataService;
import com.draradex.locationengine.engine.service.LocationGroundTruthDataService;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService;
import com.draradex.locationengine.engine.provider.PassiveLocationDataService;
import com.draradex.locationengine.engine.service.ProximityDataService;
import com.draradex.locationengine.engine.service.SensorDataService;
import com.draradex.locationengine.engine.service.SignificantMotionDataService;
import com.draradex.locationengine.engine.service.WakeLockDataService;
import com.draradex.locationengine.engine.service.WifiScanDataService;

public final class EngineServices implements EngineHost {
	/**
	 * The only non-final field. It is null after construction, is set when a LocationListenerHub
	 * is built with this object, and is set back to null by that hub's release, so a later hub
	 * replaces any earlier one.
	 */
	public LocationListenerHub engine;
	public final boolean enabled;
	public final ErrorCallback errorService;
	public final LocationDataService locationService;
	public final NetworkLocationDataService networkLocationService;
	public final PassiveLocationDataService passiveService;
	public final ProximityDataService proximityService;
	public final SignificantMotionDataService motionService;
	public final RunnerRegistry runners;

	final AccelDataService accelService;
	final BatteryDataService batteryService;
	public final EngineProperties properties;
	public final PropertyStore store;
	final LocationGroundTruthDataService groundTruthService;
	public final SensorDataService sensorService;

	public final WifiScanDataService wifiScanService;
	public final WakeLockDataService wakeLockService;
	private EngineServices(Builder b) {
		// enabled is copied without a check, so a Builder that never sets it yields false. Every
		// service reference after this is required, and a null throws a NullPointerException whose
		// message names the missing service before any attach call runs.
		this.enabled = b.enabled;
		if (b.accelService == null) throw new NullPointerException("accelDataService");
		this.accelService = b.accelService;
		if (b.batteryService == null) throw new NullPointerException("batteryDataService");
		this.batteryService = b.batteryService;
		if (b.errorService == null) throw new NullPointerException("errorDataService");
		this.errorService = b.errorService;
		if (b.locationService == null) throw new NullPointerException("locationDataService");
		this.locationService = b.locationService;
		if (b.properties == null) throw new NullPointerException("locationEngineProperties");
		this.properties = b.properties;
		if (b.store == null) throw new NullPointerException("locationEngineSimpleDataStore");
		this.store = b.store;
		if (b.groundTruthService == null) throw new NullPointerException("locationGroundTruthDataService");
		this.groundTruthService = b.groundTruthService;
		if (b.networkLocationService == null) throw new NullPointerException("networkLocationDataService");
		this.networkLocationService = b.networkLocationService;
		if (b.passiveService == null) throw new NullPointerException("passiveLocationDataService");
		this.passiveService = b.passiveService;
		if (b.proximityService == null) throw new NullPointerException("proximityDataService");
		this.proximityService = b.proximityService;
		if (b.sensorService == null) throw new NullPointerException("sensorDataService");
		this.sensorService = b.sensorService;
		if (b.motionService == null) throw new NullPointerException("significantMotionDataService");
		this.motionService = b.motionService;

		if (b.runnerServiceFactory == null) throw new NullPointerException("runnerServiceFactory");
		if (b.scheduledRunnerFactory == null) throw new NullPointerException("scheduledRunnerServiceFactory");
		if (b.networkRunnerFactory == null) throw new NullPointerException("networkLocationRunnerServiceFactory");
		// All three factories must be non-null before the registry is built; it receives them in
		// the order task, delayed and location runner factory.
		this.runners = new RunnerRegistry<>(b.runnerServiceFactory,
			b.scheduledRunnerFactory, b.networkRunnerFactory);

		if (b.wakeLockService == null) throw new NullPointerException("wakeLockDataService");
		this.wakeLockService = b.wakeLockService;
		if (b.wifiScanService == null) throw new NullPointerException("wifiScanDataService");
		this.wifiScanService = b.wifiScanService;
		// The registry's host and every field are set before the attach calls below, so a service
		// that calls getRunners, getErrorService or getWakeLockService while attaching already
		// sees complete state; engine is still null at that point.
		this.runners.host = this;

		// service callbacks
		locationService.onAttach(this);
		// The accelerometer, battery, proximity, sensor and wake lock services, the properties and
		// the property store get no attach call here.
		groundTruthService.attach(this);
		networkLocationService.onAttach(this);
		passiveService.attach(this);
		motionService.onAttach(this);
		wifiScanService.attach(this);
	}

	/**
	 * Public entry point; the byte argument is ignored and all checking happens in the private
	 * constructor.
	 */
	public EngineServices(Builder b, byte unused) {
		this(b);
	}

	@Override
	public final ErrorCallback getErrorService() {
		return errorService;
	}

	@Override
	public final RunnerRegistry getRunners() {
		return runners;
	}

	@Override
	public final WakeLockDataService getWakeLockService() {
		return wakeLockService;
	}

	// -- Builder -------------------------------------------------------------
	public static final class Builder {

		/**
		 * These are plain public fields with no checks of their own; the EngineServices
		 * constructor validates them, and enabled, if left unset, is false.
		 */
		public boolean enabled;
		public AccelDataService accelService;
		public BatteryDataService batteryService;
		public ErrorCallback errorService;
		public LocationDataService locationService;
		public EngineProperties properties;
		public PropertyStore store;
		public LocationGroundTruthDataService groundTruthService;
		public NetworkLocationDataService networkLocationService;
		public PassiveLocationDataService passiveService;
		public ProximityDataService proximityService;
		public SensorDataService sensorService;
		public SignificantMotionDataService motionService;
		public RunnerServiceFactory<TaskRunner> runnerServiceFactory;
		public RunnerServiceFactory<DelayedRunner> scheduledRunnerFactory;
		public RunnerServiceFactory<LocationRunner> networkRunnerFactory;

		public WakeLockDataService wakeLockService;
		public WifiScanDataService wifiScanService;

	}
}
