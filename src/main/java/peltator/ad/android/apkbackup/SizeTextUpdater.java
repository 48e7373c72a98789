/*
 * Runnable posted to a row's size view that shows the app's code size, formatted with the
 * adapter's context, in the holder the callback captured.
 */
package peltator.ad.android.apkbackup;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

class SizeTextUpdater implements Runnable {
    final SizeUpdateCallback callback;
    final AppInfo app;

    SizeTextUpdater(SizeUpdateCallback callback,AppInfo app) {
        this.callback = callback;
        this.app = app;
    }

    @Override
    public void run() {
        callback.holder.sizeView.setText(SettingsUtils.formatSize(callback.adapter.context, app.getCodeSize()));
    }
}
