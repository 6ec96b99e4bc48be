/*
 * Drives activity recognition as a two-mode state machine whose name switches between
 * ACTIVITY_STATE and STATIONARY_STATE. ACTIVITY_START is forwarded to the still-state child;
 * sample updates from that child are passed to every registered listener; ACTIVITY_END switches to
 * stationary mode and starts the stationary child, and STATIONARY_END switches back and restarts
 * activity mode. Any exception while handling an event resets the machine to activity mode. onStop
 * disposes both children and drops the listener queue.
 */
package com.draradex.locationengine.activity.state;

import com.draradex.log.Logger;
import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.activity.state.still.StillState;
import com.draradex.locationengine.engine.state.stationary.StationaryState;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.state.NamedState;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用户性为状态机
 */
public final class ActivityStateMachine extends NamedState<ActivityRecognitionContext> {

    private static final String TAG = "ActivityStateMachine";

    // 用户行为状态监听对象集合
    public Queue<ActivityListener> listeners = new ConcurrentLinkedQueue<>();
    // 静止状态机
    StillState stillState;
    // 恒定状态机
    StationaryState stationaryState;

    /**
     * The children are created here but do nothing until start posts ACTIVITY_START.
     */
    public ActivityStateMachine(ActivityRecognitionContext context) {
        super(context, "ACTIVITY_STATE");
        stillState = new StillState(context);
        stationaryState = new StationaryState(context);
    }

    @Override
    protected final void handleEvent(MessageState<ActivityRecognitionContext> sender, String eventName, Object eventData) {
        final ActivitySample activitySample;
        // Events are ignored while the state has no name.
        if (name != null) {
            try {
                // 静止或运动状态初始状态
                if (eventName == "ACTIVITY_START") {
                    // connect stillState
                    if (stillState != null) {
                        stillState.post(this, "ACTIVITY_START", null);
                    }
                }
                // 用户进行的动作发生变化
                else if (eventName == "ACTIVITY_DATA_UPDATE") {
                    activitySample = (ActivitySample) eventData;

                    // Reading the field once means the loop keeps using one queue even if onStop
                    // sets the field to null meanwhile.
                    final Queue<ActivityListener> listeners = ActivityStateMachine.this.listeners;
                    if (listeners != null) {
                        synchronized (listeners) {
                            if (listeners.peek() != null) {
                                new StringBuilder().append("activityUpdate = ").append(activitySample);
                                for (ActivityListener activityListener : listeners) {
                                    // Each listener's exception is caught and logged, so one
                                    // failing listener does not stop delivery to the rest.
                                    try {
                                        activityListener.onActivityData(activitySample);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.logException(TAG, e);
                                    }
                                }
                            }
                        }
                    }
                }
                // activity state End
                else if (eventName == "ACTIVITY_END") {
                    // goto stationary state
                    setName("STATIONARY_STATE");
                    // start stationary state
                    post(this, "STATIONARY_START", null);
                }
                // 恒定状态
                else if (eventName == "STATIONARY_START") {
                    // The null check matters because onStop nulls the child, after which
                    // stationary starts are dropped.
                    if (stationaryState != null) {
                        stationaryState.post(this, "STATIONARY_START", null);
                    }
                }
                // 恒定状态
                else if (eventName == "STATIONARY_END") {
                    // back to activity state
                    setName("ACTIVITY_STATE");
                    // start activity state
                    post(this, "ACTIVITY_START", null);
                }


            } catch (Exception e) {
                // Any failure falls back to activity mode and restarts it, so the machine does not
                // stay in a half-switched state.
                e.printStackTrace();
                new StringBuilder().append("ERROR[").append(e.getMessage()).append("]");
                // back to activity state
                setName("ACTIVITY_STATE");
                // start activity state
                post(this, "ACTIVITY_START", null);
            }
        }
    }


    @Override
    public final void start() {
        // Posting instead of calling directly lets ACTIVITY_START go through handleEvent like
        // every other event.
        post(this, "ACTIVITY_START", null);
    }

    @Override
    protected final void onStop() {
        // Each child is disposed and then nulled, so handleEvent's null checks skip it afterwards.
        if (stillState != null) {
            stillState.dispose();
            stillState = null;
        }

        if (stationaryState != null) {
            stationaryState.dispose();
            stationaryState = null;
        }


        // Clearing before nulling means listeners still holding this queue get no further updates.
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * activity listener
     */
    public interface ActivityListener {

        /**
         * called when activity data is available
         *
         * @param activitySample the activity sample
         */
        void onActivityData(ActivitySample activitySample);
    }
}
