package com.torlenix.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the widget's animation. mStart is the time its animation started; setting it to 0
 * starts it again from the first frame (UpdateWidgetService.show_image).
 */
public class GifImageView extends ImageView {

    public static long mStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
