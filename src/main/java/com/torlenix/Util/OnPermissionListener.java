package com.torlenix.Util;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * What EasyPermissions reports after a permission request: all granted, or the granted and the
 * denied ones of a partial result.
 */
public interface OnPermissionListener {

    void onAllPermissionsGranted(@NonNull List<String> grantedPermissions);

    void onPermissionsGranted(@NonNull List<String> grantedPermissions);

    void onPermissionsDenied(@NonNull List<String> deniedPermissions);
}
