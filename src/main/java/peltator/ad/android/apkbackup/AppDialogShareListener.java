/*
 * Starts sharing the dialog's app through AppUtil, then closes the dialog.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

import peltator.ad.android.apkbackup.utils.AppUtil;

class AppDialogShareListener implements View.OnClickListener{

    final AppDialogFragment dialog;

    AppDialogShareListener(AppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The share call reads dialog.getActivity() and appInfo before dismiss() runs.
        AppUtil.getInstance(dialog.getActivity()).shareApp(dialog.appInfo);
        dialog.dismiss();

    }
}
