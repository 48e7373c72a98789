package peltator.ad.android.apkbackup.task;

import android.content.DialogInterface;
import android.widget.Toast;


class BackupCancelListener implements DialogInterface.OnClickListener {
    final BackupTask task;

    BackupCancelListener(BackupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only sets a flag, which onPostExecute reads to skip the success toast.
        task.cancelled = true;
        task.showToast("Backup cancelled.", Toast.LENGTH_LONG);
    }
}
