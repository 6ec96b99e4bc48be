/*
 * Runs the location engine as a foreground service inside the app's own process. onCreate posts
 * the ongoing notification, assembles EngineServices from a builder of data services and three
 * runner factories, wraps them in a LocationListenerHub and activates it, then creates the
 * activity, geofence and in-vehicle models. Each model is registered twice: in models by class,
 * for getModel, and in engineCallbacks by class name, for events. A bound client gets the service
 * object itself. Teardown keeps one order: models hear a shutdown event, the engine stops, then
 * shutdown() drops models, callbacks and the services' store and properties.
 */
package com.draradex.locationengine.apklib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.draradex.locationengine.apklib.activity.ActivityModel;
import com.draradex.locationengine.apklib.geofence.GeofenceModel;
import com.draradex.locationengine.apklib.invehicle.InVehicleLocationModel;
import com.draradex.locationengine.apklib.runner.AlarmRunner;
import com.draradex.locationengine.apklib.runner.HandlerRunner;
import com.draradex.locationengine.apklib.runner.NetworkLocationRunner;
import com.draradex.locationengine.engine.BaseEngine;
import com.draradex.locationengine.engine.EngineProperties;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.LocationListenerHub;
import com.draradex.locationengine.engine.PropertyStore;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The location engine, as a foreground service in the app's process. It builds the engine
 * services with their runners and the listener hub, holds the three models the SDK calls, and
 * hands itself to the SDK through a RemoteBinder. The SDK's shutdown stops the engine, calls
 * shutdown() and stops the service.
 */
public class LocationEngineService extends Service {
	static final int NOTIFICATION_ID = 0x4c45;
	static final String CHANNEL_ID = "com.draradex.locationengine";

	public Map<String, EngineCallback> engineCallbacks;
	public BaseEngine engine;
	public EngineServices services;
	final Map<Class<?>, Object> models = new ConcurrentHashMap<>();
	final AtomicInteger runnerCount = new AtomicInteger();

	@Override
	public void onCreate() {
		super.onCreate();
		// On Android a service started with startForegroundService, as the heartbeat receiver
		// does, must call startForeground promptly, so it comes before the slower engine setup.
		startForeground(NOTIFICATION_ID, notification());

		EngineServices.Builder builder = new EngineServices.Builder();
		builder.enabled = true;
		builder.accelService = new AccelDataService();
		builder.batteryService = new BatteryDataService();
		builder.errorService = new ErrorCallback();
		builder.locationService = new LocationDataService(this);
		builder.properties = new EngineProperties();
		builder.store = new PropertyStore<EngineServices>();
		builder.groundTruthService = new LocationGroundTruthDataService();
		builder.networkLocationService = new NetworkLocationDataService(this);
		builder.passiveService = new PassiveLocationDataService(this);
		builder.proximityService = new ProximityDataService();
		builder.sensorService = new SensorDataService(this);
		builder.motionService = new SignificantMotionDataService();
		// Handler runners run on the main looper under the name they are given; the alarm and
		// network runners below get names made unique by runnerName.
		builder.runnerServiceFactory = (host, name) -> new HandlerRunner(host, this, Looper.getMainLooper(), name);
		builder.scheduledRunnerFactory = (host, name) -> new AlarmRunner(host, this, runnerName(name));
		builder.networkRunnerFactory = (host, name) -> new NetworkLocationRunner(host, this, runnerName(name));
		builder.wakeLockService = new WakeLockDataService(this);
		builder.wifiScanService = new WifiScanDataService();
		services = new EngineServices(builder, (byte) 0);
		engine = new LocationListenerHub(services);
		// The engine is active before any model exists, and every model constructor reads
		// services, so the models must be built after this point.
		engine.activate();

		// GeofenceModel reads services.engine.pendingSlots and InVehicleLocationModel reads
		// services.locationService in their constructors, so moving this block above the services
		// setup would fail with a null services.
		ActivityModel activityModel = new ActivityModel(this);
		GeofenceModel geofenceModel = new GeofenceModel(this);
		InVehicleLocationModel inVehicleLocationModel = new InVehicleLocationModel(this);
		models.put(ActivityModel.class, activityModel);
		models.put(GeofenceModel.class, geofenceModel);
		models.put(InVehicleLocationModel.class, inVehicleLocationModel);
		// engineCallbacks stays null until this point, which is why onDestroy and shutdown check
		// it for null.
		engineCallbacks = new ConcurrentHashMap<>();
		engineCallbacks.put(ActivityModel.class.getName(), activityModel);
		engineCallbacks.put(GeofenceModel.class.getName(), geofenceModel);
		engineCallbacks.put(InVehicleLocationModel.class.getName(), inVehicleLocationModel);

		// Enabling the heartbeat receiver lets it restart the service after a reboot;
		// DONT_KILL_APP keeps the running process alive when the component setting changes.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, LocationEngineServiceHeartbeatBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Alarm and location-runner actions: unique to this app and to each runner.
	 */
	String runnerName(String name) {
		// The counter is atomic and counts per service instance, so two runners asking for the
		// same name get distinct actions, e.g. p.gps.1 and then p.gps.2 for package p.
		return getPackageName() + "." + name + "." + runnerCount.incrementAndGet();
	}

	Notification notification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists leaves it unchanged, so calling this on every
		// onCreate is harmless; IMPORTANCE_LOW shows the notification without sound.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Location engine", NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_menu_mylocation)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText("Location engine running")
				.setOngoing(true)
				.build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the intent,
		// possibly null then, is not used.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder carries the service object directly, so only a client in the same process can
		// use it.
		return new RemoteBinder(this);
	}

	/**
	 * @return the model of the class, or null once shut down
	 */
	public <T> T getModel(Class<T> modelClass) {
		// Class.cast passes null through, which is how a missing model comes back after shutdown
		// cleared the map.
		return modelClass.cast(models.get(modelClass));
	}

	/**
	 * Drops the models and their callbacks; the engine must be stopped first.
	 */
	public void shutdown() {
		// shutdown can run twice, from the SDK and again from onDestroy; the second call finds
		// empty maps and null services and does nothing.
		models.clear();
		Map<String, EngineCallback> callbacks = engineCallbacks;
		if (callbacks != null) {
			callbacks.clear();
		}
		// The field is read once into a local so the null check and the uses see the same value.
		EngineServices services = this.services;
		if (services != null) {
			services.store.destroy();
			services.properties.destroy();
			this.services = null;
		}
	}

	/**
	 * The models hear of the shutdown first, as from the SDK's, unless that one already ran.
	 */
	@Override
	public void onDestroy() {
		Map<String, EngineCallback> callbacks = engineCallbacks;
		if (callbacks != null) {
			// One event map is shared by all models, so a model must not modify it.
			Map<String, Object> event = new HashMap<>();
			event.put("shutdown", "1");
			// After the SDK's shutdown the map has been cleared, so this loop then sends nothing
			// and models are not told twice.
			for (EngineCallback callback : callbacks.values()) {
				callback.onEvent(event);
			}
		}
		BaseEngine engine = this.engine;
		if (engine != null) {
			// The engine is stopped after the models have cancelled their tasks and listeners,
			// while services still exist, and before shutdown() destroys the store and properties.
			engine.stop();
		}
		shutdown();
		super.onDestroy();
	}
}
