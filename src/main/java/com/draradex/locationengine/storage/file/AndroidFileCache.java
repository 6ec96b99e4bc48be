package com.draradex.locationengine.storage.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * The map-data cache on a device: zips are kept in the app's private "geom" folder and fetched
 * from the URL in the manifest meta-data com.draradex.android.sdk.GEOM_URL, only while a network
 * is connected.
 */
public final class AndroidFileCache extends HttpFileCache {
    final ConnectivityManager connectivity;

    public AndroidFileCache(final Context context) throws PackageManager.NameNotFoundException {
        super(context.getDir("geom", Context.MODE_PRIVATE).getAbsolutePath(), baseUrl(context));
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static String baseUrl(final Context context) throws PackageManager.NameNotFoundException {
        final Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return metaData != null ? metaData.getString("com.draradex.android.sdk.GEOM_URL") : null;
    }

    @Override
    public boolean isOnline() {
        final NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
