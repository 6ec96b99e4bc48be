/*
 * Builds the geometry engine holder from a Builder. Each required service is checked for null,
 * GeomManager is made from the storage, database and cache services, any optional runner factories
 * are added to the shared RunnerRegistry, and then every service is attached to this instance. A
 * missing required service stops construction with a NullPointerException naming it, before any
 * factory is registered or any service attached.
 */
package com.draradex.locationengine.geom;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.geom.road.RoadDataService;
import com.draradex.locationengine.engine.runner.DelayedRunner;
import com.draradex.locationengine.engine.runner.LocationRunner;
import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.runner.RunnerServiceFactory;
import com.draradex.locationengine.engine.runner.TaskRunner;

public final class GeomService extends EngineHolder {
  final GeomStorageService geomStorage;
  final GeomDatabaseService geomDatabase;
  public final GeomCacheService geomCache;
  public final GeomManager geomManager;
  public final LocationEngineTrackerService locationTracker;
  final RoadDataService roadData;
  public final RouteCacheService routeCache;

  private GeomService(final Builder builder) {
    // getBaseContext throws first if the Builder has no EngineServices, before any service is
    // checked.
    super(builder.getBaseContext());

    if (builder.geomStorageService == null) {
      throw new NullPointerException("geomStorageService");
    }

    this.geomStorage = builder.geomStorageService;

    if (builder.geomDatabaseService == null) {
      throw new NullPointerException("geomDatabaseService");
    }

    this.geomDatabase = builder.geomDatabaseService;

    if (builder.geomCacheService == null) {
      throw new NullPointerException("geomCacheService");
    }

    this.geomCache = builder.geomCacheService;
    this.geomManager = new GeomManager(this.geomStorage, this.geomDatabase, this.geomCache);

    if (builder.trackerService == null) {
      throw new NullPointerException("locationEngineTrackerService");
    }

    this.locationTracker = builder.trackerService;

    if (builder.roadDataService == null) {
      throw new NullPointerException("roadDataService");
    }

    this.roadData = builder.roadDataService;

    if (builder.routeCacheService == null) {
      throw new NullPointerException("routeCacheService");
    }

    this.routeCache = builder.routeCacheService;

    final RunnerRegistry runners = builder.getBaseContext().runners;

    // Each runner factory is optional; a null one is skipped and the registry keeps what it had.
    if (builder.geomRunnerFactory != null) {
      runners.addTaskRunnerFactory(builder.geomRunnerFactory);
    }

    if (builder.roadRunnerFactory != null) {
      runners.addDelayedRunnerFactory(builder.roadRunnerFactory);
    }

    if (builder.trackerRunnerFactory != null) {
      runners.addLocationRunnerFactory(builder.trackerRunnerFactory);
    }

    // Attachment comes last, once every field is set, so each service sees a complete GeomService;
    // the tracker, for one, reads services and roadData from it in onAttach.
    this.geomStorage.attach(GeomService.this);
    this.geomDatabase.attach(GeomService.this);
    this.geomCache.attach(GeomService.this);
    this.locationTracker.attach(GeomService.this);
    this.roadData.bind(GeomService.this);
    this.routeCache.attach(GeomService.this);
  }

  /**
   * Public entry point; the byte argument is ignored, and every check happens in the private
   * constructor.
   */
  public GeomService(final Builder builder, final byte unused) {
    this(builder);
  }

  /**
   * Callers fill the public fields directly before passing the Builder on; trackerRunnerFactory
   * and roadRunnerFactory are package-private, so only code in this package can set them.
   */
  public static final class Builder {
    final EngineServices baseContext;
    public GeomStorageService geomStorageService;
    public GeomDatabaseService geomDatabaseService;
    public GeomCacheService geomCacheService;
    public LocationEngineTrackerService trackerService;
    public RoadDataService roadDataService;
    public RouteCacheService routeCacheService;
    RunnerServiceFactory<LocationRunner> trackerRunnerFactory;
    public RunnerServiceFactory<TaskRunner> geomRunnerFactory;
    RunnerServiceFactory<DelayedRunner> roadRunnerFactory;

    public Builder(final EngineServices baseContext) {
      this.baseContext = baseContext;
    }

    public final EngineServices getBaseContext() {
      final EngineServices baseContext = this.baseContext;

      if (baseContext == null) {
        throw new NullPointerException("baseContext");
      }

      return baseContext;
    }
  }
}
