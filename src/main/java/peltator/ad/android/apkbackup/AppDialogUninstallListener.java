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
        // ka() runs before the task is built, so dialog.l() and appInfo are read after it.
        dialog.ka();
        new DeleteTask(dialog.l(), dialog.appInfo).execute();
    }
}
