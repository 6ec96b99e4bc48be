/*
 * Binds NotificationTitleData items to item_notification rows, showing the title, the main message
 * and an unread marker. Each tap is forwarded to a ClickListener with the row's current adapter
 * position. removeItem and restoreItem change the list at a position and send the matching
 * notification, so one can undo the other. The listener is held in a static field, so every
 * instance shares the last one set, and it must be set before any row is tapped.
 */
package com.torlenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.model.NotificationTitleData;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private Context context;
    private List<NotificationTitleData> cartList;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, price;
        public RelativeLayout viewBackground, viewForeground;
        public ImageView ivRead;
        public TextView description;

        public MyViewHolder(View view) {
            super(view);
            // The holder is the click handler for the whole row view, so a tap anywhere on the row
            // counts.
            view.setOnClickListener(this);
            name = view.findViewById(R.id.name);

            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            ivRead = view.findViewById(R.id.ivRead);
            description = view.findViewById(R.id.description);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns the row's position at tap time, which reflects earlier
            // removeItem and restoreItem calls.
            clickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public NotificationAdapter(Context context, List<NotificationTitleData> cartList) {
        this.context = context;
        this.cartList = cartList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        NotificationTitleData item = cartList.get(position);

        holder.name.setText(item.getMessageTitle());
        holder.description.setText(item.getMessageMainmessage());

        // A read status of "0", in any case, shows the unread marker, and every other value hides
        // it. A null status throws here.
        if (item.getReadStatus().equalsIgnoreCase("0")) {
            holder.ivRead.setVisibility(View.VISIBLE);
        } else {
            holder.ivRead.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    public void removeItem(int position) {
        cartList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    /**
     * Inserts at the given index, so calling it with the item and position from removeItem undoes
     * the removal. For example, removing index 3 and then restoring at 3 puts the item back in its
     * old slot.
     */
    public void restoreItem(NotificationTitleData item, int position) {
        cartList.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * Static, so it is shared across every NotificationAdapter and outlives any single instance.
     * setOnItemClickListener replaces it for all of them.
     */
    private static ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        NotificationAdapter.clickListener = clickListener;
    }
}
