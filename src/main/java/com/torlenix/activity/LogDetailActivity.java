/*
 * Lists the signals held in the local database, lets the user clear them all, and switches the
 * send queue between stopped and started. onCreate loads the rows through DatabaseHelper, wires
 * the views, and restores the button label from the "STOPQUEUE" preference. The cancel button
 * flips that preference and calls the Session stop-queue listener with false to stop and true to
 * start, but only when a network is available. updateAdapter arrives through OnLogUpdateListener,
 * re-reads the table and rebuilds the list. databaseHelper, allSignals and preferences are not
 * declared here and come from the base activity.
 */
package com.torlenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.adapter.OfflineLogsAdapter;
import com.torlenix.interfaces.OnLogUpdateListener;
import com.torlenix.interfaces.OnSipDialogShowService;

public class LogDetailActivity extends OrbisActivity implements OnSipDialogShowService, OnLogUpdateListener {
    public ImageView ivBack;
    public TextView mtxtClear;
    public TextView mtxtCancel;
    /**
     * Replaced by a new adapter on each reload instead of being updated in place. It keeps its
     * last value when a reload finds no rows.
     */
    public OfflineLogsAdapter offlineLogsAdapter;
    public RecyclerView rvSignals;
    public TextView mtxtNoData;
    private Session mSession;
    private LinearLayout llBottomQueue;
    /**
     * Only read in onCreate to choose the button label. Later clicks go by the button text
     * instead.
     */
    private String startStopValue;


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
        // This Session is replaced below, so the dialog listener registered on it and the log
        // update listener are attached to two different instances.
        mSession = new Session(this);
        mSession.setOnSipDialogShowService(this);
        databaseHelper = new DatabaseHelper(this);
        allSignals = databaseHelper.getAllSignals();

        mtxtClear = (TextView) findViewById(R.id.txtClear);
        mtxtCancel = (TextView) findViewById(R.id.txtCancel);
        llBottomQueue = (LinearLayout) findViewById(R.id.llBottomQueue);
        ivBack = (ImageView) findViewById(R.id.iv_back_setting);
        rvSignals = (RecyclerView) findViewById(R.id.rv_signal);
        mtxtNoData = (TextView) findViewById(R.id.txt_no_data);

        mSession = new Session(this);
        mSession.onLogUpdate(this);

        // Mode 0 is MODE_PRIVATE. The click handler below writes the queue state to this same
        // file.
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvSignals.setLayoutManager(layoutManager);
        // The stored value is "START" or "STOP" from the cancel button; an empty value (never set)
        // is read as "start". A stopped queue shows "Start Queue" on the button.
        startStopValue = preferences.getString("STOPQUEUE", "");
        if (startStopValue.equalsIgnoreCase("")){
            startStopValue = "start";
        }else {
            startStopValue = preferences.getString("STOPQUEUE", "");
        }
        // Stored "STOP" gives "Start Queue". Stored "START" or the "start" default gives "Stop
        // Queue".
        mtxtCancel.setText(startStopValue.equalsIgnoreCase("STOP") ? "Start Queue" : "Stop Queue");


        // With no rows the adapter field stays null, and the null adapter set after this leaves
        // the list empty while the no-data text is shown.
        if (allSignals.size() > 0) {
            offlineLogsAdapter = new OfflineLogsAdapter(this, allSignals);
            llBottomQueue.setVisibility(View.VISIBLE);
        } else {
            rvSignals.setVisibility(View.GONE);
            mtxtNoData.setVisibility(View.VISIBLE);
            llBottomQueue.setVisibility(View.GONE);
        }
        rvSignals.setAdapter(offlineLogsAdapter);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the session to update its online text before leaving. onBackPressed then
                // makes the same call again.
                mSession.getOnUpdateOnlineText();
                onBackPressed();
            }
        });
        mtxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Offline, the label and the stored state both stay as they are, and only a toast
                // is shown.
                if (isNetworkAvailable()){

                    // The visible label is the live state. A click on "Stop Queue" stops the queue
                    // and stores "STOP". Any other label starts it and stores "START".
                    if (mtxtCancel.getText().toString().equalsIgnoreCase("Stop Queue")){
                        mSession.getStopQueueListener(false);
                        mtxtCancel.setText("Start Queue");
                        SharedPreferences.Editor pref = preferences.edit();
                        pref.putString("STOPQUEUE","STOP");
                        // commit writes synchronously, so the next onCreate reads the new state
                        // even if the process ends right after.
                        pref.commit();
                    }else {
                        mSession.getStopQueueListener(true);
                        mtxtCancel.setText("Stop Queue");
                        SharedPreferences.Editor pref = preferences.edit();
                        pref.putString("STOPQUEUE","START");
                        pref.commit();
                    }

                }else {
                    Toast.makeText(LogDetailActivity.this,"No internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mtxtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every stored signal is deleted, and then the table is read again. Whatever that
                // read returns decides which branch below runs.
                databaseHelper.deleteAll();
                allSignals = databaseHelper.getAllSignals();
                if (allSignals.size() > 0) {
                    offlineLogsAdapter = new OfflineLogsAdapter(LogDetailActivity.this, allSignals);
                    llBottomQueue.setVisibility(View.VISIBLE);
                } else {
                    // updateAdapter shows the views hidden here again when signals are queued later.
                    rvSignals.setVisibility(View.GONE);
                    mtxtNoData.setVisibility(View.VISIBLE);
                    llBottomQueue.setVisibility(View.GONE);
                }
                rvSignals.setAdapter(offlineLogsAdapter);
            }
        });
        // Only when signals are queued is the "receiver" status text set, to true when a network
        // is available and false when not.
        if (allSignals.size() > 0) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (isNetworkAvailable()) {
               new OrbisActivity().changeTextStatus(true, "receiver");
            } else {
                new OrbisActivity().changeTextStatus(false, "receiver");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS check runs again each time the screen comes back to the foreground.
        gpsCheck(this);
    }

    @Override
    public void showDialogView() {
        // When the app is in the background, it is brought forward by package name instead of
        // showing the SIP dialog.
        boolean isInBackground = isAppIsInBackground(this);
        if (isInBackground) {
            launchAppByPackage("com.orbisalertNew", this);
        } else {
            showDialogForSip(this);
        }
    }

    @Override
    public void updateAdapter() {
        // Unlike onCreate and the clear handler, this path also makes the list visible again and
        // hides the no-data text. That restores the screen after it was emptied.
        allSignals = databaseHelper.getAllSignals();
        if (allSignals.size() > 0) {
            offlineLogsAdapter = new OfflineLogsAdapter(this, allSignals);
            rvSignals.setVisibility(View.VISIBLE);
            mtxtNoData.setVisibility(View.GONE);
            llBottomQueue.setVisibility(View.VISIBLE);
        } else {
            rvSignals.setVisibility(View.GONE);
            mtxtNoData.setVisibility(View.VISIBLE);
            llBottomQueue.setVisibility(View.GONE);
        }
        rvSignals.setAdapter(offlineLogsAdapter);
    }

    private void cancelSignalsQueue() {
        new OrbisActivity().changeTextStatus(false, "login");
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition, called right after the activity finishes, gives the close the
        // left_to_right and right_to_left animations.
        super.onBackPressed();
        mSession.getOnUpdateOnlineText();
        DashboardScreen.onbackPressForFingerPrint = true;
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        finish();
    }

    public interface onStopLogListener {
        public void stopLogQueue();
    }
}
