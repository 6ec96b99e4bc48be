package com.torlenix.interfaces;

/**
 * A list adapter whose rows can be dismissed by a swipe and moved by a drag.
 */
public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
