/*
 * When run, requests a redraw of the checkbox through postInvalidate, which may be called from any
 * thread.
 */
package peltator.ad.android.apkbackup;

class InvalidateRunnable implements Runnable {
    final SmoothCheckBox box;

    InvalidateRunnable(SmoothCheckBox box) {
        this.box = box;
    }

    @Override
    public void run() {
        box.postInvalidate();
    }
}
