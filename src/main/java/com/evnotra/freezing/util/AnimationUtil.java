/*
 * Plays a slide animation on a view and sets the view's final visibility when the animation ends,
 * so a caller can show or hide a panel with motion in one call.
 */
package com.evnotra.freezing.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evnotra.freezing.R;

public class AnimationUtil {

    // mode 2 slides the view down and hides it, mode 1 slides it up and shows it
    public static void animateVisibility(final View view, final int mode) {
        // Modes other than 1 and 2 pick no animation resource and change no visibility.
        int resId = 0;
        if (mode == 2) {
            resId = R.anim.flping_down;
        } else if (mode == 1) {
            resId = R.anim.flping_up;
            // A GONE view is never drawn, so its animation would never run; it shows as it slides in.
            view.setVisibility(View.VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), resId);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits until the end so the view stays visible while it slides down; mode
                // 1 sets VISIBLE again in case something changed it during the slide.
                if (mode == 2) {
                    view.setVisibility(View.GONE);
                } else if (mode == 1) {
                    view.setVisibility(View.VISIBLE);
                }
                super.onAnimationEnd(animation);
            }
        });
        view.startAnimation(animation);
    }
}
