/*
 * Abstract base for detectors that read a window of activity samples and write their result into a
 * given sample, while keeping the shared recognition context.
 */
package com.draradex.locationengine.activity.detect;

import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.engine.Disposable;

import java.util.List;

/**
 * 用户动作监测程序
 */
public abstract class Detector implements Disposable {

    final ActivityRecognitionContext context;

    public Detector(ActivityRecognitionContext context) {
        this.context = context;
    }

    public abstract void detect(List<ActivitySample> window, ActivitySample sample);

    public abstract void reset();

    /**
     * Frees what the detector holds, when the activity service is cleaned up.
     */
    public void release() {
        // Subclasses supply dispose, so release frees whatever each subclass holds.
        dispose();
    }
}
