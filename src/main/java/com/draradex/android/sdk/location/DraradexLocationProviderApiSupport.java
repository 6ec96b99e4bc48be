/*
 * Manages a location engine service for an SDK client: it authenticates once, starts and binds the
 * service, and runs requests against it. Requests go through enqueueRequest. While a service is
 * bound they are dispatched to the subclass's executeRequest at once. Otherwise they are queued
 * and replayed in order by setService when the connection arrives. The request id
 * Integer.MAX_VALUE - 1 tears everything down: it unbinds and stops the service, turns off the
 * boot receivers, clears the fields and queue, and marks the instance destroyed so later requests
 * throw.
 */
package com.draradex.android.sdk.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.android.sdk.report.AuthStatus;
import com.draradex.android.sdk.report.ClientAuthenticator;
import com.draradex.android.sdk.report.ClientPayload;
import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.LocationEngineServiceHeartbeatBroadcastReceiver;
import com.draradex.locationengine.apklib.RemoteBinder;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;
import com.draradex.locationengine.engine.BaseEngine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply executeRequest and may override onDestroyed; all other steps are final here.
 */
public abstract class DraradexLocationProviderApiSupport {
    
    /**
     * 0 while live; set to 1 only as the last step of unbindService, after which enqueueRequest
     * throws.
     */
    final AtomicInteger state;
    
    static final String TAG = DraradexLocationProviderApiSupport.class.getName();
    
    /**
     * Application context, so the instance does not hold an activity; it is nulled on teardown,
     * which turns bindService and unbindService into no-ops.
     */
    Context context;
    ClientAuthenticator authenticator;
    /**
     * Read once in the constructor; when false, isNetworkAuthorized returns true without asking
     * the authenticator.
     */
    boolean hasInternetPermission;
    ConnectivityManager connectivityManager;
    
    /**
     * Created lazily by bindService and reused for every later bind; teardown detaches and drops
     * it.
     */
    InternalServiceConnection serviceConnection;
    
    /**
     * Set only by setService after the queue has been drained; while non-null, enqueueRequest
     * dispatches directly instead of queueing.
     */
    LocationEngineService service;
    
    /**
     * FIFO of requests made while unbound; teardown sets it to null, and setService and
     * enqueueRequest treat null as destroyed.
     */
    Queue<InternalHolder> pendingRequests = new ConcurrentLinkedQueue<InternalHolder>();
    
    /**
     * The request is null, so the duplicate check drops it whenever any holder with the same id is
     * already queued.
     */
    final void scheduleRequest(int requestId, boolean requiresNetwork) {
        
        enqueueRequest(null, requestId, requiresNetwork);
    }
    
    /**
     * Only a response code of 500 is acted on by dispatchRequest; a null response is allowed.
     */
    abstract LocationResponse executeRequest(LocationEngineService service, LocationRequest request, int requestId);
    
    /**
     * Called once at the end of teardown, after the queue is cleared and before state becomes 1.
     */
    protected void onDestroyed() {
        
    }
    
    DraradexLocationProviderApiSupport(Context context, ClientAuthenticator authenticator, ClientPayload payload) {

        this.state = new AtomicInteger(0);
        
        try {
            
            this.context = context.getApplicationContext();
            
            this.authenticator = authenticator;

            ClientAuthenticator auth = this.authenticator;

            boolean complete;

            // Initialization is done once per authenticator object, so a later instance sharing it
            // skips the payload check entirely.
            if (!auth.initialized) {

                if (!payload.isValid()) {

                    complete = false;
                }

                else {

                    auth.payload = payload;
                    auth.status.apiKey = auth.payload.apiKey;

                    // reset the stored status when it cannot be loaded or belongs to other credentials

                    if (!auth.status.load(auth.context) || !auth.payload.apiKey.equals(auth.status.apiKey) || !auth.payload.clientId.equals(auth.status.clientId)) {

                        // Every stored field is overwritten before saving, so the next load with
                        // these credentials passes the check above.
                        auth.status.state = AuthStatus.State.UNKNOWN;
                        auth.status.timestamp = 1444694402L;
                        auth.status.clientId = auth.payload.clientId;
                        auth.status.apiKey = auth.payload.apiKey;
                        auth.status.save(auth.context);
                    }

                    auth.initialized = true;

                    complete = true;
                }
            }

            else {

                complete = true;
            }
            
            if (!complete) {
                
                // Thrown inside the try block, so it also passes through
                // throwDraradexSdkRuntimeException below.
                throw new DraradexSdkRuntimeException(401, "Authentication error: invalid clientId and/or apiKey");
            }
            
            // Checked against the application context once; a permission change later is not seen.
            hasInternetPermission = (this.context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);
            
            connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // start the service unbound
            
          if (Build.VERSION.SDK_INT >= 26) {
              // Started as well as bound so the service is not tied to this binding alone; from
              // API level 26 startForegroundService is required, which obliges the service to call
              // startForeground soon after.
              this.context.startForegroundService(new Intent(this.context, LocationEngineService.class));
          } else {
              this.context.startService(new Intent(this.context, LocationEngineService.class));
          }

            // bind to the service
            
            bindService();

            // enable restart on boot

            ComponentName componentName = new ComponentName(this.context, DraradexLocationProviderApiBootCompletedReceiver.class);

            PackageManager packageManager = this.context.getPackageManager();
            
            // DONT_KILL_APP keeps the app process alive while the component state changes;
            // unbindService disables this receiver again.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        
        catch (Exception e) {
            
            // Every setup failure goes through this helper, including the 401 for an invalid
            // payload.
            DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(e);
        }
    }
    
    /**
     * Called from the connection callbacks with the bound service, or with null on disconnect; it
     * holds the same lock as enqueueRequest.
     */
    final void setService(LocationEngineService service) {
        
        synchronized (this) {
            
            // A null queue means teardown has run, so a late callback publishes nothing.
            if (pendingRequests != null) {

                try {

                    if (service != null) {

                        synchronized (pendingRequests) {

                            for (Iterator<InternalHolder> i = pendingRequests.iterator(); i.hasNext();) {

                                InternalHolder holder = i.next();

                                // Holders are replayed oldest first. If a dispatch throws, the
                                // loop stops before the service is published, and the remaining
                                // holders stay queued.
                                dispatchRequest(service, holder.request, holder.requestId);

                                i.remove();

                                // a shutdown request has torn this instance down: nothing after
                                // it runs, and no service is kept
                                if (pendingRequests == null) {

                                    return;
                                }
                            }
                        }
                    }

                    // Published only after the queue is empty, so a new request cannot overtake
                    // queued ones. A null value clears the service, so later requests queue again.
                    this.service = service;

                } catch (Exception e) {

                    DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(e);
                }
            }
        }
    }
    
    final void dispatchRequest(LocationEngineService service, LocationRequest request, int requestId) {
        
        // Reserved id handled as shutdown of this instance instead of being passed to
        // executeRequest.
        if (requestId == Integer.MAX_VALUE - 1) {
            
            unbindService(service);
            
            return;
        }
        
        LocationResponse response = executeRequest(service, request, requestId);

        if (response != null) {

            final int code = response.code;
            
            // Only 500 is raised; other codes are ignored here.
            if (code == 500) {

                throw new DraradexSdkRuntimeException(code, response.message);
            } 
        }        
    }
    
    /**
     * Skips requests that need the network when network authorization fails. Duplicates (same id
     * and equal request, or a null request matching any) are queued only once while unbound.
     */
    final void enqueueRequest(LocationRequest request, int requestId, boolean requiresNetwork) {
        
        // Already torn down: callers get an error rather than a silent drop.
        if (state.get() == 1) {
            
            throw new DraradexSdkRuntimeException(500, "instance destroyed");
        }
        
        // Teardown nulls the queue before setting state, so a request arriving in that gap is
        // dropped without an error.
        if (pendingRequests == null) {
            
            // already destroyed

            return;
        }
        
        try {

            // A request that needs the network is dropped silently when authorization fails; it is
            // neither queued nor reported.
            if (!requiresNetwork || isNetworkAuthorized()) {

                // Under setService's lock, so a request is never queued after a connect has
                // drained the queue but before it has published the service.
                synchronized (this) {

                    LocationEngineService service = this.service;

                    if (service != null) {

                        dispatchRequest(service, request, requestId);
                    }

                    else {

                        synchronized (pendingRequests) {

                            for (Iterator<InternalHolder> i = pendingRequests.iterator(); i.hasNext();) {

                                InternalHolder holder = i.next();

                                // Example: with (7, r) queued, enqueue(r2, 7) where r2 equals r is
                                // dropped, enqueue(null, 7) is dropped, and enqueue(r, 8) is
                                // queued.
                                if ((requestId == holder.requestId) && (((request == null) || (request.equals(holder.request))))) {

                                    return;
                                }
                            }

                            pendingRequests.add(new InternalHolder(request, requestId)); // dispatched when connection is established
                        }

                        // Asked on every queued request; bindService does nothing once a service
                        // is set, and the connection object is reused.
                        bindService();
                    }
                }
            }

        } catch (Exception e) {

            DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(e);
        }
    }
    
    /**
     * With internet permission, the result is the authenticator's verdict given whether a network
     * is connected or connecting; without it, always true.
     */
    final boolean isNetworkAuthorized() {
        
        ConnectivityManager connectivityManager = this.connectivityManager;
        ClientAuthenticator authenticator = this.authenticator;
        
        // After teardown both fields are null, so every network request is refused.
        if ((connectivityManager == null) || (authenticator == null)) {
            
            return false;
        }
        
        else {
            
            if (hasInternetPermission) {
                
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
                
                // The authenticator receives the connectivity flag and decides itself whether an
                // offline state is acceptable.
                boolean authenticated = authenticator.authenticate(isConnected);
                
                if (!authenticated) {
                    
                    Log.e(TAG, "Authentication error: invalid clientId and/or apiKey");
                    
                    return false;
                }
            }
            
            return true;
        }
    }
    
    /**
     * Binds only while live and not yet connected; the result arrives later in
     * InternalServiceConnection.onServiceConnected.
     */
    final void bindService() {
        
        final Context context = this.context;
        
        if ((context != null) && (service == null)) {

            InternalServiceConnection serviceConnection = this.serviceConnection;
            
            if (serviceConnection == null) {
                
                serviceConnection = this.serviceConnection = new InternalServiceConnection(this);
            }
            
            Intent intent = new Intent(context, LocationEngineService.class);

            // BIND_AUTO_CREATE creates the service if it is not already running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * Teardown path, reached through dispatchRequest with the reserved id, including during
     * setService's drain of the queue.
     */
    final void unbindService(LocationEngineService service) {

        final Context context = this.context;
        
        final InternalServiceConnection serviceConnection = this.serviceConnection;
        
        // Without a context or connection nothing is torn down and state stays 0.
        if ((context == null) || (serviceConnection == null)) {
            
            return;
        }
        
        // Unbinding first leaves no binding from this client, so the stopSelf below can end the
        // service.
        context.unbindService(serviceConnection);
        
        Map<String, EngineCallback> engineCallbacks = service.engineCallbacks; 
        
        BaseEngine engine = service.engine;
        
        // Engine shutdown runs only when the service exposes both callbacks and an engine; the
        // boot receiver below is disabled either way.
        if ((engineCallbacks != null) && (engine != null)) {

            if (engineCallbacks.size() > 0) {
                
                HashMap<String, Object> shutdownEvent = new HashMap<String, Object>(1);
                
                shutdownEvent.put("shutdown", "1");

                Collection<EngineCallback> values = engineCallbacks.values();

                // Locks the callback map while iterating its values view, so the map is not
                // changed mid-loop by code that locks it too.
                synchronized (engineCallbacks) {

                    // notify the callbacks of the shutdown
                    
                    for (EngineCallback value : values) {
    
                        value.onEvent(shutdownEvent);
                    }
                }
            }
            
            // Callbacks are told of the shutdown before the engine stops.
            engine.stop();
            
            service.shutdown();

            // disable events on boot

            ComponentName componentName = new ComponentName(service, LocationEngineServiceHeartbeatBroadcastReceiver.class);

            PackageManager packageManager = service.getPackageManager();

            // Stops the heartbeat receiver so the engine is not woken again after shutdown.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // remove notification panel

            service.stopForeground(true);

            // Ends the started service, which the constructor began with startService or
            // startForegroundService.
            service.stopSelf();
        }
        
        // disable restart on boot

        ComponentName componentName = new ComponentName(context, DraradexLocationProviderApiBootCompletedReceiver.class);

        PackageManager packageManager = context.getPackageManager();
        
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        
        this.context = null;
        this.authenticator = null;
        this.connectivityManager = null;
        
        // Detaching the owner makes any later connect or disconnect callback a no-op.
        serviceConnection.owner = null;
        this.serviceConnection = null;
        
        this.service = null;
        
        if (pendingRequests != null) {

            synchronized (pendingRequests) {

                for (Iterator<InternalHolder> i = pendingRequests.iterator(); i.hasNext();) {

                    InternalHolder holder = i.next();

                    // Requests are cleared so queued holders do not keep caller objects alive.
                    holder.request = null;

                    i.remove();
                }
            }

            // From here on, null marks the instance as destroyed for setService and
            // enqueueRequest.
            pendingRequests = null;
        }
        
        onDestroyed();

        // Set last, so a request arriving during teardown returns quietly instead of throwing.
        state.set(1);
    }
    
    /**
     * Bridges the binding callbacks to its owner; the owner reference is cleared on teardown
     * instead of unregistering the connection object.
     */
    static class InternalServiceConnection implements ServiceConnection {

        DraradexLocationProviderApiSupport owner;
        
        InternalServiceConnection(DraradexLocationProviderApiSupport owner) {
            
            this.owner = owner;
        }
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            
            // Ignores callbacks after teardown or when a service is already published.
            if ((owner == null) || (owner.service != null)) {
                
                // destroyed or already connected
                
                return;
            }
            
            // Only the in-process binder type exposes the service object directly; any other
            // binder is rejected.
            if (!(service instanceof RemoteBinder)) {
                
                throw new DraradexSdkRuntimeException(500, "Cannot bind to remote process");
            }
            
            LocationEngineService locationEngineService = ((RemoteBinder)service).service;
            
            owner.setService(locationEngineService);
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            
            if (owner != null) {
                
                // Clears the published service so the next requests are queued and trigger a
                // rebind.
                owner.setService(null);
            }
        }
    }
    
    /**
     * Queued request with its id; the request may be null when it came from scheduleRequest.
     */
    static class InternalHolder {

        LocationRequest request;
        int requestId;
        
        InternalHolder(LocationRequest request, int requestId) {
            
            super();
            
            this.request = request;
            this.requestId = requestId;
        }
    }
}
