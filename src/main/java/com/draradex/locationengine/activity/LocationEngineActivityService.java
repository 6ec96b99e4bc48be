/*
 * Turns windows of activity data into periodic activity results for registered listeners. Message
 * 0 registers the service with the shared ActivityDataService; windows are buffered, and on the
 * third one the detectors fill an ActivitySample, WALKING and HOLDING entries are derived,
 * listeners are called, the service unregisters and the next request is scheduled. onStart creates
 * the timers, update task and detectors; onStop resets and starts them, onPause stops them and
 * onCleanup discards them. Each cycle runs between a traceLog acquire and the release in
 * scheduleUpdate.
 */
package com.draradex.locationengine.activity;

import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.activity.data.ActivityDataService;
import com.draradex.locationengine.activity.detect.Detector;
import com.draradex.locationengine.activity.detect.MotionDetector;
import com.draradex.locationengine.engine.activity.detect.TiltDetector;
import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.engine.service.TraceLog;
import com.draradex.locationengine.engine.runner.DelayedTimer;
import com.draradex.locationengine.engine.runtime.LocationSource;
import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.runner.TimeoutScheduler;
import com.draradex.locationengine.engine.util.QueueUtils;
import com.draradex.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class LocationEngineActivityService extends LocationSource implements ActivityDataService.WindowListener, ActivityDataService.Resettable {
    /**
     * Detectors run in list order on every result, which is tilt then motion as added in onStart.
     */
    List<Detector> processors = new ArrayList();
    /**
     * Receivers of each finished result; also locked while being iterated so notification does not
     * interleave with other synchronized users.
     */
    public Queue<ActivityWindowListener> listeners = new ConcurrentLinkedQueue();
    /**
     * Windows of the current request, recreated with capacity 3 by each message 0.
     */
    List<ActivitySample> windows;
    ActivityDataService dataService;
    TraceLog traceLog;
    /**
     * Windows received since the last message 0.
     */
    int collectedWindows;
    /**
     * Immediate rounds still allowed before a delayed one; copied into result.index so the count
     * travels with each result.
     */
    int windowCount;
    TimeoutScheduler scheduler;
    DelayedTimer updateThreadPool;
    Runnable updateTask;

    public LocationEngineActivityService() {
        super("LocationEngineActivityService");
    }

    /**
     * Chooses when the update task runs next. Example: scheduleUpdate(2) runs the task now with
     * windowCount 1, the next result carries index 1 and again runs now with windowCount 0, and
     * the result after that carries 0 and waits 5000 ms, unless a detector changes result.index.
     */
    private void scheduleUpdate(int count) {
        TimeoutScheduler scheduler;
        DelayedTimer updateThreadPool;
        Runnable updateTask;
        TraceLog traceLog;
        // If any of these four is null, as before onStart or after onCleanup, nothing is scheduled
        // and the hold is not released either.
        if ((scheduler = this.scheduler) != null && (updateThreadPool = this.updateThreadPool) != null && (updateTask = this.updateTask) != null && (traceLog = this.traceLog) != null) {
            this.windowCount = count;
            // With no windows left, wait before the next update; otherwise run it right away
            if (this.windowCount == 0) {
                (new StringBuilder("numActivityWindows=")).append(this.windowCount).append(",delayTime=5000");
                scheduler.schedule(updateTask, 5000L);
            } else {
                --this.windowCount;
                (new StringBuilder("numActivityWindows=")).append(this.windowCount).append(",delayTime=0");
                updateThreadPool.execute(updateTask);
            }

            // Releases the hold taken by updateTask or onStop; the next run of updateTask acquires
            // it again.
            traceLog.release("LocationEngineActivityService");
        }
    }

    /**
     * Removes this service both as a pending request and as a window listener, locking the
     * listener queue as handleMessage does when adding.
     */
    private void unregister() {
        ActivityDataService dataService;
        if ((dataService = this.dataService) != null) {
            dataService.removeRequest(this);
            Queue listeners;
            if ((listeners = dataService.listeners) != null) {
                synchronized (listeners) {
                    QueueUtils.remove(listeners, this);
                }
            }
        }

    }

    @Override
    protected final void handleMessage(int what, Object obj) {
        // Only message 0 starts a collection round; other codes are ignored.
        if (what == 0) {
            ActivityDataService dataService = this.dataService;
            if (dataService != null) {
                // The counter and list are reset before registering, so a window delivered right
                // after registration lands in the new list.
                this.collectedWindows = 0;
                this.windows = new ArrayList(3);
                Queue queue;
                if ((queue = dataService.pending) != null) {
                    synchronized (queue) {
                        // startNext is called only when the add succeeds and this service is now
                        // at the head of the pending queue.
                        if (QueueUtils.add(queue, this) && queue.peek() == this) {
                            dataService.startNext();
                        }
                    }
                }

                queue = dataService.listeners;
                if (queue != null) {
                    synchronized (queue) {
                        QueueUtils.add(queue, this);
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityWindow(ActivitySample window) {
        List<ActivitySample> windows = this.windows;
        if (windows != null) {
            windows.add(window);
            ++this.collectedWindows;
            // Aggregate once three windows have been collected
            if (this.collectedWindows == 3) {
                ActivitySample result = new ActivitySample();
                List<Detector> processors;
                if ((processors = this.processors) != null) {
                    // Set before detectors run; scheduleUpdate later reads result.index, so a
                    // detector that changes it changes the next delay.
                    result.index = this.windowCount;
                    int i = 0;

                    for (int size = processors.size(); i < size; ++i) {
                        processors.get(i).detect(windows, result);
                    }
                }

                TreeSet<ActivityData> activities;
                // Derivation is skipped when the set is null or empty.
                if ((((activities = result.activities) != null) ? activities.size() : 0) > 0) {
                    ActivityData onFoot = null;
                    ActivityData tilting = null;
                    Iterator<ActivityData> iterator = activities.iterator();

                    while (iterator.hasNext()) {
                        ActivityData data;
                        ActivityType type;
                        // The scan stops once both types are found; if several ON_FOOT entries
                        // come before the first TILTING one, the last of them is used.
                        if ((type = (data = iterator.next()).activityType) == ActivityType.ON_FOOT) {
                            onFoot = data;
                        } else if (type == ActivityType.TILTING) {
                            tilting = data;
                        }

                        if (onFoot != null && tilting != null) {
                            break;
                        }
                    }

                    // Derive WALKING from ON_FOOT and HOLDING from TILTING
                    if (onFoot != null) {
                        // The derived entry copies confidence and timestamp and goes into the same
                        // set the listeners receive.
                        ActivityData walking = new ActivityData();
                        walking.activityType = ActivityType.WALKING;
                        walking.confidence = onFoot.confidence;
                        walking.timestamp = onFoot.timestamp;
                        activities.add(walking);
                    }

                    if (tilting != null) {
                        ActivityData holding = new ActivityData();
                        holding.activityType = ActivityType.HOLDING;
                        holding.confidence = tilting.confidence;
                        holding.timestamp = tilting.timestamp;
                        activities.add(holding);
                    }
                }

                Queue<ActivityWindowListener> listeners;
                if ((listeners = this.listeners) != null) {
                    synchronized (listeners) {
                        Iterator<ActivityWindowListener> iterator = listeners.iterator();

                        // Each listener runs in its own try block, so an exception from one is
                        // logged and the rest are still called.
                        while (iterator.hasNext()) {
                            try {
                                iterator.next().onActivityData(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logException("LocationEngineActivityService", e);
                            }
                        }

                    }
                }

                // Unregistering before scheduling means the next requestUpdate starts with no
                // leftover registration.
                this.unregister();
                this.scheduleUpdate(result.index);
            }
        }
    }

    @Override
    protected final void onStart(EngineHost host) {
        ActivityRecognitionContext context = (ActivityRecognitionContext) host;
        RunnerRegistry runners;
        // Two timers: scheduler for delayed runs and updateThreadPool for immediate ones, as
        // scheduleUpdate uses them.
        this.scheduler = (runners = context.services.runners).createThreadPoolTimer("activityDataUpdateThreadPool");
        this.updateThreadPool = runners.createDelayedTimer("activityDataUpdateNowThreadPool");
        this.updateTask = new Runnable() {
            @Override
            public final void run() {
                // After onCleanup traceLog is null, so a task that still fires neither acquires
                // nor requests an update.
                TraceLog traceLog = LocationEngineActivityService.this.traceLog;
                if (traceLog != null) {
                    traceLog.acquire("LocationEngineActivityService");
                    LocationEngineActivityService.this.requestUpdate();
                }

            }
        };
        this.processors.add(new TiltDetector(context));
        this.processors.add(new MotionDetector(context));
        this.dataService = context.dataService;
        // The trace log used for every acquire and release is the context's wakeLockService.
        this.traceLog = context.services.wakeLockService;
    }

    @Override
    protected final void onStop(Map params) {
        TraceLog traceLog;
        TimeoutScheduler scheduler;
        DelayedTimer updateThreadPool;
        // If any of these is null the whole restart is skipped, including the acquire.
        if ((traceLog = this.traceLog) != null && (scheduler = this.scheduler) != null && (updateThreadPool = this.updateThreadPool) != null) {
            // Takes the hold that the first completed result's scheduleUpdate releases.
            traceLog.acquire("LocationEngineActivityService");
            List<Detector> processors;
            if ((processors = this.processors) != null) {
                // windowCount is reset only when the detector list exists, since onCleanup sets
                // that list to null.
                this.windowCount = 0;
                int i = 0;

                for (int size = processors.size(); i < size; ++i) {
                    processors.get(i).reset();
                }
            }

            scheduler.start();
            updateThreadPool.start();
            // Requests right away rather than waiting for the scheduler.
            this.requestUpdate();
        }
    }

    @Override
    protected final void onCleanup() {
        // Each resource is shut down or released and its field set to null, so the null checks
        // elsewhere turn later calls into no-ops.
        this.dataService = null;
        if (this.updateThreadPool != null) {
            this.updateThreadPool.shutdown();
            this.updateThreadPool = null;
        }

        if (this.processors != null) {
            Iterator<Detector> iterator = this.processors.iterator();

            while (iterator.hasNext()) {
                iterator.next().release();
                // Removing through the iterator is allowed while iterating an ArrayList.
                iterator.remove();
            }

            this.processors = null;
        }

        if (this.windows != null) {
            this.windows.clear();
            this.windows = null;
        }

        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }

        this.updateTask = null;
        if (this.scheduler != null) {
            this.scheduler.shutdown();
            this.scheduler = null;
        }

        this.traceLog = null;
    }

    @Override
    protected final void onPause(Map params) {
        Queue<ActivityWindowListener> listeners;
        TimeoutScheduler scheduler;
        DelayedTimer updateThreadPool;
        TraceLog traceLog;
        if ((listeners = this.listeners) != null && (scheduler = this.scheduler) != null && (updateThreadPool = this.updateThreadPool) != null && (traceLog = this.traceLog) != null) {
            // Clears every external listener, so they must be added again to receive results after
            // this pause.
            listeners.clear();
            this.unregister();
            scheduler.stop();
            updateThreadPool.stop();
            // Drops the hold of a cycle that was in progress.
            traceLog.release("LocationEngineActivityService");
        }
    }

    @Override
    public final void reset() {
        this.unregister();
        // With 0, the next update waits the full 5000 ms delay.
        this.scheduleUpdate(0);
    }

    public interface ActivityWindowListener {
        void onActivityData(ActivitySample window);
    }
}
