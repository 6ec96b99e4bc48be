package com.torlenix.escalationModule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlenix.R;

/**
 * One row of the personal escalation list (item_local_escalation); the avatar is the drag handle.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {
    public TextView username;
    public TextView txtNumber;
    public ImageView userAvatar;

    public UserViewHolder(View itemView) {
        super(itemView);
        username = itemView.findViewById(R.id.txtName);
        txtNumber = itemView.findViewById(R.id.txtNumber);
        userAvatar = itemView.findViewById(R.id.imageView);
    }
}
