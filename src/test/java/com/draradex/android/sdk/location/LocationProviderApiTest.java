/*
 * Exercises the SDK under Robolectric in three ways: the key checks of the public entry point, the
 * geofence model's add, query and remove cycle, and the engine service's teardown. The two engine
 * tests reach LocationEngineService directly through getModel, so the key check that the first
 * test covers does not apply to them. geofenceRequest builds the part these requests share, a
 * package name and a geofence id, and each test then adds the fields its call needs.
 */
package com.draradex.android.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.geofence.GeofenceModel;
import com.draradex.locationengine.apklib.invehicle.InVehicleLocationModel;
import com.draradex.locationengine.apklib.request.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderApiTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getInstanceRefusesMissingAndMalformedKeys() {
        // With no manifest metadata at all, the error is a 401 whose message names CLIENT_ID.
        DraradexSdkRuntimeException missing = assertThrows(DraradexSdkRuntimeException.class,
                () -> DraradexLocationProviderApi.getInstance(app));
        assertEquals(401, missing.getCode());
        assertTrue(missing.getMessage().contains("CLIENT_ID"));

        Bundle keys = new Bundle();
        keys.putString("com.draradex.android.sdk.CLIENT_ID", "not-a-client-id");
        keys.putString("com.draradex.android.sdk.API_KEY", "not-an-api-key");
        // The keys go into the application metadata of the shadowed package, where getInstance
        // looks for them; both keys are present but not in the expected form.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = keys;
        DraradexSdkRuntimeException malformed = assertThrows(DraradexSdkRuntimeException.class,
                () -> DraradexLocationProviderApi.getInstance(app));
        assertEquals(401, malformed.getCode());
        // Malformed keys give the same 401 code as missing ones, so only the message tells the two
        // cases apart.
        assertEquals("Authentication error: invalid clientId and/or apiKey", malformed.getMessage());
    }

    @Test
    public void geofenceModelStoresAndRemovesAGeofence() {
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().get();
        GeofenceModel model = service.getModel(GeofenceModel.class);
        LocationRequest add = geofenceRequest("home");
        // Besides its id, a geofence needs a receiver class, a centre, a radius and an event type,
        // and every value is put as a string.
        add.receiverClassName = "com.example.GeofenceReceiver";
        add.put("geofenceLatitude", "51.5");
        add.put("geofenceLongitude", "-0.12");
        add.put("geofenceRadius", "100");
        add.put("geofenceEvent", String.valueOf(DraradexGeofenceEventEnum.INGRESS_EGRESS.getEvent()));

        assertEquals(200, model.addGeofence(add).status);
        // Lookup is by id only: a new request with the same id finds the stored geofence (200),
        // and after removal the same lookup gives 404.
        assertEquals(200, model.monitorGeofence(geofenceRequest("home")).status);
        assertEquals(Boolean.TRUE, model.removeGeofence(geofenceRequest("home")).result);
        assertEquals(404, model.monitorGeofence(geofenceRequest("home")).status);
    }

    @Test
    public void destroyingTheEngineServiceStopsItsLocationWork() {
        // The SDK's own shutdown (destroy) needs an instance past the licence check; the
        // service's shutdown path is reached here by destroying the started service.
        ServiceController<LocationEngineService> controller = Robolectric.buildService(LocationEngineService.class).create();
        LocationEngineService service = controller.get();
        LocationRequest add = geofenceRequest("home");
        add.receiverClassName = "com.example.GeofenceReceiver";
        add.put("geofenceLatitude", "51.5");
        add.put("geofenceLongitude", "-0.12");
        add.put("geofenceRadius", "100");
        // Here the event is given as the literal "3" rather than taken from the enum.
        add.put("geofenceEvent", "3");
        service.getModel(GeofenceModel.class).addGeofence(add);
        // Reusing the helper means the in-vehicle request also carries a geofenceId, here "-".
        LocationRequest inVehicle = geofenceRequest("-");
        inVehicle.receiverClassName = "com.example.PointsReceiver";
        inVehicle.put("inVehicleLocationMaxLatency", "0");
        service.getModel(InVehicleLocationModel.class).addInVehicleLocationUpdates(inVehicle);
        // Idling the main looper lets the models register their listeners with the shadowed
        // LocationManager before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // After destroy, the test expects no location listeners left and expects getModel to
        // return null for the geofence model.
        controller.destroy();

        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertNull(service.getModel(GeofenceModel.class));
    }

    LocationRequest geofenceRequest(String id) {
        LocationRequest request = new LocationRequest();
        request.packageName = app.getPackageName();
        request.put("geofenceId", id);
        return request;
    }
}
