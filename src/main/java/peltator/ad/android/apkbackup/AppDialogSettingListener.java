/*
 * Opens the system settings screen for the dialog's app, then closes the dialog.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

import peltator.ad.android.apkbackup.utils.AppUtil;

class AppDialogSettingListener implements View.OnClickListener{

    final AppDialogFragment dialog;

    AppDialogSettingListener(AppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The settings call reads dialog.getActivity() and appInfo before dismiss() runs.
        AppUtil.getInstance(dialog.getActivity()).openAppSettings(dialog.appInfo);
        dialog.dismiss();
    }
}
