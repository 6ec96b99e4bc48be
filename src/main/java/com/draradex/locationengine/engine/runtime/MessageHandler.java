package com.draradex.locationengine.engine.runtime;

import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.runner.DelayedTimer;

/**
 * Handles numbered messages one at a time on its own named timer of the host's runners.
 */
public abstract class MessageHandler {
    DelayedTimer timer;

    protected MessageHandler(EngineHost host, String name) {
        this.timer = host.getRunners().createDelayedTimer(name);
    }

    public final void sendMessage(final int what, final Object obj) {
        DelayedTimer timer = this.timer;
        if (timer != null) {
            timer.execute(new Runnable() {
                @Override
                public void run() {
                    handleMessage(what, obj);
                }
            });
        }
    }

    /**
     * Stops the timer; messages not yet handled are dropped.
     */
    public final void dispose() {
        DelayedTimer timer = this.timer;
        this.timer = null;
        if (timer != null) {
            timer.shutdown();
        }
        release();
    }

    protected abstract void handleMessage(int what, Object obj);

    protected void release() {
    }
}
