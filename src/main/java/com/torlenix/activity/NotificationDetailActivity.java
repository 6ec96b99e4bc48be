/*
 * Shows one notification's title and main message. They are loaded from the server by the compose
 * and broadcast ids in the launching intent's extras. The request starts in onCreate once the text
 * views are bound, and the reply fills them in.
 */
package com.torlenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.Session;
import com.torlenix.model.NotificationDetailFinalResponse;
import com.torlenix.net.WebRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetailActivity extends OrbisActivity {

    private TextView txtTitle, txtDescription;
    private ImageView ivBack, ivGoBack;
    private Session mSession;
    Call<NotificationDetailFinalResponse> messageBodyCall;

    /**
     * Both ids go to the server unchanged. On a 2xx reply the body's data gives the title and main
     * message; on a failure the dialog only closes and the error is logged.
     */
    private void getMessageBodyById(String compseId, String broadcastId) {
        showProgressDialog(this, "Loading...");
        messageBodyCall = WebRequest.apiInterface.getMessageBody(compseId, broadcastId);
        messageBodyCall.enqueue(new Callback<NotificationDetailFinalResponse>() {
            @Override
            public void onResponse(Call<NotificationDetailFinalResponse> call, Response<NotificationDetailFinalResponse> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    txtTitle.setText(response.body().getData().getMessageTitle());
                    txtDescription.setText(response.body().getData().getMessageMainmessage());
                }
            }

            @Override
            public void onFailure(Call<NotificationDetailFinalResponse> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtDescription = (TextView) findViewById(R.id.txt_msg_detail);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivGoBack = (ImageView) findViewById(R.id.ivGoBack);

        mSession = new Session(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        // The activity expects to be started with both "compseId" and "broadcastId" extras set, as
        // NotificationActivity does.
        getMessageBodyById(getIntent().getExtras().getString("compseId"), getIntent().getExtras().getString("broadcastId"));


        // Both back icons leave the screen, but only ivGoBack also raises the DashboardScreen
        // flag.
        ivGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DashboardScreen.onbackPressForFingerPrint = true;
                NotificationDetailActivity.this.onBackPressed();
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A detail still loading is cancelled with the screen, and its dialog closed.
        messageBodyCall.cancel();
        dismissProgressDialog();
        super.onDestroy();
    }
}
