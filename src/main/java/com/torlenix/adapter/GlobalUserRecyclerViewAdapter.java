/*
 * Shows a list of Datum items in a RecyclerView. Each row is inflated from item_global_escalation,
 * and binding writes only the item's name into the title view. The list given to the constructor
 * is kept as is, without a copy.
 */
package com.torlenix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.model.escalation.Datum;

import java.util.List;

public class GlobalUserRecyclerViewAdapter extends RecyclerView.Adapter<GlobalUserRecyclerViewAdapter.MyViewHolder> {

    /**
     * Held by reference. Later edits made by the caller appear only after a notify call on the
     * adapter. getItemCount calls size() on it directly, so a null list throws when the
     * RecyclerView lays out.
     */
    private List<Datum> data;

    public GlobalUserRecyclerViewAdapter(List<Datum> data) {
        this.data = data;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView mTitle;
        private TextView mTxtNumber;
        ImageView avatarImage;


        public MyViewHolder(View view) {
            super(view);
            rootView=view;
            mTitle = view.findViewById(R.id.txtName);
            mTxtNumber=view.findViewById(R.id.txtNumber);
            avatarImage=view.findViewById(R.id.imageView);
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(GlobalUserRecyclerViewAdapter.MyViewHolder holder, final int position) {
        final Datum movie = data.get(position);
        holder.mTitle.setText(movie.getName());

    }

    @Override
    public GlobalUserRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the layout params from the row's XML are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_global_escalation, parent, false);

        return new GlobalUserRecyclerViewAdapter.MyViewHolder(itemView);
    }
}
