/*
 * Feeds each animated fraction into the checkbox and recomputes its current color from
 * checkedColor and floorColor using the inverted fraction.
 */
package peltator.ad.android.apkbackup;

import android.animation.ValueAnimator;

class ReverseColorAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final SmoothCheckBox box;

    ReverseColorAnimListener(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        box.colorFraction = ((Float) value);
        // For example, an animated value of 0.25 passes 0.75 to blendColor.
        box.currentColor = SmoothCheckBox.blendColor(box.checkedColor, box.floorColor, 1.0F - box.colorFraction);
        box.postInvalidate();
    }
}
