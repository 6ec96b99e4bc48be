/*
 * Watches a device orbiting near geofences and decides when that orbit has ended. The orbit ends
 * when a geofence hit is invalid or within 1609.34 m, or when the position has stayed put for ten
 * minutes. Each round asks ProximityStage to check a location, and the hit list it returns sets
 * how long to wait; passive fixes may arrive early during that wait. When the timer fires,
 * runDetection requests an active fix from the network or coarse stage, and the reply comes back
 * through handleChild into processProximityFix. Messages only take effect after
 * GEOFENCE_ORBIT_START, and the end is forwarded with the same code.
 */
package com.draradex.locationengine.geofence.orbit;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.geofence.DetectorContext;
import com.draradex.locationengine.engine.geofence.detect.proximity.ProximityStage;
import com.draradex.locationengine.engine.geofence.model.GeofenceHit;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.runner.DelayedTimer;
import com.draradex.locationengine.engine.runner.LocationCallback;
import com.draradex.locationengine.engine.runner.ThreadPoolTimer;
import com.draradex.locationengine.engine.runner.TimeoutScheduler;
import com.draradex.locationengine.engine.provider.LocationDataService;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService;
import com.draradex.locationengine.engine.service.TraceLog;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.state.detect.GpsDetectState;
import com.draradex.locationengine.state.detect.NetworkDetectState;
import com.draradex.locationengine.state.detect.PassiveDetectState;
import com.draradex.locationengine.engine.util.BackoffMath;
import com.draradex.locationengine.engine.util.LocationComparator;

import java.util.List;

public final class GeofenceOrbitEndDetector extends MessageState<DetectorContext> {
  /**
   * Anchor for the stationary check: a private copy of the first fix after the last large move,
   * refined by fusing later nearby fixes. Fusion changes its position and accuracy but never its
   * timeMillis, so its age measures how long the device has stayed in place.
   */
  LocationFix fusedLocation;
  /**
   * Last fix accepted by processProximityFix. Later fixes must be strictly newer than it, and it
   * is handed to the active stages as their reference.
   */
  LocationFix lastLocation;
  /**
   * Counts network timeouts since the last network fix; its parity picks between a coarse fallback
   * and a plain timeout.
   */
  int fallbackCount;
  /**
   * Timeouts since the last accepted fix, passed to BackoffMath when the next wait is computed;
   * reset to 0 on start and in processProximityFix.
   */
  int numTimeouts;
  TraceLog traceLog;
  PassiveDetectState passiveStage;
  ProximityStage proximityStage;
  GpsDetectState coarseStage;
  NetworkDetectState networkStage;
  ThreadPoolTimer timeoutScheduler;
  LocationDataService gpsService;
  NetworkLocationDataService networkService;
  LocationCallback timeoutCallback;

  /**
   * The trace tag "DetectTerminationGeofenceOrbit" is acquired on start, on each timeout callback,
   * on each location callback and on each accepted passive fix. It is released only in
   * scheduleTimeout and when the orbit ends, so every path must reach one of those two.
   */
  public GeofenceOrbitEndDetector(final DetectorContext context) {
    super(context);

    // One timer serves the detector's whole life: it is started at each orbit start, stopped when
    // the orbit ends, and shut down only in onDispose.
    this.timeoutScheduler = context.services.runners.createThreadPoolTimer("geofenceOrbitEndDetectThreadPool");
    // This callback has two entry points, onLocation when handed a fix and run when not; both take
    // the trace tag and then continue the round.
    this.timeoutCallback = new LocationCallback() {
      @Override
      public void onLocation(final LocationFix location) {
        // traceLog is null only after onDispose, so a callback that fires after disposal does
        // nothing.
        final TraceLog traceLog = GeofenceOrbitEndDetector.this.traceLog;

        if (traceLog != null) {
          traceLog.acquire("DetectTerminationGeofenceOrbit");

          if (location != null) {
            final LocationFix lastLocation = GeofenceOrbitEndDetector.this.lastLocation;
            // With no earlier fix, elapsedTime is the fix's own timestamp, so the check passes
            // whenever that timestamp is positive.
            final long elapsedTime = location.timeMillis - (lastLocation != null ? lastLocation.timeMillis : 0);
            final double accuracy = location.accuracy;
            final long age = location.ageMillis;

            // A fix is rejected when it is not strictly newer than lastLocation, when its accuracy
            // exceeds 1350 or is NaN (the negated comparison catches NaN), or when it is more than
            // 20000 ms old.
            if (elapsedTime <= 0 || !(accuracy <= 1350) || age > 20000) {
              new StringBuilder().append("filtered orbit check location")
                                 .append(":elapsedTime=")
                                 .append(elapsedTime)
                                 .append(",accuracy=")
                                 .append(accuracy)
                                 .append(",age=")
                                 .append(age)
                                 .toString();

              // A rejected fix is not used; an active fix request is made instead, as if no fix
              // had arrived.
              GeofenceOrbitEndDetector.this.runDetection();

              return;
            }

            GeofenceOrbitEndDetector.this.processProximityFix(location);
          } else {
            GeofenceOrbitEndDetector.this.runDetection();
          }
        }
      }

      @Override
      public void run() {
        final TraceLog traceLog = GeofenceOrbitEndDetector.this.traceLog;

        if (traceLog != null) {
          traceLog.acquire("DetectTerminationGeofenceOrbit");
          GeofenceOrbitEndDetector.this.runDetection();
        }
      }
    };
    this.proximityStage = new ProximityStage(context);
    this.coarseStage = new GpsDetectState(context);
    this.networkStage = new NetworkDetectState(context);
    this.passiveStage = new PassiveDetectState(context);

    final EngineServices services = context.services;

    this.gpsService = services.locationService;
    this.networkService = services.networkLocationService;
    // Every handler checks traceLog for null, so clearing it in onDispose switches the detector
    // off.
    this.traceLog = services.wakeLockService;
  }

  /**
   * Ends a round: it arms the timeout, lets passive fixes in meanwhile, and releases the trace tag
   * taken for the round. If any of the four fields is null, nothing happens, not even the release.
   */
  private void scheduleTimeout(final long delayTime) {
    final TimeoutScheduler timeoutScheduler = this.timeoutScheduler;
    final LocationCallback timeoutCallback = this.timeoutCallback;
    final MessageState passiveStage = this.passiveStage;
    final TraceLog traceLog = this.traceLog;

    if (timeoutScheduler != null && timeoutCallback != null && passiveStage != null && traceLog != null) {
      timeoutScheduler.schedule(timeoutCallback, delayTime);
      passiveStage.post(GeofenceOrbitEndDetector.this, "PASSIVE_LOCATION_DETECTION", true);
      traceLog.release("DetectTerminationGeofenceOrbit");
    }
  }

  /**
   * The base wait is 600000 ms minus a BackoffMath term driven by numTimeouts; every caller
   * increments numTimeouts first, so the first timeout passes 1.
   */
  private long computeTimeoutDelay() {
    final long timeoutDelayTime = 10 * 60 * 1000 - BackoffMath.applyJitter(10 * 60 * 1000, 0.015d, this.numTimeouts);
    new StringBuilder().append("timeoutDelayTime=")
                       .append(timeoutDelayTime)
                       .append(",numTimeouts=")
                       .append(this.numTimeouts)
                       .toString();
    return timeoutDelayTime;
  }

  /**
   * Takes one fix through the stationary check, then records it and asks ProximityStage for the
   * hit list; it does nothing once the stage has been disposed.
   */
  void processProximityFix(final LocationFix location) {
    final ProximityStage proximityStage = this.proximityStage;

    if (proximityStage != null) {
      final LocationFix fusedPosition = this.fusedLocation;

      if (fusedPosition != null) {
        final double prevLat = fusedPosition.latitudeDeg;
        final double prevLng = fusedPosition.longitudeDeg;
        final double prevAccuracy = fusedPosition.accuracy;
        final double currLat = location.latitudeDeg;
        final double currLng = location.longitudeDeg;
        final double currAccuracy = location.accuracy;
        final double locationDistance = TileMath.haversineDistance(prevLat, prevLng, currLat, currLng);
        final double prevVariance = prevAccuracy * prevAccuracy;
        final double currVariance = currAccuracy * currAccuracy;
        final double combinedAccuracy = Math.sqrt(prevVariance + currVariance);
        // Distance is measured in units of the combined accuracy sqrt(a² + b²). For example,
        // accuracies of 30 m and 40 m give 50 m, so a 100 m jump scores exactly 2 and re-anchors.
        final double normalizedDistance = locationDistance / combinedAccuracy;

        // A move of two combined accuracies or more counts as real movement, so the anchor and its
        // stationary clock restart from this fix.
        if (normalizedDistance >= 2) {
          this.fusedLocation = location.copy();
        } else {
          final long elapsedTime = location.timeMillis - fusedPosition.timeMillis;

          // Ten minutes near the same anchor ends the orbit as stationary; this fix is not
          // recorded and no proximity check is posted.
          if (elapsedTime >= 10 * 60 * 1000) {
            post(this, "GEOFENCE_ORBIT_END_STATIONARY", null);

            return;
          }

          // inverse-variance weighted fusion of the previous and the current position
          final double fusedAccuracy = Math.sqrt(prevVariance * currAccuracy * currAccuracy / (prevVariance + currVariance));
          // With 30 m and 40 m, variances of 900 and 1600 give a fused variance of 576 (24 m). The
          // weights are 576/900 = 0.64 on the anchor and 576/1600 = 0.36 on the new fix, and the
          // fused accuracy is smaller than either input.
          final double variance = fusedAccuracy * fusedAccuracy;

          // The anchor is a copy of its own, so this changes no fix handed out.
          fusedPosition.latitudeDeg = prevLat * (variance / prevVariance) + currLat * (variance / currVariance);
          fusedPosition.longitudeDeg = prevLng * (variance / prevVariance) + currLng * (variance / currVariance);
          fusedPosition.accuracy = fusedAccuracy;

          new StringBuilder().append("fusedPosition=")
                             .append(fusedPosition)
                             .toString();
        }
      } else {
        this.fusedLocation = location.copy();
      }

      // Only a fix that reaches this point becomes lastLocation and clears numTimeouts, so the
      // backoff grows only across rounds without a usable fix.
      this.lastLocation = location;
      this.numTimeouts = 0;

      // The reply arrives in handleChild as GEOFENCE_PROXIMITY carrying the list of hits.
      proximityStage.post(this, "GEOFENCE_PROXIMITY", location);
    }
  }

  @Override
  protected void onDispose() {
    MessageState proximityStage = this.proximityStage;

    if (proximityStage != null) {
      proximityStage.dispose();
      this.proximityStage = null;
    }

    this.gpsService = null;

    MessageState coarseStage = this.coarseStage;

    if (coarseStage != null) {
      coarseStage.dispose();
      this.coarseStage = null;
    }

    this.lastLocation = null;
    this.fusedLocation = null;
    this.networkService = null;

    MessageState networkStage = this.networkStage;

    if (networkStage != null) {
      networkStage.dispose();
      this.networkStage = null;
    }

    DelayedTimer timeoutScheduler = this.timeoutScheduler;

    if (timeoutScheduler != null) {
      timeoutScheduler.shutdown();
      this.timeoutScheduler = null;
    }

    this.timeoutCallback = null;

    MessageState passiveStage = this.passiveStage;

    if (passiveStage != null) {
      passiveStage.dispose();
      this.passiveStage = null;
    }

    this.traceLog = null;
  }

  @Override
  protected void handleRoot(final MessageState parent, final String code, final Object payload) {
    // Only the start message is handled at root level; any other code is ignored.
    if (code == "GEOFENCE_ORBIT_START") {
      final TraceLog traceLog = this.traceLog;
      final DelayedTimer timeoutScheduler = this.timeoutScheduler;
      final MessageState proximityStage = this.proximityStage;

      // State is reset only while the detector is not disposed, so a restarted orbit never sees
      // fixes or counts from an earlier one.
      if (traceLog != null && timeoutScheduler != null && proximityStage != null) {
        this.numTimeouts = 0;
        this.fallbackCount = 0;
        this.lastLocation = null;
        this.fusedLocation = null;

        traceLog.acquire("DetectTerminationGeofenceOrbit");
        setParent(parent, code);

        timeoutScheduler.start();
        // The first proximity check of an orbit is sent with a null location.
        proximityStage.post(this, "GEOFENCE_PROXIMITY", null);
      }
    }
  }

  /**
   * This starts an active fix request. The network stage is used when the network location
   * service is available, the coarse stage when only the GPS service is, and a backed-off timeout
   * when neither is. Passive updates are turned off while an active request runs.
   */
  void runDetection() {
    final NetworkLocationDataService networkService = this.networkService;
    final LocationDataService gpsService = this.gpsService;
    final MessageState passiveStage = this.passiveStage;
    final MessageState networkStage = this.networkStage;
    final MessageState coarseStage = this.coarseStage;

    if(networkService != null && gpsService != null && passiveStage != null && networkStage != null && coarseStage != null) {
      final boolean networkAvailable = networkService.isAvailable();
      final boolean gpsAvailable = gpsService.isAvailable();

      if(!(networkAvailable || gpsAvailable)) {
        this.numTimeouts += 1;

        scheduleTimeout(computeTimeoutDelay());
      } else if(networkAvailable) {
        passiveStage.post(this, "PASSIVE_LOCATION_DETECTION", false);
        networkStage.post(this, "NETWORK_LOCATION_DETECTION", this.lastLocation);
      } else {
        passiveStage.post(this, "PASSIVE_LOCATION_DETECTION", false);
        coarseStage.post(this, "COARSE_LOCATION_DETECTION", this.lastLocation);
      }
    }
  }

  @Override
  protected void handleChild(final MessageState parent, final String code, final Object payload) {
    if (code == "GEOFENCE_PROXIMITY") {
      final List<GeofenceHit> hits = (List<GeofenceHit>) payload;
      final int numHits = hits != null ? hits.size() : 0;
      long delayTime;

      // Any invalid hit, or any hit within 1609.34 m, ends the orbit at once; otherwise the
      // nearest distance sets the wait.
      if (numHits > 0) {
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < numHits; i++) {
          final GeofenceHit hit = hits.get(i);

          if (!hit.valid) {
            post(this, "GEOFENCE_ORBIT_END", null);

            return;
          } else if (hit.distance <= 1609.34) {
            post(this, "GEOFENCE_ORBIT_END", null);

            return;
          } else if (hit.distance < minDistance) {
            minDistance = hit.distance;
          }
        }

        // time needed to cover the remaining distance to the one-mile radius
        delayTime = Math.min(Double.valueOf((minDistance - 1609.34) / 34.7215968d * 1000.0d)
                                   .longValue(), 3600000L);
      } else {
        // No hits leaves nothing nearby to watch, so the wait is the one-hour cap.
        delayTime = 3600000L;
      }

      // The distance-based wait is capped at 3600000 ms and floored here at 15000 ms. For example,
      // a nearest hit 5081.5 m away gives (5081.5 − 1609.34) / 34.7215968 × 1000 ≈ 100000 ms,
      // while one 1700 m away gives about 2611 ms and is raised to 15000.
      if (delayTime < 15 * 1000) {
        delayTime = 15 * 1000;
      }

      // Waiting releases the trace tag taken at start or by the timeout callback.
      scheduleTimeout(delayTime);
    } else if (code == "PASSIVE_LOCATION_DETECTION") {
      final DelayedTimer timeoutScheduler = this.timeoutScheduler;
      final TraceLog traceLog = this.traceLog;

      if (timeoutScheduler != null && traceLog != null) {
        final LocationFix currLocation = (LocationFix) payload;
        final LocationFix lastLocation = this.lastLocation;

        // Invalid fixes, and fixes that LocationComparator does not find newer under its 15000 ms
        // rule, are dropped; the pending timeout stays armed and the tag is not taken.
        if (!currLocation.isValid() || lastLocation != null && !LocationComparator.isNewer(currLocation, lastLocation, 15 * 1000)) {
          new StringBuilder().append("passive location filtered")
                             .append(":provider=")
                             .append(LocationFix.providerName(currLocation.provider))
                             .toString();
          return;
        }

        final long elapsedTime = currLocation.timeMillis - (lastLocation != null ? lastLocation.timeMillis : 0);
        final double accuracy = currLocation.accuracy;
        final long age = currLocation.ageMillis;

        // These are the same rejection rules as in the timeout callback, but a rejected passive
        // fix simply leaves the timer to fire.
        if (elapsedTime <= 0 || !(accuracy <= 1350) || age > 20000) {
          new StringBuilder().append("filtered passive location")
                             .append(":elapsedTime=")
                             .append(elapsedTime)
                             .append(",accuracy=")
                             .append(accuracy)
                             .append(",age=")
                             .append(age)
                             .toString();
          return;
        }

        // An accepted passive fix cancels the pending timeout, because processProximityFix leads
        // to a new proximity check and a new timeout; like a timeout, it holds the trace tag for
        // that round.
        timeoutScheduler.cancel();
        traceLog.acquire("DetectTerminationGeofenceOrbit");
        processProximityFix(currLocation);
      }
    } else if (code == "NETWORK_LOCATION_DETECTION" || code == "COARSE_LOCATION_DETECTION") {
      final LocationFix location = (LocationFix) payload;

      if(code == "NETWORK_LOCATION_DETECTION") {
        // A successful network fix restarts the fallback alternation.
        this.fallbackCount = 0;
      }

      // Active replies reuse the trace tag the timeout callback took for this round, so no acquire
      // is needed here.
      processProximityFix(location);
    } else if (code == "NETWORK_LOCATION_DETECTION_TIMEOUT") {
      final LocationDataService gpsService = this.gpsService;
      final MessageState coarseStage = this.coarseStage;
      final ThreadPoolTimer timeoutScheduler = this.timeoutScheduler;
      final LocationCallback timeoutCallback = this.timeoutCallback;
      final PassiveDetectState passiveStage = this.passiveStage;
      final TraceLog traceLog = this.traceLog;

      if (gpsService != null && coarseStage != null && timeoutScheduler != null && timeoutCallback != null && passiveStage != null && traceLog != null) {
        // Both counters grow. With fallbackCount 1 a coarse request follows, with 2 a backed-off
        // timeout, with 3 coarse again, until a network fix resets the count.
        this.numTimeouts += 1;
        this.fallbackCount += 1;

        // every other network timeout falls back to a coarse detection
        if (gpsService.isAvailable() && this.fallbackCount % 2 == 1) {
          coarseStage.post(this, "COARSE_LOCATION_DETECTION", this.lastLocation);
        } else {
          // This branch is also taken whenever the GPS service is unavailable, whatever the
          // parity.
          scheduleTimeout(computeTimeoutDelay());
        }
      }
    } else if (code == "LOCATION_DETECTION_TIMEOUT") {
      // Reached when an active stage gives up; it counts as one more timeout toward the backoff.
      this.numTimeouts += 1;

      scheduleTimeout(computeTimeoutDelay());
    } else if (code == "GEOFENCE_ORBIT_END" || code == "GEOFENCE_ORBIT_END_STATIONARY") {
      final MessageState passiveStage = this.passiveStage;
      final DelayedTimer timeoutScheduler = this.timeoutScheduler;
      final TraceLog traceLog = this.traceLog;

      if (passiveStage != null && timeoutScheduler != null && traceLog != null) {
        // Passive updates and the timer are stopped and the parent link cleared before forwarding;
        // the code is forwarded unchanged so the receiver can tell a proximity end from a
        // stationary one.
        passiveStage.post(this, "PASSIVE_LOCATION_DETECTION", false);
        timeoutScheduler.stop();
        setParent(null, null);
        parent.post(parent, code, payload);
        traceLog.release("DetectTerminationGeofenceOrbit");
      }
    }
  }
}
