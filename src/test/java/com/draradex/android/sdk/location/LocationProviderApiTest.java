package com.draradex.android.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.android.sdk.report.ClientAuthenticator;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.geofence.GeofenceModel;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.requests.LocationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderApiTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getInstanceRefusesMissingAndMalformedKeys() {
        DraradexSdkRuntimeException missing = assertThrows(DraradexSdkRuntimeException.class,
                () -> DraradexLocationProviderApi.getInstance(app));
        assertEquals(401, missing.getCode());
        assertTrue(missing.getMessage().contains("CLIENT_ID"));

        Bundle keys = new Bundle();
        keys.putString("com.draradex.android.sdk.CLIENT_ID", "not-a-client-id");
        keys.putString("com.draradex.android.sdk.API_KEY", "not-an-api-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = keys;
        DraradexSdkRuntimeException malformed = assertThrows(DraradexSdkRuntimeException.class,
                () -> DraradexLocationProviderApi.getInstance(app));
        assertEquals(401, malformed.getCode());
        assertEquals("Authentication error: invalid clientId and/or apiKey", malformed.getMessage());
    }

    @Test
    public void geofenceModelStoresAndRemovesAGeofence() {
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().get();
        GeofenceModel model = service.getModel(GeofenceModel.class);
        LocationRequest add = geofenceRequest("home");
        add.receiverClassName = "com.example.GeofenceReceiver";
        add.put("geofenceLatitude", "51.5");
        add.put("geofenceLongitude", "-0.12");
        add.put("geofenceRadius", "100");
        add.put("geofenceEvent", String.valueOf(DraradexGeofenceEventEnum.INGRESS_EGRESS.getEvent()));

        assertEquals(200, model.addGeofence(add).status);
        assertEquals(200, model.monitorGeofence(geofenceRequest("home")).status);
        assertEquals(Boolean.TRUE, model.removeGeofence(geofenceRequest("home")).result);
        assertEquals(404, model.monitorGeofence(geofenceRequest("home")).status);
    }

    @Test
    public void destroyShutsTheEngineServiceDown() {
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationEngineService.class), service.onBind(null));
        // Begins behind the licence check: the authenticator is one that already checked the
        // keys, as for a second provider built with it. No key is made.
        ClientAuthenticator authenticator = new ClientAuthenticator(app.getDir("auth", Context.MODE_PRIVATE).getPath(), false);
        authenticator.initialized = true;
        DraradexLocationProviderApiSupport api = new DraradexLocationProviderApiSupport(app, authenticator, null) {
            @Override
            LocationResponse executeRequest(LocationEngineService service, LocationRequest request, int requestId) {
                return null;
            }
        };
        shadowOf(Looper.getMainLooper()).idle();

        api.scheduleRequest(Integer.MAX_VALUE - 1, false);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.getModel(GeofenceModel.class));
        assertEquals(1, api.state.get());
    }

    LocationRequest geofenceRequest(String id) {
        LocationRequest request = new LocationRequest();
        request.packageName = app.getPackageName();
        request.put("geofenceId", id);
        return request;
    }
}
