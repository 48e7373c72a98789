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
        // Cancelling interrupts the background thread, so the backup stops before the next app, and
        // onPostExecute with its success toast is not run.
        task.cancelled = true;
        task.cancel(true);
        task.showToast("Backup cancelled.", Toast.LENGTH_LONG);
    }
}
