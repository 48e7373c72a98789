/*
 * Opens the store page for the dialog's app by package name, then closes the dialog.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

import peltator.ad.android.apkbackup.utils.AppUtil;

class AppDialogStoreListener implements View.OnClickListener{

    final AppDialogFragment dialog;

    AppDialogStoreListener(AppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The store page opens by package name before dismiss() runs.
        AppUtil.getInstance(dialog.getActivity()).openMarket(dialog.appInfo.getPackageName());

        dialog.dismiss();
    }
}
