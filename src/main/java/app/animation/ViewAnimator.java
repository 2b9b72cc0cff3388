package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small builder for layout animations: {@code ViewAnimator.animate(view).height(px).duration(ms)
 * .build().start()} grows or shrinks the view's layout height from its current height to px.
 */
public class ViewAnimator {

    public final View view;
    /**
     * Stays 0 unless height() is called, so build() then shrinks the view to 0 px.
     */
    public int targetHeight;
    /**
     * Milliseconds.
     */
    public long duration = 300;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator height(int height) {
        this.targetHeight = height;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The start height is read here, so build just before start. Each frame writes the value into
     * layoutParams.height and asks for a new layout.
     */
    public Animator build() {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // ofInt makes every animated value an Integer, so the cast holds.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animator;
    }
}
