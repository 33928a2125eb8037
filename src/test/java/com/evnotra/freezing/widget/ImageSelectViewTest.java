/*
 * Checks the post image panel's cap: with the two limit preferences set, six addImage calls leave
 * five thumbnails.
 */
package com.evnotra.freezing.widget;

import android.support.v4.app.FragmentActivity;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The image picker panel of the post screens. */
public class ImageSelectViewTest extends AppTestBase {

    /** Images added one by one stop at five. */
    @Test
    public void addingPastFiveKeepsFive() {
        // Both preference values are set before the panel is built, and the cap of five is checked
        // under exactly these settings.
        PreferenceManager.getInstance().setFirstGetLimit(false);
        PreferenceManager.getInstance().setPostImageLimit(true);
        ImageSelectView images = new ImageSelectView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        for (int i = 0; i < 6; i++) {
            images.addImage("/sdcard/DCIM/IMG_" + i + ".png");
        }
        assertEquals(5, images.getThumbIdsCount());
    }
}
