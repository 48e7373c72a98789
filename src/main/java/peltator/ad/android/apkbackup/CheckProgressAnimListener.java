/*
 * Copies each animated value into the checkbox's checkProgress and requests a redraw. The animator
 * must produce Float values, or the cast fails.
 */
package peltator.ad.android.apkbackup;

import android.animation.ValueAnimator;

class CheckProgressAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final SmoothCheckBox box;

    CheckProgressAnimListener(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        box.checkProgress = ((Float) value);
        box.postInvalidate();
    }
}
