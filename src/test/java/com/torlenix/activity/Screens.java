package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a user's finger and the passing time do to a screen, for the screens' tests. */
final class Screens {

    /** Opens home and taps the given tab; the screen it starts, running. */
    static <T extends Activity> T openFromHome(int tab, Class<T> screen) {
        TabHostActivity home = Robolectric.setupActivity(TabHostActivity.class);
        // Home opens on the dashboard; its tabs lie under it.
        assertEquals(DashboardScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(tab).performClick();
        return next(home, screen);
    }

    /** The screen that from started last, running. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper, where the server's answers arrive, until done holds (5 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** One frame: 16 ms pass and the list is drawn (its touch helper animates and tidies up there). */
    private static void frame(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Presses the list at (x, y) inside the given row, moves by (dx, dy) in 20 steps, one a frame,
     * and lifts right after the last one (a finger held past the list's edge would keep it
     * scrolling); then lets the list settle for 20 frames.
     */
    static void drag(RecyclerView list, View row, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        x += row.getLeft();
        y += row.getTop();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            frame(list);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 20, y + dy * i / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        for (int i = 0; i < 20; i++) {
            frame(list);
        }
    }

    /** Swipes the row at position to the right, from its middle over more than half the list. */
    static void swipe(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        drag(list, row, row.getWidth() * 0.4f, row.getHeight() / 2f, list.getWidth() * 0.55f, 0);
    }
}
