/*
 * Lists AllSignalModel entries as rows, each showing its date and time, its message type and the
 * status text "Pending". As an ItemTouchHelperAdapter, it lets a touch helper reorder rows through
 * onItemMove and remove them through onItemDismiss. Both methods edit the list passed to the
 * constructor directly, so the caller sees the changes. Preferences are loaded from the
 * application context once, at construction.
 */
package com.torlenix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.activity.EscalationScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.interfaces.ItemTouchHelperAdapter;
import com.torlenix.model.AllSignalModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OfflineLogsAdapter extends RecyclerView.Adapter<OfflineLogsAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private final List<String> mItems = new ArrayList<>();
    private final List<String> mItems_number = new ArrayList<>();
    public static CardView item_layout;

    public static int newPosition;
    boolean flagged = false;
    SharedPreferences preferences;


    Context context;
    EscalationScreen escalationScreen;
    public List<AllSignalModel> allsingalList;




    public OfflineLogsAdapter(Context context, List<AllSignalModel> singalList) {
        preferences = OrbisRedAlert.getAppContext().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        this.context = context;
        escalationScreen = escalationScreen;
        // Kept by reference, not copied. getItemCount reads its size, so the list must not be
        // null.
        allsingalList = singalList;

    }

    /**
     * Takes a value in seconds and multiplies it by 1000 to get milliseconds, then formats it as
     * day-month-year in the default time zone. For example, 86400 becomes 86400000 ms, which
     * formats as 02-01-1970 when the zone is UTC.
     */
    private  String getDate(long milliSeconds)
    {
        // Create a calendar object that will convert the epoch-seconds value to a date.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds*1000L);

        return DateFormat.format("dd-MM-yyyy",calendar).toString();
    }


    @Override
    public int getItemCount() {
        return allsingalList.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {


        AllSignalModel signalItem = allsingalList.get(position);
        // Date and time are joined as "date (time)". A null part appears as the text "null".
        holder.txt_date.setText(signalItem.getDate() + " (" + signalItem.getTime() + ")");
        holder.txt_signal.setText(signalItem.getMessageType());
        // The status text is fixed, whatever the item holds.
        holder.txt_status.setText("Pending");

    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {


        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_logs, parent, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onItemDismiss(final int position) {
        // Removes the item before notifying, so the RecyclerView's count matches the list when it
        // animates the removal.
        allsingalList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two entries. For adjacent positions this matches a move, so swap(0,1) on
        // [A,B,C] gives [B,A,C]. The method returns true for every move.
        Collections.swap(allsingalList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_date, txt_signal, txt_status, txt_time;

        public ItemViewHolder(View itemView) {
            super(itemView);

            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_signal = (TextView) itemView.findViewById(R.id.txt_signal);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);


        }
    }
}
