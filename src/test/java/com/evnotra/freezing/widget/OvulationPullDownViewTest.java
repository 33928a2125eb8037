/*
 * Drives the pull-to-refresh list with synthetic touch gestures on a 40-row list and counts the
 * refresh and load-more callbacks. A tap near the top must not refresh. With the last row
 * selected, dragging up must load more once. After notifyDidMore and setEnding(true), the same
 * drag must not call onMore again.
 */
package com.evnotra.freezing.widget;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evnotra.freezing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh list with its load-more footer. */
public class OvulationPullDownViewTest extends AppTestBase {

    /** A plain tap refreshes nothing; a pull-up at the bottom loads more until the data is marked as ended. */
    @Test
    public void tapAndPullUpAtTheEnd() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OvulationPullDownView pullDown = new OvulationPullDownView(host);
        // calls[0] counts onRefresh and calls[1] counts onMore. An array lets the anonymous
        // listener change them.
        int[] calls = new int[2];
        pullDown.setOnPullDownListener(new OvulationPullDownView.OnPullDownListener() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onMore() {
                calls[1]++;
            }
        });
        ListView list = pullDown.getListView();
        String[] rows = new String[40];
        Arrays.fill(rows, "帖子");
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, rows));
        // The load-more footer is switched on before the view goes on screen.
        pullDown.setShowFooter();
        host.setContentView(pullDown);
        idle();

        touch(list, 200, 200);
        assertEquals(0, calls[0]);

        list.setSelection(list.getCount() - 1);
        idle();
        // Moving from y 600 to y 500 drags the finger up by 100 pixels with the list at its last
        // row.
        touch(list, 600, 500);
        assertEquals(1, calls[1]);
        // notifyDidMore ends the pending load and setEnding(true) marks the data as ended, so the
        // next identical drag must leave calls[1] at 1.
        pullDown.notifyDidMore();
        pullDown.setEnding(true);
        idle();
        touch(list, 600, 500);
        assertEquals(1, calls[1]);
    }

    /** A finger goes down at fromY, moves to toY and lifts. */
    private static void touch(ListView list, int fromY, int toY) {
        // All three events share one down time and are 50 ms apart. A move is sent only when the
        // height changes, so touch(list, 200, 200) is a plain tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        if (toY != fromY) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    /**
     * 100 ms of main looper time lets posted layout and callbacks run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
