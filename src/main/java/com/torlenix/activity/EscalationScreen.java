/*
 * Opens the escalation list screen. onCreate inflates the layout and binds the RecyclerView. It
 * reads the "dashescalation" extra into the static dash_Escalation and the "L_INDEX" preference
 * into indexstatus. If the extras bundle is missing, the exception is thrown before the preference
 * is read, is printed, and leaves indexstatus empty.
 */
package com.torlenix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.torlenix.R;
import com.torlenix.Util.Utility;
import com.torlenix.model.EscalationDetail;
import com.torlenix.model.EscalationDetailDataBeans;
import com.torlenix.model.escalation.Datum;
import com.torlenix.model.escalation.UserEscalation;

import java.util.ArrayList;
import java.util.List;

public class EscalationScreen extends OrbisActivity {

    RecyclerView recyclerView;

    /**
     * Static, so each new instance overwrites the value that every reader of the class sees.
     */
    public static String dash_Escalation;
    public List<EscalationDetailDataBeans> compareList = new ArrayList<>();

    public String subject = "";
    String statusOne = "", statusTwo = "", statusThree = "", statusFour = "", statusFive = "", statusSix = "";
    private String indexstatus = "";
    private SharedPreferences preferences;

    private ItemTouchHelper mItemTouchHelper;


    private EscalationDetail esclationResponse;
    private UserEscalation userEscalationModel;
    private List<Datum> addEscalationDetailList = new ArrayList<Datum>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esclation_screen);
        Utility.status_bar_color_change(this);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        try {
            Intent intent = getIntent();
            dash_Escalation = getIntent().getExtras().getString("dashescalation");
            preferences = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
            indexstatus = preferences.getString("L_INDEX", "");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
