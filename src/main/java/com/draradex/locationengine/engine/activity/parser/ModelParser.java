/*
 * Builds an ActivityClassifier in one pass: feature lines collect names, class lines collect a
 * type and its numbers, and any other line throws an IOException that names it. The feature count
 * must be final before the first class line, since it fixes how many numbers each class line
 * needs.
 */
package com.draradex.locationengine.engine.activity.parser;

import com.draradex.io.LineReader;
import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.engine.activity.model.ActivityClassifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an activity model. The model is text, one entry a line; blank lines and lines starting
 * with # are skipped:
 * <pre>
 * feature &lt;name&gt;                                 one line per feature, in order
 * class &lt;ActivityType&gt; &lt;prior&gt; &lt;mean&gt; &lt;sd&gt; ...    a mean and sd per feature
 * </pre>
 */
public final class ModelParser {
    private ModelParser() {
    }

    public static ActivityClassifier parse(LineReader reader) throws IOException {
        List<String> features = new ArrayList<>();
        List<ActivityType> types = new ArrayList<>();
        List<double[]> rows = new ArrayList<>();

        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            // A feature line after any class line falls through to the error below.
            if (parts[0].equals("feature") && parts.length == 2 && types.isEmpty()) {
                features.add(parts[1]);
            } else if (parts[0].equals("class") && parts.length == 3 + 2 * features.size()) {
                // An unknown type name throws IllegalArgumentException from valueOf, and a bad
                // number throws NumberFormatException; neither is an IOException.
                types.add(ActivityType.valueOf(parts[1]));
                double[] row = new double[parts.length - 2];
                for (int i = 0; i < row.length; i++) {
                    row[i] = Double.parseDouble(parts[i + 2]);
                }
                rows.add(row);
            } else {
                throw new IOException("bad model line: " + line);
            }
        }
        if (types.isEmpty()) {
            throw new IOException("model has no class");
        }

        int n = features.size();
        double[] priors = new double[types.size()];
        double[][] means = new double[types.size()][n];
        double[][] deviations = new double[types.size()][n];
        for (int c = 0; c < types.size(); c++) {
            double[] row = rows.get(c);
            priors[c] = row[0];
            for (int f = 0; f < n; f++) {
                // Row layout: the prior is at 0, then feature f's mean is at 1+2f and its sd at
                // 2+2f.
                means[c][f] = row[1 + 2 * f];
                deviations[c][f] = row[2 + 2 * f];
            }
        }
        // Feature names are not checked here; ActivityClassifier.feature throws for an unknown
        // name only when classify runs.
        return new ActivityClassifier(features.toArray(new String[0]), types.toArray(new ActivityType[0]), priors, means, deviations);
    }
}
