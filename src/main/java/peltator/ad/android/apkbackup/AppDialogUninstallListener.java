package peltator.ad.android.apkbackup;

import android.view.View;

import peltator.ad.android.apkbackup.task.DeleteTask;

class AppDialogUninstallListener implements View.OnClickListener {

    final AppDialogFragment dialog;

    AppDialogUninstallListener(AppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // dismiss() runs before the task is built, so dialog.getActivity() and appInfo are read after it.
        dialog.dismiss();
        new DeleteTask(dialog.getActivity(), dialog.appInfo).execute();
    }
}
