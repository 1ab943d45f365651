package com.selbevia.android.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.selbevia.android.widget.AnimatorEndListener;

/**
 * Card flip between two views in the same place: from turns away, then to turns in, and at the
 * end from is gone and to visible.
 */
public class AnimatorHelper {
    private static final long HALF_FLIP_DURATION = 200;

    public static void flip(final View from, final View to) {
        float cameraDistance = 8000 * from.getResources().getDisplayMetrics().density;
        from.setCameraDistance(cameraDistance);
        to.setCameraDistance(cameraDistance);
        ObjectAnimator out = ObjectAnimator.ofFloat(from, "rotationY", 0f, 90f);
        out.setDuration(HALF_FLIP_DURATION);
        out.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
                from.setRotationY(0f);
                to.setVisibility(View.VISIBLE);
                ObjectAnimator in = ObjectAnimator.ofFloat(to, "rotationY", -90f, 0f);
                in.setDuration(HALF_FLIP_DURATION);
                in.start();
            }
        });
        out.start();
    }
}
