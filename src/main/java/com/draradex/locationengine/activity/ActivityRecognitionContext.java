/*
 * Assembles the activity subsystem from a Builder. It checks that the data service, recognition
 * component and activity service are all set, adds any optional runner factories to the shared
 * runner registry, then hands itself to the three components. Every field is assigned before those
 * hand-offs, which matters because LocationEngineActivityService.onStart reads this context's
 * dataService field.
 */
package com.draradex.locationengine.activity;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.activity.data.ActivityDataService;
import com.draradex.locationengine.engine.runner.DelayedRunner;
import com.draradex.locationengine.engine.runner.LocationRunner;
import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.runner.RunnerServiceFactory;
import com.draradex.locationengine.engine.runner.TaskRunner;

public final class ActivityRecognitionContext extends EngineHolder {
    final ActivityDataService dataService;
    public final ActivityRecognition recognition;
    public final LocationEngineActivityService activityService;

    private ActivityRecognitionContext(ActivityRecognitionContext.Builder builder) {
        // getContext throws NullPointerException when the builder has no base context, so that
        // case fails before any component is checked.
        super(builder.getContext());
        ActivityDataService dataService = builder.dataService;
        // A missing required component raises NullPointerException carrying its name, and by then
        // nothing has been added to the runner registry.
        if (dataService == null) {
            throw new NullPointerException("activityDataService");
        } else {
            this.dataService = dataService;
            ActivityRecognition recognition = builder.recognition;
            if (recognition == null) {
                throw new NullPointerException("activityRecognition");
            } else {
                this.recognition = recognition;
                LocationEngineActivityService activityService = builder.activityService;
                if (activityService == null) {
                    throw new NullPointerException("locationEngineActivityService");
                } else {
                    this.activityService = activityService;
                    RunnerRegistry runners = builder.getContext().runners;
                    RunnerServiceFactory<TaskRunner> taskRunnerFactory;
                    // Each runner factory is optional; a null one is skipped and the registry
                    // keeps what it already had.
                    if ((taskRunnerFactory = builder.taskRunnerFactory) != null) {
                        runners.addTaskRunnerFactory(taskRunnerFactory);
                    }

                    RunnerServiceFactory<DelayedRunner> delayedRunnerFactory;
                    if ((delayedRunnerFactory = builder.delayedRunnerFactory) != null) {
                        runners.addDelayedRunnerFactory(delayedRunnerFactory);
                    }

                    RunnerServiceFactory<LocationRunner> locationRunnerFactory;
                    if ((locationRunnerFactory = builder.locationRunnerFactory) != null) {
                        runners.addLocationRunnerFactory(locationRunnerFactory);
                    }

                    // Order of hand-offs: the data service tracks the context first, then
                    // recognition reads services.sensorService in initialize, then the activity
                    // service is attached.
                    this.dataService.track(this);
                    this.recognition.initialize(this);
                    this.activityService.attach(this);
                }
            }
        }
    }

    /**
     * The second argument is ignored; this constructor only exposes the private one outside the
     * class.
     */
    public ActivityRecognitionContext(ActivityRecognitionContext.Builder builder, byte unused) {
        this(builder);
    }

    /**
     * Collects the parts for the context; the location and delayed runner factories are
     * package-private, so only code in this package can set them.
     */
    public static final class Builder {
        public ActivityRecognition recognition;
        public LocationEngineActivityService activityService;
        public RunnerServiceFactory<TaskRunner> taskRunnerFactory;
        public ActivityDataService dataService;
        RunnerServiceFactory<LocationRunner> locationRunnerFactory;
        RunnerServiceFactory<DelayedRunner> delayedRunnerFactory;
        final EngineServices baseContext;

        public Builder(EngineServices baseContext) {
            this.baseContext = baseContext;
        }

        /**
         * Returns the base context given to the constructor or throws NullPointerException if it
         * was null.
         */
        public final EngineServices getContext() {
            EngineServices context;
            if ((context = this.baseContext) == null) {
                throw new NullPointerException("baseContext");
            } else {
                return context;
            }
        }
    }
}
