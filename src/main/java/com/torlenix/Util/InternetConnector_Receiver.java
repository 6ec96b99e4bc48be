/*
 * Tracks connectivity in two ways. The broadcast handler reads only the Wi-Fi network's state into
 * wifiEnable. It then asks the static isConnectingToInternet whether any usable connection exists.
 * Offline, it marks the status offline and delays the dashboard refresh. Online, it refreshes at
 * once, clears internetCheck, sets the status and sends the offline queue. Handler failures are
 * printed and appended to a log file on external storage.
 */
package com.torlenix.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.torlenix.OrbisRedAlert;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.OrbisActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reacts to connectivity broadcasts by updating the static wifi and internet flags and refreshing
 * the dashboard and status text; online, it hands the change on to the offline queue's sender.
 * OrbisRedAlert registers it at start.
 */
public class InternetConnector_Receiver extends BroadcastReceiver {
    /**
     * Static so other classes can read the last Wi-Fi state without a receiver instance. It starts
     * true until the first broadcast arrives.
     */
    public static boolean wifiEnable = true;
    public static boolean firstTime = true;

   /**
    * Held per receiver instance. Through compareAndSet in the up and down helpers, only a real
    * change of state shows a toast. For example, two downs in a row show one toast and log one
    * "ignoring".
    */
   private AtomicBoolean networkUp = new AtomicBoolean(false);
    int counter = 0;

    /**
     * Only the online branch of onReceive writes this, setting it to false; nothing here sets it
     * back to true.
     */
    public static boolean internetCheck = true;

    @Override
    public void onReceive(Context context, Intent arg1) {
        // The outer catch passes any failure to appendLog, so an error in handling the broadcast
        // does not propagate out of onReceive.
        try {


           ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           // Reads only the Wi-Fi network's state (none on a device without Wi-Fi), so wifiEnable
           // can be false even while mobile data is connected.
           NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           boolean isConnected = wifi != null && wifi.isConnected();
           if (isConnected) {
               wifiEnable = true;
            }else {
               wifiEnable = false;
           }

            // When offline, the status turns Offline and the dashboard refresh waits 2000 ms; the
            // early return skips the online branch.
            if (!isConnectingToInternet()) {

                try {
                    new OrbisActivity().changeTextStatus(false, "receiver");

                    // Update the dashboard offline UI after a short delay
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DashboardScreen().changeOfflineUi();
                        }
                    }, 2000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Reached only after the check above found a connection, so the dashboard refreshes
            // with no delay.
            new DashboardScreen().changeOfflineUi();
            try {
                internetCheck = false;
                // The connection is checked again because it can drop between the first check and
                // this point, in which case the status is set offline.
                if (isConnectingToInternet()) {
                    new OrbisActivity().changeTextStatus(true, "receiver");
                } else {
                    new OrbisActivity().changeTextStatus(false, "receiver");
                }
                // The offline queue's sender sends what was queued while offline.
                OrbisRedAlert.queueSender.sendQueue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            appendLog("InternetConnector_receiver.com  "+ e.toString());

        }

    }

    /**
     * Returns false while the app context is not yet available. On API 23 and up, only the active
     * network counts, and only when it has a cellular or Wi-Fi transport, so an Ethernet-only
     * active network gives false. Below API 23, any connected network of any type gives true.
     */
    public static boolean isConnectingToInternet(){
        Context context = OrbisRedAlert.getAppContext();
        if (context == null)
            return false;

        ConnectivityManager connectivity = (ConnectivityManager) OrbisRedAlert.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivity.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                }
            }else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * With networkUp true, this sets it false and shows a toast. With networkUp already false, it
     * only logs "ignoring".
     */
    private void onConnectivityDown(Context context) {
        Log.d("TAG", "onConnectivityDown");
        if (networkUp.compareAndSet(true, false)) {
            Toast.makeText(context, "onConnectivityDown", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("TAG", "onConnectivityDown - ignoring");
        }
    }

    private void onConnectivityUp(Context context) {
        Log.d("TAG", "onConnectivityUp");
        if (networkUp.compareAndSet(false, true)) {
            Toast.makeText(context, "onConnectivityUp", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("TAG", "onConnectivityUp - ignoring");
        }
    }
    /**
     * Unlike isConnectingToInternet, this counts a connected active network of any transport type.
     */
    public  boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) OrbisRedAlert.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Appends "date => text" to allexception.txt in the OrbisProLog folder on external storage,
     * creating the folder and file on first use. An IOException while writing to an existing file
     * is dropped silently; other failures are printed.
     */
    public void appendLog(String text)
    {
        try{

            Date cDate = Calendar.getInstance().getTime();

            String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OrbisProLog/";
            File logFile = null;
            File createFileDir = new File(exportPath);
            if(!createFileDir.exists()){
                createFileDir.mkdirs();
            }
            logFile = new File(exportPath + "allexception.txt");
            if(logFile.exists()) {
                try {

                    FileWriter logWriter = new FileWriter(logFile, true);
                    logWriter.write(cDate.toString() + " => " + text);
                    logWriter.append("\n\r");
                    logWriter.close();
                }
                catch (IOException e)
                {

                }

            }else{
                // A new file is created and emptied first. It is then written without append mode,
                // which gives the same result here because the file is empty.
                logFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(logFile);
                fOut.flush();
                fOut.close();

                FileWriter logWriter = new FileWriter(logFile);
                logWriter.append(cDate.toString() + " => " + text);
                logWriter.append("\n\r");
                logWriter.flush();
                logWriter.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
