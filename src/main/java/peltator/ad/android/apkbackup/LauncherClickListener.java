/*
 * Forwards a click to LauncherActivity.continueFromButton, which runs the permission checks for
 * the activity it was built with.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

final class LauncherClickListener implements View.OnClickListener {
    final LauncherActivity activity;

    LauncherClickListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        LauncherActivity.continueFromButton(activity);
    }
}
