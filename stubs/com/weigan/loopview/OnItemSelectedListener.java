/*
 * Stand-in for com.weigan.loopview.OnItemSelectedListener (the wheel-view library is not served
 * by the registries): told the index of the item a LoopView settles on.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
