package com.draradex.locationengine.activity.state.still;

import com.draradex.locationengine.engine.util.QueueUtils;
import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.activity.LocationEngineActivityService;
import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.state.MessageState;

import java.util.Queue;

/**
 * 静止状态
 */
public final class StillState extends MessageState<ActivityRecognitionContext> implements LocationEngineActivityService.ActivityWindowListener {


    LocationEngineActivityService detector;
    /**
     * Wall-clock millis when the current STILL/TILTING run began; 0 means no run is in progress.
     */
    long stillSince;

    public StillState(ActivityRecognitionContext context) {
        super(context);

        detector = context.activityService;
    }

    //======================================================================================================================
    // ActivityWindowListener
    //======================================================================================================================

    /**
     * called when the activity window is available
     *
     * @param activitySample activitySample
     */
    @Override
    public final void onActivityData(ActivitySample activitySample) {
        final MessageState parent;
        // With no parent set (before ACTIVITY_START or after ACTIVITY_END), samples are ignored.
        if ((parent = this.parent) != null) {
            final ActivityData topActivity = activitySample.getTopActivity();
            if (topActivity != null) {

                // Every sample with a top activity is forwarded, whether still or not.
                parent.post(this, "ACTIVITY_DATA_UPDATE", activitySample);

                // Tilting counts as still, so small device movements do not reset the timer.
                boolean isStill = topActivity.activityType == ActivityType.STILL || topActivity.activityType == ActivityType.TILTING;

                if (isStill) {
                    long now = System.currentTimeMillis();

                    long since = stillSince;

                    // The first still sample only starts the timer; it never ends the activity
                    // state by itself.
                    if (since == 0) {

                        stillSince = now;
                    } else {
                        long diff = now - since;

                        // 600000 ms is 10 minutes; each further still sample past that posts
                        // ACTIVITY_END again until the parent is cleared.
                        if (diff >= 600000L) {
                            // still for 10 minutes - broadcast stationary start
                            post(this, "ACTIVITY_END", null);
                        }
                    }
                } else {
                    // Any other activity type restarts the still run.
                    stillSince = 0;
                }
            }
        }
    }

    //======================================================================================================================
    // Disposable
    //======================================================================================================================

    /**
     * called when the component is being disposed
     */
    @Override
    protected final void onDispose() {
        if (detector != null) {
            detector.stopUpdates();
            detector = null;
        }
    }

    /**
     * handle an event received from the root state
     *
     * @param sender    the sender if the event was forwarded; this state if the event was self-posted; otherwise null
     * @param eventName the event name
     * @param eventData the event data
     */
    @Override
    protected final void handleRoot(MessageState<ActivityRecognitionContext> sender, String eventName, Object eventData) {
        // Resets the timer, adds this listener at most once, starts updates, then makes the sender
        // the parent that receives samples.
        if (eventName == "ACTIVITY_START") {
            LocationEngineActivityService detector = this.detector;
            if (detector != null) {
                // reset
                stillSince = 0;
                // register listener
                Queue listeners;
                if ((listeners = detector.listeners) != null) {
                    synchronized (listeners) {
                        QueueUtils.add(listeners, StillState.this);
                    }
                }
                // start detector
                detector.startUpdates();

                // enable still state
                setParent(sender, eventName);
            }
        }
    }

    /**
     * handle an event received from the root and child states
     *
     * @param sender    the sender if the event was forwarded; this state if the event was self-posted; otherwise null
     * @param eventName the event name
     * @param eventData the event data
     */
    @Override
    protected final void handleChild(MessageState<ActivityRecognitionContext> sender, String eventName, Object eventData) {
        // Undoes ACTIVITY_START in reverse order, then forwards ACTIVITY_END to the parent so it
        // can enter the stationary state.
        if (eventName == "ACTIVITY_END") {

            LocationEngineActivityService detector = this.detector;
            if (detector != null) {

                Queue listeners;
                if ((listeners = detector.listeners) != null) {
                    synchronized (listeners) {
                        // remove listener
                        QueueUtils.remove(listeners, StillState.this);
                    }
                }

                // stop detector
                detector.stopUpdates();

                // disable still state
                setParent(null, null);

                // forward
                sender.post(sender, eventName, null);
            }
        }
    }
}
