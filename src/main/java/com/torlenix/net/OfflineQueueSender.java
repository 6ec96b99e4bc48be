package com.torlenix.net;

import android.content.Context;

import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.interfaces.OnStopQueueListener;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the signals queued offline in the local database, in the order queued, each with its own
 * fields through signals/, while a user is signed in (STATUS "1") and the connection is up. A row
 * is removed once the server has stored it (status "1") and kept otherwise. The application
 * creates it and registers it for the offline log's Stop/Start Queue toggle; a stored STOPQUEUE
 * "STOP" holds it from the start. InternetConnector_Receiver hands it each connection change.
 */
public class OfflineQueueSender implements OnStopQueueListener {

    private final Context context;
    private boolean stopped;
    private boolean sending;

    public OfflineQueueSender(Context context) {
        this.context = context;
        stopped = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE)
                .getString("STOPQUEUE", "").equalsIgnoreCase("STOP");
    }

    /**
     * false holds the sending, true resumes it.
     */
    @Override
    public void stopQueue(boolean status) {
        stopped = !status;
        sendQueue();
    }

    /**
     * Sends the queued rows unless the queue is held or already sending, nobody is signed in, or
     * the connection is down.
     */
    public void sendQueue() {
        if (stopped || sending || !ServiceCall.isNetworkAvailable(context) || !context.getSharedPreferences(
                GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).getString("STATUS", "").equals("1")) {
            return;
        }
        sending = true;
        WebRequest.getSingleton(context);
        send(new DatabaseHelper(context).getAllSignals(), 0);
    }

    /**
     * Sends rows[index] and, once answered, the next one; at the end the offline log and the
     * dashboard's count show what is left.
     */
    private void send(final List<AllSignalModel> rows, final int index) {
        if (stopped || index >= rows.size()) {
            sending = false;
            Session.getOfflineText();
            Session.getLogAdapter();
            return;
        }
        final AllSignalModel row = rows.get(index);
        WebRequest.apiInterface.signal(row.getPostDateTime(), row.getImei(), row.getNumber(), row.getMessageType(),
                row.getCurrentLat(), row.getCurrentLng(), row.getPostDateTime(), row.getPostType(), row.getStatusType(),
                row.getInterval(), row.getSpeed()).enqueue(new Callback<SignalBeans>() {
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getStatus())) {
                    new DatabaseHelper(context).deleteSignals(row.getTime());
                }
                send(rows, index + 1);
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();
                send(rows, rows.size());
            }
        });
    }
}
