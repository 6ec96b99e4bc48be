/*
 * Checks under Robolectric that the app's resource ids resolve: the notification row layout
 * inflates against a throwaway FrameLayout parent without being attached to it, and has a TextView
 * under name and a view_foreground view.
 */
package com.torlenix;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void inflatesAnAppLayout() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.item_notification, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        assertTrue(row.findViewById(R.id.name) instanceof TextView);
        assertTrue(row.findViewById(R.id.view_foreground) != null);
    }
}
