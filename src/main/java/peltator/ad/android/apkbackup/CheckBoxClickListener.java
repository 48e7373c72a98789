/*
 * On click, toggles the SmoothCheckBox, resets its tick drawing state and starts the animation
 * that matches the new checked state.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    final SmoothCheckBox box;

    CheckBoxClickListener(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View view) {
        box.toggle();
        box.tickDrawing = false;
        box.tickDistance = 0.0F;
        if (box.isChecked()) {
            box.startCheckedAnimation();
        } else {
            box.startUncheckedAnimation();
        }
    }
}
