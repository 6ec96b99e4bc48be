/*
 * Turns raw location fixes into road-matched routes for registered TrackerListener objects.
 * onLocation keeps the newest fix that is at most 15000 ms old, prefetches road data around it and
 * queues updateTask on a delayed timer. The task matches the fix with RouteMatcher, and
 * filterRouteSegments turns the estimates and the road points between them into a time-ordered,
 * de-duplicated RouteBlock that publishRoute hands to each listener. lastRunTime and
 * lastOutputTime, shared by the callback and the task, let a long-running match be bypassed by
 * publishing the raw fix. onAttach must run before onStart, which creates the matcher and
 * subscribes to the location source.
 */
package com.draradex.locationengine.geom;

import com.draradex.log.Logger;
import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.model.LocationObject;
import com.draradex.locationengine.model.RouteBlock;
import com.draradex.locationengine.model.RouteEstimate;
import com.draradex.locationengine.model.SamplePoint;
import com.draradex.locationengine.engine.geom.road.RoadDataService;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.runner.DelayedTimer;
import com.draradex.locationengine.engine.runner.LocationSource;
import com.draradex.locationengine.engine.provider.LocationDataService;
import com.draradex.locationengine.engine.service.TraceLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class LocationEngineTrackerService extends LocationSource implements LocationDataService.LocationListener, LocationDataService.TimeoutListener {
  /**
   * Wall-clock time of the latest publish, whether raw or matched.
   */
  AtomicLong lastOutputTime = new AtomicLong(0);
  /**
   * Start time of the run in progress, or 0 while no run is active.
   */
  AtomicLong lastRunTime = new AtomicLong(0);
  Queue<Object> pendingQueue = new ConcurrentLinkedQueue<>();
  /**
   * Read under its own lock while publishing; onStop empties it, so listeners must be added again
   * after each restart.
   */
  public Queue<TrackerListener> listeners = new ConcurrentLinkedQueue<>();

  DelayedTimer updatePool;
  GeomService geomService;
  /**
   * Last published route; its timeMillis is the floor below which filterRouteSegments drops
   * points.
   */
  RouteBlock currentRoute;
  /**
   * Only the newest fix is kept: each onLocation overwrites it, and a run matches whichever fix is
   * current when it reads this field.
   */
  LocationFix pendingFix;
  LocationDataService locationSource;
  RoadDataService roadData;
  TraceLog traceLog;

  RouteMatcher routeEstimator;

  Runnable updateTask;

  /**
   * Statistics for the trace string, reset on each start.
   */
  int runs;
  int hits;
  int misses;
  long totalUpdateTime;

  public LocationEngineTrackerService() {
    super("LocationEngineTrackerService");
  }

  @Override
  protected void onAttach(final EngineHost host) {
    this.geomService = (GeomService) host;
    this.updatePool = this.geomService.services.runners.createDelayedTimer("trackerUpdateThreadPool");
    this.updateTask = new Runnable() {
      @Override
      public void run() {
        final AtomicLong lastRunTime = LocationEngineTrackerService.this.lastRunTime;
        final LocationFix pendingFix = LocationEngineTrackerService.this.pendingFix;
        final RouteMatcher routeEstimator = LocationEngineTrackerService.this.routeEstimator;
        final AtomicLong lastOutputTime = LocationEngineTrackerService.this.lastOutputTime;

        // onDestroy nulls these fields, so a run that begins after destruction returns at once.
        if (lastRunTime != null && pendingFix != null && routeEstimator != null && lastOutputTime != null) {
          LocationEngineTrackerService.this.runs++;

          boolean omitted = false;
          final long startTime = System.currentTimeMillis();

          lastRunTime.set(startTime);

          try {
            final List<RouteEstimate> routeSegments = routeEstimator.match(new SamplePoint(pendingFix));
            final int numSegments = routeSegments != null ? routeSegments.size() : 0;

            if (numSegments > 0) {
              // without latency only a run newer than the last published route counts
              if (routeEstimator.maxLatency > 0 || lastRunTime.get() > lastOutputTime.get()) {
                LocationEngineTrackerService.this.hits++;

                // With latency allowed, every estimate goes through; otherwise only the first
                // element of the list is used.
                if (routeEstimator.maxLatency > 0) {
                  LocationEngineTrackerService.this.filterRouteSegments(routeSegments);
                } else {
                  LocationEngineTrackerService.this.filterRouteSegments(routeSegments.subList(0, 1));
                }
              } else {
                // The run started no later than the latest publish, so its result would replace a
                // newer output; it is counted as a miss and dropped.
                LocationEngineTrackerService.this.misses++;

                omitted = true;
              }
            }
          } catch (final Exception e) {
            Logger.error("LocationEngineTrackerService", e);
          } finally {
            // Cleared in finally so that a failed match still marks the task idle; otherwise
            // onLocation would keep bypassing it.
            lastRunTime.set(0);

            final long endTime = System.currentTimeMillis();
            final long updateTime = endTime - startTime;

            LocationEngineTrackerService.this.totalUpdateTime += updateTime;

            new StringBuilder().append("omitted=")
                               .append(omitted)
                               .append("|updateTime=")
                               .append(updateTime)
                               .append("|runs=")
                               .append(LocationEngineTrackerService.this.runs)
                               .append("|hits=")
                               .append(LocationEngineTrackerService.this.hits)
                               .append("|misses=")
                               .append(LocationEngineTrackerService.this.misses)
                               .append("|avg=")
                               .append(LocationEngineTrackerService.this.runs > 0 ? LocationEngineTrackerService.this.totalUpdateTime / LocationEngineTrackerService.this.runs : 0)
                               .toString();

            LocationEngineTrackerService.this.flushPending();
          }
        }
      }
    };

    final EngineServices services = geomService.services;

    this.locationSource = services.locationService;
    this.roadData = geomService.roadData;
    this.traceLog = services.wakeLockService;
  }

  @Override
  public void onLocation(final LocationFix fix) {
    final RoadDataService roadData = this.roadData;
    final RouteMatcher routeEstimator = this.routeEstimator;
    final AtomicLong lastRunTime = this.lastRunTime;
    final DelayedTimer updatePool = this.updatePool;
    final Runnable updateTask = this.updateTask;

    if (roadData != null && routeEstimator != null && lastRunTime != null && updatePool != null && updateTask != null && fix != null) {
      // Fixes older than 15000 ms are ignored entirely: no prefetch and no run.
      if (fix.ageMillis <= 15000) {
        roadData.prefetch(fix.latitudeDeg, fix.longitudeDeg);

        // a run busy for more than a second is bypassed by publishing the raw fix
        if (!(routeEstimator.maxLatency > 0) && lastRunTime.get() != 0 && System.currentTimeMillis() - lastRunTime.get() > 1000) {
          // For example, with maxLatency 0 and a run that began 1500 ms ago still busy, this fix
          // is published as is; pendingFix is not updated and no run is queued.
          publishRoute(new RouteBlock(fix));
        } else {
          // pendingFix is written before the task is queued, so the run it triggers sees this fix
          // or a later one.
          this.pendingFix = fix;

          updatePool.cancel();
          updatePool.execute(updateTask);
        }
      }
    }
  }

  /**
   * Builds one route from the estimates, placing each estimate after its road points. An item is
   * kept only if its time is strictly after the last kept time and strictly before the next item's
   * time.
   */
  protected void filterRouteSegments(final List<RouteEstimate> routeSegments) {
    final RoadDataService roadData = this.roadData;

    if (roadData != null) {
      final int numSegments = routeSegments != null ? routeSegments.size() : 0;

      if (numSegments > 0) {
        final List<LocationObject> filteredRoute = new ArrayList<>();
        final RouteBlock currentRoute = this.currentRoute;
        // The floor starts at the last published route's time, or 0 if there is none, and rises
        // with each kept item.
        long lastOriginalFixTime = currentRoute != null ? currentRoute.timeMillis : 0;

        for (int j = 0; j < numSegments; j++) {
          final RouteEstimate estimate = routeSegments.get(j);
          final long startTime = (long) (estimate.getTimeSeconds() * 1000);
          // Estimate times are seconds truncated to whole milliseconds, and the last estimate has
          // no upper bound. For example, with the last route at 1000 ms, estimates at 1.5 s and
          // 2.0 s give 1500 and 2000 and are both kept, while one at 0.9 s gives 900 and is
          // dropped.
          final long endTime = j + 1 < numSegments ? (long) (routeSegments.get(j + 1).getTimeSeconds() * 1000) : Long.MAX_VALUE;

          if (startTime <= lastOriginalFixTime || startTime >= endTime) {
            new StringBuilder().append("filtered[old eval]=")
                               .append(estimate.getX())
                               .append(",")
                               .append(estimate.getY())
                               .toString();

            continue;
          }

          final List<LocationObject> roadTrack = roadData.getRoute(estimate);
          final int numTrackPoints = roadTrack != null ? roadTrack.size() : 0;

          if (numTrackPoints > 0) {
            for (int i = 0; i < numTrackPoints; i++) {
              final LocationObject track = roadTrack.get(i);
              final long trackTime = track.getTimestampMillis();
              // The last road point of a segment is bounded by its estimate's start time, so road
              // points must come before their estimate.
              final long nextTrackTime = i + 1 < numTrackPoints ? roadTrack.get(i + 1).getTimestampMillis() : startTime;

              if (trackTime <= lastOriginalFixTime || trackTime >= nextTrackTime) {
                final RouteBlock latestRoute = this.currentRoute;

                new StringBuilder().append("filtered[old route]=")
                                   .append(track.getX())
                                   .append(",")
                                   .append(track.getY())
                                   .append(",")
                                   .append(lastOriginalFixTime)
                                   .append(",")
                                   .append(trackTime)
                                   .append(",")
                                   .append(nextTrackTime)
                                   .append(",")
                                   .append(startTime)
                                   .append(",")
                                   .append(latestRoute != null ? latestRoute.timeMillis : 0)
                                   .toString();
              } else {
                filteredRoute.add(track);

                lastOriginalFixTime = trackTime;
              }
            }
          }

          // An estimate that passed its check is always added, even when none of its road points
          // survived.
          filteredRoute.add(new LocationObject(estimate));

          lastOriginalFixTime = startTime;
        }

        int numFilteredSegments = filteredRoute.size();

        if (numFilteredSegments > 0) {
          final LocationObject lastFilteredSegment = filteredRoute.get(numFilteredSegments - 1);
          // The published block comes from the last entry before de-duplication, and that position
          // survives because the latest occurrence is the one kept.
          final RouteBlock finalBlock = new RouteBlock(lastFilteredSegment);
          final Set<String> dup = new HashSet<>();

          // drop duplicate positions, keeping the latest occurrence
          for (int j = numFilteredSegments - 1; j >= 0; j--) {
            final LocationObject segment = filteredRoute.get(j);

            // The key is the coordinates joined by a comma. Walking backwards means a removal
            // never shifts entries not yet visited; for example, positions A, B, A leave B, A.
            if (!dup.add(segment.x + "," + segment.y)) {
              filteredRoute.remove(j);

              numFilteredSegments--;
            }
          }

          final List<RouteBlock> finalBlocks = new ArrayList<>();

          for (int j = 0; j < numFilteredSegments; j++) {
            finalBlocks.add(new RouteBlock(filteredRoute.get(j)));
          }

          // history lists every kept position in time order, ending at finalBlock's position.
          finalBlock.history = finalBlocks;

          publishRoute(finalBlock);
        }
      }
    }
  }

  private void publishRoute(final RouteBlock route) {
    final AtomicLong lastOutputTime = this.lastOutputTime;
    final Queue<TrackerListener> listeners = this.listeners;

    if (lastOutputTime != null && listeners != null) {
      // Stamped before listeners are called; the update task compares its own start time against
      // this value.
      lastOutputTime.set(System.currentTimeMillis());

      // The next filterRouteSegments call uses this block's time as its floor.
      this.currentRoute = route;

      // A raw fix arrives with no history, so it gets a one-element history of itself.
      if (route.history == null) {
        List<RouteBlock> history = new ArrayList<>(1);
        history.add(route);
        route.history = history;
      }

      // Listeners run on the publishing thread, either the location callback or the update pool,
      // while the listeners lock is held; one listener's exception is logged and the rest are
      // still called.
      synchronized (listeners) {
        for (final TrackerListener listener : listeners) {
          try {
            listener.onRouteUpdate(route);
          } catch (Exception e) {
            e.printStackTrace();

            Logger.error("LocationEngineTrackerService", e);
          }
        }
      }
    }
  }

  @Override
  protected void onStart(final Map params) {
    final TraceLog traceLog = this.traceLog;
    final GeomService geomService = this.geomService;
    final DelayedTimer updatePool = this.updatePool;

    if (traceLog != null && geomService != null && updatePool != null) {
      // The tag taken here is released in onStop.
      traceLog.acquire("LocationEngineTrackerService");

      this.pendingFix = null;
      this.currentRoute = null;
      this.misses = 0;
      this.runs = 0;
      this.hits = 0;
      this.totalUpdateTime = 0;
      // A fresh RouteMatcher on each start means no match state carries over between sessions.
      this.routeEstimator = new RouteMatcher(geomService);

      new StringBuilder().append("maxLatency=")
                         .append(routeEstimator.maxLatency)
                         .toString();

      updatePool.start();

      // Subscribing last means no fix arrives before the matcher and the timer are ready.
      registerListeners();
    }
  }

  @Override
  protected void onStop(final Map params) {
    final Queue<TrackerListener> listeners = this.listeners;
    final DelayedTimer updatePool = this.updatePool;
    final TraceLog traceLog = this.traceLog;

    if (listeners != null && updatePool != null && traceLog != null) {
      listeners.clear();

      unregisterListeners();

      updatePool.stop();

      traceLog.release("LocationEngineTrackerService");
    }
  }

  @Override
  protected void onDestroy() {
    // Nulling the atomic fields and the rest turns any callback or run still in flight into a
    // no-op at its null checks.
    this.lastOutputTime = null;
    this.lastRunTime = null;

    final DelayedTimer updatePool = this.updatePool;

    if (updatePool != null) {
      updatePool.shutdown();
      this.updatePool = null;
    }

    this.locationSource = null;
    this.geomService = null;
    this.pendingFix = null;
    this.currentRoute = null;

    Queue<Object> pendingQueue = this.pendingQueue;

    if(pendingQueue != null) {
      pendingQueue.clear();
      this.pendingQueue = null;
    }

    Queue<TrackerListener> listeners = this.listeners;

    if(listeners != null) {
      listeners.clear();
      this.listeners = null;
    }

    this.roadData = null;
    this.updateTask = null;
    this.routeEstimator = null;
    this.traceLog = null;
  }

  @Override
  public void onTimeout() {
    // On a timeout from the location source, both subscriptions are dropped and made again.
    unregisterListeners();
    registerListeners();
  }

  private void registerListeners() {
    final LocationDataService locationSource = this.locationSource;

    if (locationSource != null) {
      locationSource.addListener((LocationDataService.LocationListener) this);
      locationSource.addListener((LocationDataService.TimeoutListener) this);
    }
  }

  private void unregisterListeners() {
    final LocationDataService locationSource = this.locationSource;

    if (locationSource != null) {
      locationSource.removeListener((LocationDataService.LocationListener) this);
      locationSource.removeListener((LocationDataService.TimeoutListener) this);
    }
  }

  /**
   * Called after every run from the task's finally block; it walks pendingQueue under the queue's
   * own lock and logs any exception per element.
   */
  protected void flushPending() {
    final Queue<Object> pendingQueue = this.pendingQueue;

    if (pendingQueue != null) {
      synchronized (pendingQueue) {
        final Iterator<Object> iterator = pendingQueue.iterator();

        while (iterator.hasNext()) {
          try {
            iterator.next();
          } catch (Exception e) {
            e.printStackTrace();

            Logger.error("LocationEngineTrackerService", e);
          }
        }
      }
    }
  }

  /**
   * Receives each published route, raw or matched, always with a non-null history.
   */
  public interface TrackerListener {
    void onRouteUpdate(RouteBlock route);
  }
}
