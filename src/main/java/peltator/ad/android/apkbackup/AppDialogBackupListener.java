package peltator.ad.android.apkbackup;

import android.view.View;

import peltator.ad.android.apkbackup.task.BackupTask;

class AppDialogBackupListener implements View.OnClickListener {

    final AppDialogFragment dialog;

    AppDialogBackupListener(AppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // dismiss() runs before the task is built, so dialog.getActivity() and appInfo are read after it.
        dialog.dismiss();
        new BackupTask(dialog.getActivity(), dialog.appInfo).execute();
    }
}
