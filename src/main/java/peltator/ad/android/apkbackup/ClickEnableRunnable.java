/*
 * Turns tick drawing back on for the checkbox and schedules a redraw.
 */
package peltator.ad.android.apkbackup;

class ClickEnableRunnable implements Runnable {
    final SmoothCheckBox box;

    ClickEnableRunnable(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void run() {
        box.tickDrawing = true;
        box.postInvalidate();
    }
}
