/*
 * Builds a fresh Animator from the chosen technique on each playOn call and starts it with the
 * stored duration and start delay, which default to 1000ms and 0.
 */
package com.selbevia.android.widget.viewAnimator;

import android.animation.Animator;
import android.view.View;

/**
 * Plays one of the Techniques on a view: YoYo.with(technique).duration(ms).delay(ms).playOn(view).
 */
public class YoYo {
    private final Techniques mTechnique;
    private long mDuration = 1000;
    private long mDelay;

    private YoYo(Techniques technique) {
        mTechnique = technique;
    }

    public static YoYo with(Techniques technique) {
        return new YoYo(technique);
    }

    public YoYo duration(long duration) {
        mDuration = duration;
        return this;
    }

    public YoYo delay(long delay) {
        mDelay = delay;
        return this;
    }

    public void playOn(View target) {
        Animator animator = mTechnique.getAnimator(target);
        // Applied to the whole set, so every part of the technique runs over this time.
        animator.setDuration(mDuration);
        animator.setStartDelay(mDelay);
        animator.start();
    }
}
