/*
 * Keeps an activity classifier and loads it lazily when the engine delivers message 0 to its
 * handler. initialize, reached through attach or called directly by the context, records which
 * bundled model resource to use and creates the handler. Each message 0 then empties the sample
 * buffer and, if no classifier is held yet, parses one from that resource.
 */
package com.draradex.locationengine.activity;

import com.draradex.io.LineReader;
import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineHost;
import com.draradex.locationengine.engine.activity.io.ModelStream;
import com.draradex.locationengine.engine.activity.model.ActivityClassifier;
import com.draradex.locationengine.engine.activity.parser.ModelParser;
import com.draradex.locationengine.engine.service.SensorDataService;
import com.draradex.locationengine.engine.runtime.MessageHandler;
import com.draradex.log.Logger;

import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ActivityRecognition implements Attachable {
    /**
     * Sample buffer that is emptied on every message 0, before the classifier check.
     */
    public ArrayList<double[]> samples = new ArrayList();
    /**
     * Stays null until a parse succeeds, so after a failed load the next message 0 tries the
     * resource again.
     */
    public ActivityClassifier classifier;
    public boolean useArmModel;
    public ActivityRecognition.ActivityRecognitionHandler handler;

    public final void initialize(ActivityRecognitionContext context) {
        SensorDataService sensors = context.services.sensorService;
        // The arm model needs the secondary sensor; otherwise message 0 loads the armao model
        // instead.
        this.useArmModel = sensors.isSecondaryEnabled();
        this.handler = new ActivityRecognition.ActivityRecognitionHandler(this, context);
    }

    @Override
    public final void attach(EngineHost host) {
        // The host must be an ActivityRecognitionContext; any other host makes this cast throw
        // ClassCastException.
        this.initialize((ActivityRecognitionContext) host);
    }

    public static final class ActivityRecognitionHandler extends MessageHandler {
        ActivityRecognition service;

        ActivityRecognitionHandler(ActivityRecognition service, EngineHost host) {
            super(host, "ActivityRecognitionHandler");
            this.service = service;
        }

        @Override
        protected final void handleMessage(int what, Object obj) {
            // release sets this field to null, so messages that arrive after release do nothing.
            ActivityRecognition service = this.service;
            if (service != null) {
                // Message codes other than 0 are ignored.
                if (what == 0) {
                    if (service.samples != null) {
                        service.samples.clear();
                        // Load the classifier model once, on first use
                        if (service.classifier == null) {
                            LineReader reader = null;
                            ModelStream stream = null;

                            try {
                                try {
                                    // The leading slash makes getResourceAsStream resolve the path
                                    // from the classpath root rather than from this class's
                                    // package.
                                    stream = new ModelStream(service.getClass().getResourceAsStream(service.useArmModel ? "/models/arm.bin" : "/models/armao.bin"));
                                    // InputStreamReader without a charset argument decodes with
                                    // the platform default encoding.
                                    reader = new LineReader(new InputStreamReader(stream));
                                    service.classifier = ModelParser.parse(reader);
                                    (new StringBuilder("model loaded: ")).append(service.classifier != null);
                                } finally {
                                    // The reader is closed before the stream it wraps, and the
                                    // null checks cover a failure in either constructor.
                                    if (reader != null) {
                                        reader.close();
                                    }
                                    if (stream != null) {
                                        stream.close();
                                    }
                                }
                            } catch (Exception e) {
                                // Failures from opening, parsing or closing are logged and not
                                // rethrown, so the handler stays usable and classifier remains
                                // null.
                                e.printStackTrace();
                                Logger.logException("ActivityRecognition", e);
                            }

                        }
                    }
                }
            }
        }

        @Override
        protected final void release() {
            this.service = null;
        }
    }
}
