/*
 * Shows UserData entries in rows that can be dragged to reorder and swiped to delete.
 * SwipeAndDragHelper calls back through ActionCompletionContract: onViewMoved runs on each drag
 * step, onDragComplete runs once the drag ends, and onViewSwiped runs on a swipe. Each event
 * reaches the OnItemClickListener, which also receives row taps. setUserList must run first, since
 * it supplies the list, the Context used by the dialog and the listener. setTouchHelper must run
 * before any drag handle is touched. A confirmed delete removes the row and saves the remaining
 * list as JSON in shared preferences.
 */
package com.torlenix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.escalationModule.SwipeAndDragHelper;
import com.torlenix.escalationModule.UserViewHolder;
import com.torlenix.model.UserEscalationModel.UserData;

import java.util.List;

public class LocalUserRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SwipeAndDragHelper.ActionCompletionContract {
    private List<UserData> usersList;
    private Context context ;
    private SharedPreferences preferences ;
    private Dialog dialogDeleteContact;

    private ItemTouchHelper touchHelper;
    /**
     * Assigned only in setUserList. Until then it is null, so a tap, a finished drag or a dialog
     * button would throw.
     */
    LocalUserRecyclerViewAdapter.OnItemClickListener itemClickListener;

    public interface OnItemClickListener {

        void onDragCompleteListener(List<UserData> userData);
        void onItemClick(UserData item );

        void onItemDelete(int itemAdapterPosition, String customerContactIdentifier,String status);


    }


    /**
     * Creates an empty adapter that shows zero rows until setUserList supplies the data.
     */
    public LocalUserRecyclerViewAdapter( ) {

    }
    @Override
    public void onDragComplete() {
        // Hands over the adapter's own list object, which the onViewMoved calls have already put
        // in the final order.
        itemClickListener.onDragCompleteListener(usersList);


    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // The entry is copied with the UserData copy constructor, the original is removed and the
        // copy is inserted. For example, moving from 0 to 2 in [A,B,C] removes A to give [B,C],
        // then inserts at 2 to give [B,C,A].
        UserData targetUser = usersList.get(oldPosition);
        UserData userData = new UserData(targetUser);

        usersList.remove(oldPosition);
        usersList.add(newPosition, userData);
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        // A swipe does not remove the row at once. It opens a confirmation dialog, and only its
        // Yes button changes the list.
        deleteUserEscalationItem(position) ;
    }



    @Override
    public int getItemCount() {
        // A list that is still null counts as zero rows, so the RecyclerView can lay out before
        // setUserList is called.
        return usersList == null ? 0 : usersList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final UserViewHolder holder = (UserViewHolder) viewHolder;

        holder.username.setText(usersList.get(position).getName());

        // Picks the number to show: mobile if it is non-empty, otherwise phone if it is non-empty,
        // otherwise the work number even when that is empty. The mobile and phone values must be
        // non-null or isEmpty throws.
        if (!usersList.get(position).getMobileNumber().isEmpty()) {
            holder.txtNumber.setText(usersList.get(position).getMobileNumber());
        } else  if (!usersList.get(position).getPhoneNumber().isEmpty()) {
            holder.txtNumber.setText(usersList.get(position).getPhoneNumber());
        }else {
            holder.txtNumber.setText(usersList.get(position).getWorkNumber());
        }
        // Re-read on every bind, so a status change shows up on the next rebind. A missing key
        // gives "", which leaves the avatar visible. Only "0", in any case, hides it.
        preferences = OrbisRedAlert.getAppContext().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        String status =  preferences.getString("escalation_status", "");
        if(status.equalsIgnoreCase("0"))
        {
            holder.userAvatar.setVisibility(View.GONE);

        }else{
            holder.userAvatar.setVisibility(View.VISIBLE);

        }

        // The avatar acts as the drag handle. A finger-down starts the drag through touchHelper,
        // which must already be set. Returning false lets the view still handle the event.
        holder.userAvatar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(viewHolder);
                }
                return false;
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the position at tap time instead of the position at bind time, because
                // drags can shift rows without rebinding them.
                itemClickListener.onItemClick(usersList.get(viewHolder.getAdapterPosition()));

            }
        });

    }
    public void setTouchHelper (ItemTouchHelper touchHelper) {
    this.touchHelper = touchHelper;
}


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_escalation, parent, false);
        return new UserViewHolder(rootView);
    }

    /**
     * Stores the list by reference and redraws every row. The listener is assigned after
     * notifyDataSetChanged, but rows bind on a later layout pass, so they use the new listener.
     */
    public void setUserList(List<UserData> escList, Context context,LocalUserRecyclerViewAdapter.OnItemClickListener itemClickListener) {

        this.usersList = escList;
        this.context = context ;

        notifyDataSetChanged();


        this.itemClickListener = itemClickListener;


    }
    private void deleteUserEscalationItem(int position) {

        // A new dialog is built for each swipe using the stored context, which must be able to
        // host a window.
        dialogDeleteContact = new Dialog(context);
        if (dialogDeleteContact != null) {
            // A transparent window background lets the rounded or custom background of
            // dialog_delete_contact show through.
            dialogDeleteContact.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogDeleteContact.setContentView(R.layout.dialog_delete_contact);
            // Touching outside does not close the dialog, so it ends only through Yes or Cancel.
            dialogDeleteContact.setCanceledOnTouchOutside(false);
            TextView txtYes = dialogDeleteContact.findViewById(R.id.txtYes);
            TextView txtCancel = dialogDeleteContact.findViewById(R.id.txtCancel);

            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDeleteContact.dismiss();
                    // The listener is called before removal so the identifier is read from the
                    // entry still at this position. An empty status marks a confirmed delete.
                    itemClickListener.onItemDelete(position, usersList.get(position).getCustomerContactIdentifier(),"");
                    usersList.remove(position);
                    notifyItemRemoved(position);
                    Gson gson = new Gson();
                    String json = gson.toJson(usersList);
                    // The whole remaining list is saved under "MyObject". commit writes
                    // synchronously before the click handler returns.
                    SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit();
                    editor.putString("MyObject", json);
                    editor.commit();

                }
            });

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDeleteContact.dismiss();
                    // Reports status "cancel" with the same position and identifier, and leaves
                    // the list unchanged.
                    itemClickListener.onItemDelete(position, usersList.get(position).getCustomerContactIdentifier(),"cancel");


                }
            });

            dialogDeleteContact.show();
        }


    }
}
