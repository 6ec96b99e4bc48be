/*
 * Shows the user's personal escalation contacts, which can be reordered and deleted, above a
 * shared global contact list, both loaded through Retrofit calls on the WebRequest singleton.
 * onCreate wires the back and add controls, then starts getLocalContactApi, which caches the
 * loaded list as JSON under "MyObject" in shared preferences, builds the local adapter and then
 * requests the global list. When a drag ends, the cached identifier order is compared with the new
 * order, and a priority update is sent only if they differ. Deletes redraw the list from the
 * cached JSON. A stored "escalation_status" of "0" hides the add button and leaves out drag and
 * swipe handling.
 */
package com.torlenix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.adapter.GlobalUserRecyclerViewAdapter;
import com.torlenix.adapter.LocalUserRecyclerViewAdapter;
import com.torlenix.escalationModule.SwipeAndDragHelper;
import com.torlenix.interfaces.OnBackPressDataChange;
import com.torlenix.model.UserEscalationModel.UserData;
import com.torlenix.model.UserEscalationModel.UserEscalationFinalResponse;
import com.torlenix.model.escalation.AddUserEscalationResponse;
import com.torlenix.model.escalation.Datum;
import com.torlenix.model.escalation.UserEscalation;
import com.torlenix.net.WebRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Session back-press listener and as the local adapter's listener for item clicks,
 * deletes and finished drags, so adapter events come back into the methods below.
 */
public class EscalationActivity extends OrbisActivity implements OnBackPressDataChange, LocalUserRecyclerViewAdapter.OnItemClickListener {
    RecyclerView localContactsView, globalContactsView;
    GlobalUserRecyclerViewAdapter globalAdapter;
    private TextView txtNodata, txtAddNewContact;
    private UserEscalation userEscalationModel;
    private UserEscalationFinalResponse userEscalationFinalResponse;
    private LinearLayout rlPreApiload;
    ItemTouchHelper touchHelper;
    /**
     * Holds the "L_INDEX" preference, read again before each request that needs it, so it follows
     * the latest stored value.
     */
    private String indexstatus = "";
    private ImageView ivBack, ivBackProgress;
    WebRequest webRequest;
    /**
     * Set true just before a delete request so that getLocalContactApi skips showing the pre-load
     * layout; only a successful local load sets it back to false.
     */
    private boolean byDelete = false;
    private List<UserData> newList = new ArrayList<>();
    Call<UserEscalationFinalResponse> localContactCall;
    Call<UserEscalation> globalContactCall;
    /**
     * Static, so it is shared by every instance of this screen; onDragCompleteListener replaces it
     * twice per drag from the cached "MyObject" JSON.
     */
    public static List<UserData> oldList = new ArrayList<>();
    Call<AddUserEscalationResponse> deleteCall, priorityCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escalation);
        databaseHelper = new DatabaseHelper(this);
        // Registers this screen with Session so that backPressClick can close it from outside.
        new Session(this);
        Session.setOnBackPressDataChange(this);
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        localContactsView = (RecyclerView) findViewById(R.id.recyclerViewLocalContacts);
        globalContactsView = (RecyclerView) findViewById(R.id.recyclerViewGlobalContacts);
        rlPreApiload = (LinearLayout) findViewById(R.id.rlPreApiload);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBackProgress = findViewById(R.id.ivBackProgress);
        txtNodata = findViewById(R.id.txtNodata);
        txtAddNewContact = findViewById(R.id.txtAddNewContact);

        ivBackProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DashboardScreen flag is set before finishing, and the same is done for the
                // other back icon and the system back button, so every exit path raises it.
                DashboardScreen.onbackPressForFingerPrint = true;
                finish();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DashboardScreen.onbackPressForFingerPrint = true;
                finish();
            }
        });

        txtAddNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EscalationActivity.this, AddEscalationActivity.class));
            }
        });

        // Only the exact value "0", in any letter case, hides the add button; a missing key reads
        // as "" and shows it.
        if(preferences.getString("escalation_status", "").equalsIgnoreCase("0")){
            txtAddNewContact.setVisibility(View.GONE);
        }else {
            txtAddNewContact.setVisibility(View.VISIBLE);
        }

        // Starts the load chain; the global list is requested only from inside this call's
        // callbacks.
        getLocalContactApi();
    }

    /**
     * The server receives one "name,index,identifier" string per row in display order, plus the
     * stored "GroupId", which a successful local load sets to "1".
     */
    private void apiChangePriorityApi(List<String> positionNameList) {
        webRequest=WebRequest.getSingleton(this);
        preferences= getSharedPreferences(GlobalConstants.PREF_NAME,MODE_PRIVATE);
        priorityCall=webRequest.apiInterface.updateEscalationPositionDetail(positionNameList, new Session(this).getPrefrences("GroupId", "").toString());
        showProgressDialog(this,("Updating Priority..."));
        priorityCall.enqueue(new Callback<AddUserEscalationResponse>() {
            @Override
            public void onResponse(Call<AddUserEscalationResponse> call, Response<AddUserEscalationResponse> response) {
                // Also hides the pre-load layout, so a priority update finishing during a load
                // removes it early.
                rlPreApiload.setVisibility(View.GONE);
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    AddUserEscalationResponse priorityResponse = response.body();
                    showBlackBackgroundToast(priorityResponse.getMsg());
                } else {
                    dismissProgressDialog();
                }
            }
            @Override
            public void onFailure(Call<AddUserEscalationResponse> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * A new adapter is built on every call, so any earlier list state is discarded. With status
     * "0" no ItemTouchHelper is attached to the view, so rows cannot be dragged or swiped.
     * Otherwise a SwipeAndDragHelper wraps the adapter with this screen as its callback target.
     */
    private void setRecyclerViewLocalEscalation(List<UserData> userEscalationModelList) {
        LocalUserRecyclerViewAdapter localContactAdapter = null;
        if(preferences.getString("escalation_status", "").equalsIgnoreCase("0")){
            localContactsView.setLayoutManager(new LinearLayoutManager(EscalationActivity.this));
            localContactAdapter = new LocalUserRecyclerViewAdapter();
            localContactAdapter.setTouchHelper(touchHelper);
            localContactsView.setAdapter(localContactAdapter);
        }else {
            localContactsView.setLayoutManager(new LinearLayoutManager(EscalationActivity.this));
            localContactAdapter = new LocalUserRecyclerViewAdapter();
            SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(localContactAdapter, EscalationActivity.this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeAndDragHelper);
            localContactAdapter.setTouchHelper(itemTouchHelper);
            localContactsView.setAdapter(localContactAdapter);
            // The helper is attached only after the adapter is set, so drag events target the
            // adapter now showing.
            itemTouchHelper.attachToRecyclerView(localContactsView);
        }
        // The list is handed over last, with this screen as the click and delete listener.
        localContactAdapter.setUserList(userEscalationModelList, this, EscalationActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void backPressClick() {
        finish();
    }

    /**
     * Fetches the global list for the stored "L_INDEX". The adapter is replaced only when the
     * response holds at least one entry, so an empty result leaves any earlier global list on
     * screen.
     */
    public void getGlobalContactApi() {
        webRequest=WebRequest.getSingleton(this);
        preferences= getSharedPreferences(GlobalConstants.PREF_NAME,MODE_PRIVATE);
        indexstatus = preferences.getString("L_INDEX", "");
        globalContactCall = webRequest.apiInterface.getGlobalEscalationEscalation(indexstatus);
        globalContactCall.enqueue(new Callback<UserEscalation>() {
            @Override
            public void onResponse(Call<UserEscalation> call, Response<UserEscalation> response) {
                rlPreApiload.setVisibility(View.GONE);
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    userEscalationModel = response.body();
                    int code = userEscalationModel.getError();
                    if (userEscalationModel.getData().size() > 0) {
                        List<Datum> userEscalationModels = userEscalationModel.getData();
                        globalAdapter = new GlobalUserRecyclerViewAdapter(userEscalationModels);
                        globalContactsView.setAdapter(globalAdapter);
                    }
                } else {
                    dismissProgressDialog();
                }
            }
            @Override
            public void onFailure(Call<UserEscalation> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the personal escalation list, then the global list. A failed local load takes the
     * pre-load layout away, says so and still requests the global list.
     */
    public void getLocalContactApi() {
        // A load that follows a delete keeps the existing list visible instead of covering it with
        // the loader.
        if (!byDelete)
            rlPreApiload.setVisibility(View.VISIBLE);

        webRequest=WebRequest.getSingleton(this);
        preferences= getSharedPreferences(GlobalConstants.PREF_NAME,MODE_PRIVATE);
        indexstatus = preferences.getString("L_INDEX", "");
        localContactCall = webRequest.apiInterface.getUserEscaltion(indexstatus);
        localContactCall.enqueue(new Callback<UserEscalationFinalResponse>() {
            @Override
            public void onResponse(Call<UserEscalationFinalResponse> call, Response<UserEscalationFinalResponse> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    byDelete = false;
                    rlPreApiload.setVisibility(View.GONE);
                    userEscalationFinalResponse = response.body();
                    // Stores "GroupId" as "1"; apiChangePriorityApi sends this value with each
                    // reorder.
                    new Session(EscalationActivity.this).setPrefrences("GroupId", "1");
                    if (userEscalationFinalResponse.getData().size() > 0) {
                        localContactsView.setVisibility(View.VISIBLE);
                        txtNodata.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        // The list is cached as JSON so that onDragCompleteListener and
                        // onItemDelete can read it later without a new request; commit writes it
                        // synchronously before the adapter is built.
                        String json = gson.toJson(userEscalationFinalResponse.getData());
                        SharedPreferences settings = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MyObject", json);
                        editor.commit();
                        setRecyclerViewLocalEscalation(userEscalationFinalResponse.getData());
                    } else {
                        localContactsView.setVisibility(View.GONE);
                        txtNodata.setVisibility(View.VISIBLE);
                    }
                    // Runs after both the empty and non-empty cases, so the global list is loaded
                    // whatever the personal list holds.
                    getGlobalContactApi();
                } else {
                    // A non-2xx reply goes through the failure path with an exception naming the
                    // status, for example "HTTP 500", so both kinds of failure are handled the
                    // same way.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
            @Override
            public void onFailure(Call<UserEscalationFinalResponse> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                rlPreApiload.setVisibility(View.GONE);
                showBlackBackgroundToast("Contacts could not be loaded");
                getGlobalContactApi();
            }
        });
    }

    @Override
    public void onDragCompleteListener(List<UserData> list) {
        Gson gson = new Gson();
        String json = preferences.getString("MyObject", "");
        Type type = new TypeToken<List<UserData>>() {
        }.getType();
        oldList = gson.fromJson(json, type);
        List<String> ids = new ArrayList<>();
        List<String> newIds = new ArrayList<>();
        for (int i = 0; i < oldList.size(); i++) {
            ids.add(oldList.get(i).getCustomerContactIdentifier());
        }
        for (int i = 0; i < list.size(); i++) {
            newIds.add(list.get(i).getCustomerContactIdentifier());
        }

        boolean isEqual = ids.equals(newIds);

        // The new order is cached before any server reply, so the next drag is compared with this
        // order even if the update request fails.
        Gson gson1 = new Gson();
        String json1 = gson1.toJson(list);
        SharedPreferences pref = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MyObject", json1);
        editor.commit();
        json1 = pref.getString("MyObject", "");
        Type type1 = new TypeToken<List<UserData>>() {
        }.getType();
        oldList = gson1.fromJson(json1, type1);

        // Each entry joins name, stored index and identifier with commas; a row named "A" with
        // identifier "x" and index "7" becomes "A,7,x".
        List<String> position = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            position.add(list.get(j).getName() + "," +
                    pref.getString("L_INDEX", "") + "," +
                    list.get(j).getCustomerContactIdentifier());
        }
        if (!isEqual) {
            apiChangePriorityApi(position);
        }
    }

    @Override
    public void onBackPressed() {
        DashboardScreen.onbackPressForFingerPrint = true;
        super.onBackPressed();
    }

    /**
     * Extras are keyed by these exact strings, so renaming one changes what the receiving screen
     * is handed.
     */
    @Override
    public void onItemClick(UserData item) {
        Intent intent = new Intent(EscalationActivity.this, EditEscalationActivity.class);
        intent.putExtra("Name", item.getName());
        intent.putExtra("number", item.getMobileNumber());
        intent.putExtra("Identifier", item.getCustomerContactIdentifier());
        intent.putExtra("email", item.getEmailAddress());
        intent.putExtra("homeNumber", item.getPhoneNumber());
        intent.putExtra("officeNo", item.getWorkNumber());
        startActivity(intent);
    }

    @Override
    public void onItemDelete(int type, String identifier, String pending) {
        if (pending.equalsIgnoreCase("")) {
            // Flags the delete so that a later getLocalContactApi call does not show the pre-load
            // layout.
            byDelete = true;
            webRequest=WebRequest.getSingleton(this);
            preferences= getSharedPreferences(GlobalConstants.PREF_NAME,MODE_PRIVATE);
            indexstatus = preferences.getString("L_INDEX", "");
            deleteCall    = webRequest.apiInterface.deleteEscalationContact(indexstatus, identifier);
            showProgressDialog(this,"Deleting...");
            deleteCall.enqueue(new Callback<AddUserEscalationResponse>() {
                @Override
                public void onResponse(Call<AddUserEscalationResponse> call, Response<AddUserEscalationResponse> response) {
                    rlPreApiload.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        AddUserEscalationResponse addUserEscalationResponse = response.body();
                        Gson gson = new Gson();
                        // After a successful delete the list is rebuilt from the cached "MyObject"
                        // JSON, not from a new server response, so it shows whatever that cache
                        // holds. An empty cached array shows the no-data text instead.
                        String json = preferences.getString("MyObject", "");
                        Type type = new TypeToken<List<UserData>>() {
                        }.getType();
                        List<UserData> newlist = gson.fromJson(json, type);
                        if(newlist.size()==0){
                            localContactsView.setVisibility(View.GONE);
                            txtNodata.setVisibility(View.VISIBLE);

                        } else {
                            setRecyclerViewLocalEscalation(newlist);
                        }
                    } else {
                        // On an unsuccessful reply only the dialog is dismissed; the list on
                        // screen is left as the adapter had it.
                        dismissProgressDialog();
                    }
                }
                @Override
                public void onFailure(Call<AddUserEscalationResponse> call, Throwable t) {
                    dismissProgressDialog();
                    t.printStackTrace();
                }
            });
        } else {
            setRecyclerViewLocalEscalation(userEscalationFinalResponse.getData());
        }
    }
    
}
