/*
 * Runtime-permission helper bound to one activity and one listener through its Builder. request
 * asks the system only for the permissions not yet granted, using request code 10002. The activity
 * must forward the arrays from its own onRequestPermissionsResult here. This method sorts them
 * into granted and denied lists and reports both to the listener.
 */
package com.torlenix.Util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    private final OnPermissionListener onPermissionListener;
    private final Activity activity;

    private EasyPermissions(Builder builder) {
        activity = builder.activity;
        onPermissionListener = builder.listener;
    }

    /**
     * Returns true only if every named permission is granted; called with no arguments it returns
     * true.
     */
    public boolean hasPermission(String...permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        // Collect granted and denied permissions
        for (int i = 0; i < grantResults.length; i++) {
            // Only PERMISSION_DENIED counts as denied; any other result code goes to the granted
            // list.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied.add(permissions[i]);
            } else {
                granted.add(permissions[i]);
            }
        }

        // Notify listeners based on results; an interrupted request brings no results and grants
        // nothing
        if (permissions.length > 0 && granted.size() == permissions.length) {
            onPermissionListener.onAllPermissionsGranted(Arrays.asList(permissions));
        } else {
            // On a partial result both callbacks run, granted first, and either list may be empty.
            onPermissionListener.onPermissionsGranted(granted);
            onPermissionListener.onPermissionsDenied(denied);
        }
    }

    public void request(String...permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }

        // When every permission is already granted no request is made, so no result arrives and
        // the listener is not called; callers check hasPermission for that case.
        if (list.size() > 0) {
            // The request code is not checked when results come back, so the activity decides
            // which results to forward.
            ActivityCompat.requestPermissions(activity, list.toArray(new String[]{}), 10002);
        }
    }

    public static class Builder {

        private OnPermissionListener listener;
        private Activity activity;

        public Builder listener(@NonNull OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder with(@NonNull Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Nothing is validated here; a builder built without with() or listener() leaves that
         * field null.
         */
        public EasyPermissions build() {
            return new EasyPermissions(this);
        }
    }
}
