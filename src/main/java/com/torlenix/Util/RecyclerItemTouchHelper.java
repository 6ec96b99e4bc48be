/*
 * Rows can be swiped sideways but never dragged: the constructor gives no drag directions and
 * onMove refuses every move. Each drawing hook hands the default UI helper the foreground view
 * instead of the whole row, so only that view moves and the background stays in place beneath it.
 */
package com.torlenix.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.torlenix.R;

/**
 * Swipe (left or right) on a row whose layout holds view_foreground over view_background: the
 * foreground follows the finger and uncovers the background. The caller handles onSwiped.
 */
public abstract class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    public RecyclerItemTouchHelper(Context context) {
        // No drag directions; swipes to the left and to the right are both accepted.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    private static View foreground(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView.findViewById(R.id.view_foreground);
        // A row without view_foreground is moved whole, so nothing is uncovered behind it.
        return view != null ? view : viewHolder.itemView;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null when the swipe goes idle; clearView resets the view then.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(foreground(viewHolder));
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, foreground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, foreground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Puts the foreground back at its resting position once a swipe is finished or cancelled.
        getDefaultUIUtil().clearView(foreground(viewHolder));
    }
}
