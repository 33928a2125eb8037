/*
 * Implements every AnimationListener callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.evnotra.freezing.util;

import android.view.animation.Animation;

/**
 * AnimationListener的空实现，子类只覆盖需要的方法
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
