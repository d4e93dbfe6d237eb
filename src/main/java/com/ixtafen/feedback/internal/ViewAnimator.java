package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slide and fade transitions between feedback pages. The direction codes are: 1 = slide in,
 * 2 = slide out to the right (going back), 3 = slide out to the left (going forward).
 */
final class ViewAnimator {
    private static float width(View view) {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Makes the view visible and slides it in from the right.
     */
    static void animateIn(View view, short direction, int duration) {
        slideIn(view, width(view), duration);
    }

    /**
     * Slides the view out (to the left for 3, to the right for 2) and runs onEnd once it is gone.
     */
    static void animateOut(View view, short direction, int duration, Runnable onEnd) {
        view.animate().cancel();
        view.animate().alpha(0f).translationX(direction == 3 ? -width(view) : width(view)).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                }).start();
    }

    /**
     * Moving forward: direction 1 slides the view in from the right, 2 or 3 slides it out and
     * leaves it GONE.
     */
    static void transitionForward(View view, short direction, int duration) {
        if (direction == 1) {
            slideIn(view, width(view), duration);
        } else {
            hide(view, direction, duration);
        }
    }

    /**
     * Moving back: direction 1 slides the view in from the left, 2 or 3 slides it out and leaves
     * it GONE.
     */
    static void transitionBack(View view, short direction, int duration) {
        if (direction == 1) {
            slideIn(view, -width(view), duration);
        } else {
            hide(view, direction, duration);
        }
    }

    private static void slideIn(View view, float fromX, int duration) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationX(fromX);
        view.animate().alpha(1f).translationX(0f).setDuration(duration).setListener(null).start();
    }

    private static void hide(View view, short direction, int duration) {
        animateOut(view, direction, duration, () -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
            view.setTranslationX(0f);
        });
    }
}
