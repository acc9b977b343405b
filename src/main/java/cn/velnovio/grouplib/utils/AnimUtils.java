package cn.velnovio.grouplib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height animations for panels that drop open and fold shut.
 */
public class AnimUtils {

    /**
     * Folds the view from its current height to 0, then hides it and gives it back its height so
     * the next drop starts from a clean layout.
     */
    public static void animClose(final View view) {
        final int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnim(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = origHeight;
                    view.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }

    /**
     * An animator (not started) that sets the view's layout height from start to end pixels (rounded).
     */
    public static ValueAnimator createDropAnim(final View view, float start, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    return;
                }
                params.height = Math.round((float) animation.getAnimatedValue());
                view.setLayoutParams(params);
            }
        });
        return animator;
    }
}
