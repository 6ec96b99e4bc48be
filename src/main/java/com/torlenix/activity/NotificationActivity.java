/*
 * Shows the notifications for the stored number in a list fetched from the server, and refetches
 * it every time the screen resumes. Tapping a row opens the detail screen, keyed by that row's
 * compose and broadcast ids. A swipe deletes one notification and the clear-all icon deletes all
 * of them. Both delete calls end by refetching, so the shared dataList and its adapter follow the
 * server's state. Every fetch also stores in preferences, under "RedUnred", whether any unread
 * notification is left, and the class answers the Session's SIP dialog callback.
 */
package com.torlenix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.RecyclerItemTouchHelper;
import com.torlenix.Util.Session;
import com.torlenix.adapter.NotificationAdapter;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.model.GetAllNotificationFinalResponse;
import com.torlenix.model.LogoutModel;
import com.torlenix.model.NotificationTitleData;
import com.torlenix.net.WebRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends OrbisActivity implements OnSipDialogShowService {

    public ImageView ivBack, ivClearAll;
    public TextView txtNoData;
    public RecyclerView rvNotification;
    public NotificationAdapter notificationAdapter;
    /**
     * Session told in onCreate to call back showDialogView on this activity.
     */
    private Session mSession;
    /**
     * Backing list handed to the adapter by reference. It is cleared and refilled in place and
     * never replaced, so notifyDataSetChanged shows the new rows.
     */
    private List<NotificationTitleData> dataList;
    /**
     * Hold the last call started of each kind. Each new request overwrites the field.
     */
    Call<GetAllNotificationFinalResponse> notificationsCall;
    Call<LogoutModel> actionCall;


    /**
     * Asks the server to delete every notification for the number stored under "number", or for an
     * empty string if none is stored. On a 2xx reply it refetches, which then shows the empty
     * state; a non-2xx reply only closes the dialog and leaves the list as it was.
     */
    private void clearAllNotification() {
        actionCall = WebRequest.apiInterface.clearAllNotification(preferences.getString("number", ""));
        // The progress dialog opens before enqueue and is closed in both callbacks, so every
        // outcome removes it.
        showProgressDialog(this, "Loading...");
        actionCall.enqueue(new Callback<LogoutModel>() {
            @Override
            public void onResponse(Call<LogoutModel> call, Response<LogoutModel> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    getAllNotificationByTitle();
                }
            }

            @Override
            public void onFailure(Call<LogoutModel> call, Throwable t) {
                dismissProgressDialog();
                // Network failures are only logged; the user sees no message.
                t.printStackTrace();
            }
        });
    }


    /**
     * Deletes one notification by its broadcast id. On a 2xx reply it shows a toast and refetches
     * the whole list, so the rows shown afterwards are the server's, not the locally edited list.
     */
    private void deleteNotification(String id) {
        actionCall = WebRequest.apiInterface.deleteNotification(id);
        showProgressDialog(this, "Loading...");
        actionCall.enqueue(new Callback<LogoutModel>() {
            @Override
            public void onResponse(Call<LogoutModel> call, Response<LogoutModel> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    Toast.makeText(NotificationActivity.this, "Notification Delete successfully.", Toast.LENGTH_SHORT).show();
                    getAllNotificationByTitle();
                }
            }

            @Override
            public void onFailure(Call<LogoutModel> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Attaches a swipe handler to the list. A swipe sends the delete at once, and no undo is
     * offered.
     */
    private void enableSwipeToDeleteAndUndo() {
        RecyclerItemTouchHelper swipeHandler = new RecyclerItemTouchHelper(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                final String nameRemove = dataList.get(viewHolder.getAdapterPosition()).getMessageTitle();
                final NotificationTitleData item = dataList.get(viewHolder.getAdapterPosition());
                final int pos = viewHolder.getAdapterPosition();
                // The id is read before removeItem is called, while the adapter position still
                // points at the swiped row.
                deleteNotification(dataList.get(viewHolder.getAdapterPosition()).getMessageBroadcastId());
                // The row leaves the list at once without waiting for the server. If the delete
                // fails, the row stays hidden until the next fetch.
                notificationAdapter.removeItem(viewHolder.getAdapterPosition());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(rvNotification);
    }


    /**
     * Fetches all notifications for the stored number. A non-empty result swaps them into dataList
     * and shows the list and the clear-all icon. An empty result shows the no-data text, hides
     * clear-all with INVISIBLE so it keeps its layout space, and stores "RedUnred" as "0".
     */
    private void getAllNotificationByTitle() {
        notificationsCall = WebRequest.apiInterface.getAllNotification(preferences.getString("number", ""));
        showProgressDialog(this, "Loading...");
        notificationsCall.enqueue(new Callback<GetAllNotificationFinalResponse>() {
            @Override
            public void onResponse(Call<GetAllNotificationFinalResponse> call, Response<GetAllNotificationFinalResponse> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().getData().size() > 0) {
                        rvNotification.setVisibility(View.VISIBLE);
                        ivClearAll.setVisibility(View.VISIBLE);
                        txtNoData.setVisibility(View.GONE);
                        // Clearing and adding in place keeps the adapter's reference to the same
                        // list.
                        dataList.clear();
                        dataList.addAll(response.body().getData());
                        notificationAdapter.notifyDataSetChanged();

                        // "RedUnred" becomes "1" as soon as an unread notification is found
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // Read statuses ["1","0","1"]: the first pass writes "0", the second
                            // writes "1" and breaks, so the stored value is "1". If all statuses
                            // are "1", the last pass leaves "0".
                            if (response.body().getData().get(i).getReadStatus().equalsIgnoreCase("0")) {
                                // commit() writes synchronously, so the value is saved before the
                                // next loop pass or screen reads it.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("RedUnred", "1");
                                editor.commit();
                                break;
                            } else {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("RedUnred", "0");
                                editor.commit();
                            }
                        }
                    } else {
                        rvNotification.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                        ivClearAll.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("RedUnred", "0");
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAllNotificationFinalResponse> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Raises the static DashboardScreen flag and applies the left-to-right slide pair on the way
     * out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DashboardScreen.onbackPressForFingerPrint = true;
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mSession = new Session(this);
        mSession.setOnSipDialogShowService(this);

        rvNotification = (RecyclerView) findViewById(R.id.rv_notification);
        ivClearAll = (ImageView) findViewById(R.id.ivClearAll);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        // dataList must exist before the adapter is built, and before the first fetch in onResume
        // fills it.
        dataList = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(this, dataList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvNotification.setLayoutManager(layoutManager);
        rvNotification.setItemAnimator(new DefaultItemAnimator());
        rvNotification.setAdapter(notificationAdapter);

        notificationAdapter.setOnItemClickListener(new NotificationAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
                // The key is spelled "compseId", and NotificationDetailActivity reads the same
                // spelling, so both must change together.
                intent.putExtra("compseId", dataList.get(position).getMessageComposeId());
                intent.putExtra("broadcastId", dataList.get(position).getMessageBroadcastId());
                startActivity(intent);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationActivity.this.onBackPressed();
            }
        });

        ivClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllNotification();
            }
        });

        // Swipe support is attached after the adapter is set on the RecyclerView.
        enableSwipeToDeleteAndUndo();
    }

    /**
     * Fetching here, not in onCreate, also refreshes the list when the user comes back from the
     * detail screen or another activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAllNotificationByTitle();
    }

    /**
     * Called through the Session callback. In the background it brings the app forward by package
     * name and commits "SIPDIALOG" as "1" instead of showing the dialog. In the foreground it
     * shows the SIP dialog now.
     */
    @Override
    public void showDialogView() {
        boolean state = isAppIsInBackground(this);
        if (state) {
            launchAppByPackage("com.orbisalertNew", this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SIPDIALOG", "1");
            editor.commit();
        } else {
            showDialogForSip(this);
        }
    }
}
