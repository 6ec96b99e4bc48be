package com.draradex.locationengine.engine.runtime;

import com.draradex.locationengine.engine.EngineHost;

import java.util.Collections;
import java.util.Map;

/**
 * A named source of engine data with a lifecycle: attach gives it its host (onStart),
 * startUpdates and stopUpdates run onStop and onPause, requestUpdate hands message 0 to
 * handleMessage on the source's own timer, and release ends it (onCleanup).
 */
public abstract class LocationSource {
    final String name;
    MessageHandler handler;

    protected LocationSource(String name) {
        this.name = name;
    }

    public final void attach(EngineHost host) {
        handler = new MessageHandler(host, name) {
            @Override
            protected void handleMessage(int what, Object obj) {
                LocationSource.this.handleMessage(what, obj);
            }
        };
        onStart(host);
    }

    public final void startUpdates() {
        onStop(Collections.<String, Object>emptyMap());
    }

    public final void stopUpdates() {
        onPause(Collections.<String, Object>emptyMap());
    }

    public final void requestUpdate() {
        MessageHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(0, null);
        }
    }

    public final void release() {
        MessageHandler handler = this.handler;
        this.handler = null;
        if (handler != null) {
            handler.dispose();
        }
        onCleanup();
    }

    protected abstract void handleMessage(int what, Object obj);

    protected abstract void onStart(EngineHost host);

    protected abstract void onStop(Map params);

    protected abstract void onPause(Map params);

    protected abstract void onCleanup();
}
