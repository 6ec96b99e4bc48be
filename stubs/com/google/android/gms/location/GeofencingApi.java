/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi (Play services
 * is not on these machines): geofences are watched with fixes from the framework's LocationManager
 * (GPS and network providers, as often as the most responsive geofence asks). Each fix is measured
 * against each geofence's centre: within the radius is inside. A change between inside and
 * outside is an ENTER or EXIT transition; the first fix after adding gives one only if the
 * request's initial trigger names it. A transition that the geofence's transition types include
 * is sent to the geofence's PendingIntent with the extras GeofencingEvent.fromIntent reads. A
 * geofence added under an id already watched replaces it; an expired one is dropped.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private Map<String, Watched> watched = new LinkedHashMap<>();
    private Context context;
    private FusedLocationProviderApi.Forwarder monitor;

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        context = client.getContext();
        Map<String, Watched> updated = new LinkedHashMap<>(watched);
        long now = SystemClock.elapsedRealtime();
        for (Geofence geofence : request.getGeofences()) {
            updated.put(geofence.getRequestId(), new Watched(geofence, pendingIntent, request.getInitialTrigger(), now));
        }
        watch(updated);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Listens for fixes as often as the most responsive of updated asks, then makes it current. */
    private void watch(Map<String, Watched> updated) {
        LocationManager manager = FusedLocationProviderApi.locationManager(context);
        FusedLocationProviderApi.Forwarder next = null;
        if (!updated.isEmpty()) {
            long minTime = Long.MAX_VALUE;
            for (Watched w : updated.values()) {
                minTime = Math.min(minTime, w.geofence.getNotificationResponsiveness());
            }
            next = new FusedLocationProviderApi.Forwarder(0) {
                @Override
                void deliver(Location location) {
                    check(location);
                }
            };
            FusedLocationProviderApi.listen(manager, minTime, true, next, Looper.getMainLooper());
        }
        if (monitor != null) {
            manager.removeUpdates(monitor);
        }
        monitor = next;
        watched = updated;
    }

    private void check(Location fix) {
        long now = SystemClock.elapsedRealtime();
        List<String> ended = new ArrayList<>();
        for (Map.Entry<String, Watched> entry : watched.entrySet()) {
            Watched w = entry.getValue();
            if (w.expiresAt >= 0 && now >= w.expiresAt) {
                ended.add(entry.getKey());
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                    w.geofence.getLatitude(), w.geofence.getLongitude(), distance);
            boolean inside = distance[0] <= w.geofence.getRadius();
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean report = w.inside == null ? (w.initialTrigger & transition) != 0 : w.inside != inside;
            w.inside = inside;
            if (report && (w.geofence.getTransitionTypes() & transition) != 0 && !send(w, transition, fix)) {
                ended.add(entry.getKey());
            }
        }
        if (!ended.isEmpty()) {
            Map<String, Watched> updated = new LinkedHashMap<>(watched);
            updated.keySet().removeAll(ended);
            watch(updated);
        }
    }

    /** Sends the transition to the geofence's PendingIntent; false when that was cancelled. */
    private boolean send(Watched w, int transition, Location fix) {
        Intent extras = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCES, new ArrayList<>(Collections.singletonList(w.geofence)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, fix);
        try {
            w.pendingIntent.send(context, 0, extras);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    private static final class Watched {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        /** Whether the last fix lay inside; null before the first fix. */
        Boolean inside;

        Watched(Geofence geofence, PendingIntent pendingIntent, int initialTrigger, long addedAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            long duration = geofence.getExpirationDuration();
            this.expiresAt = duration < 0 ? -1 : addedAt + duration;
        }
    }
}
