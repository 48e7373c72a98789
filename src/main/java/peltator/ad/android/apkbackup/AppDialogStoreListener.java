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
        // The store page opens by package name before ka() runs.
        AppUtil.getInstance(dialog.l()).openMarket(dialog.appInfo.getPackageName());

        dialog.ka();
    }
}
