/*
 * Feeds each animated fraction into the checkbox and recomputes its current color from floorColor
 * and uncheckedColor.
 */
package peltator.ad.android.apkbackup;

import android.animation.ValueAnimator;

class ColorAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final SmoothCheckBox box;

    ColorAnimListener(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        box.colorFraction = ((Float) value);
        // colorFraction is stored first because the blend reads it back from the box.
        box.currentColor = SmoothCheckBox.blendColor(box.floorColor, box.uncheckedColor, box.colorFraction);
        box.postInvalidate();
    }
}
