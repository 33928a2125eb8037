/*
 * Tests the ad banner widget on a plain FragmentActivity, moving time only through the main
 * looper. One test fills the banner from an Advertise before attaching it. It checks that each
 * 3000 ms step turns exactly one page, and that reset followed by stopScroll leaves nothing
 * scheduled. The other checks how custom pages from the listener add to the real count, both next
 * to resource images and next to a named ad place.
 */
package com.evnotra.freezing.widget;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.Advertise;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The auto-scrolling ad banner. */
public class AutoScrollADDisplayerTest extends AppTestBase {

    /**
     * Filled before it is attached, as the forum tab does: two images give two dots. Starting again
     * still turns one page per interval, and a stop after reset ends the turning.
     */
    @Test
    public void turnsOnePagePerIntervalAndStops() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoScrollADDisplayer banner = new AutoScrollADDisplayer(host);
        Advertise ad = new Advertise();
        ad.place = "groupList";
        ad.urls = Arrays.asList("https://source.prod.example/ad1.png", "https://source.prod.example/ad2.png");
        banner.setAdvertise(ad);
        attach(host, banner);
        // The two urls give a real count of two.
        assertEquals(2, banner.getRealCount());

        ViewPager pager = banner.getVp();
        banner.startScroll();
        // Read after startScroll, so the step measured below is one made by the scroll task.
        int item = pager.getCurrentItem();
        // 3000 ms covers one interval, so the current item must move by exactly one.
        idleFor(3000);
        assertEquals(item + 1, pager.getCurrentItem());

        banner.reset();
        banner.stopScroll();
        idleFor(10000);
        // A next scheduled time of Duration.ZERO means the main looper has no pending task, so no
        // turn stays queued after 10 seconds of idling.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Custom pages: one after a resource image, and two on their own each shown on a live page. */
    @Test
    public void customPages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoScrollADDisplayer banner = new AutoScrollADDisplayer(host);
        banner.setOnAddCustomViewListener(position -> new TextView(host));
        // One custom page at position 0 plus one resource image gives a real count of 2. This
        // banner is checked without ever being attached.
        banner.addCustomeView(0);
        banner.setImageReses(Collections.singletonList(R.drawable.community_zhanweitu));
        assertEquals(2, banner.getRealCount());

        banner = new AutoScrollADDisplayer(host);
        banner.setOnAddCustomViewListener(position -> new TextView(host));
        banner.addCustomeView(0);
        banner.addCustomeView(1);
        banner.setLuckPregnancyAdvertise("home_topPregnancy");
        attach(host, banner);
        assertEquals(2, banner.getRealCount());
        // 当前页与左右两页
        assertEquals(3, banner.getVp().getChildCount());
    }

    private static void attach(FragmentActivity host, AutoScrollADDisplayer banner) {
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(banner, new ViewGroup.LayoutParams(720, 300));
        idleFor(100);
    }

    /**
     * Time on the main looper moves only through these calls, and each call runs every task that
     * falls due within millis.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
