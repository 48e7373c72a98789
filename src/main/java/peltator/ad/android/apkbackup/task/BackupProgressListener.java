package peltator.ad.android.apkbackup.task;

import android.util.Log;

import peltator.ad.android.apkbackup.utils.BackupCallback;


/**
 * Class to listen to and display just the relevant messages of back progress.
 */
class BackupProgressListener implements BackupCallback {

    final BackupTask task;

    BackupProgressListener(BackupTask task) {
        this.task = task;
    }

    @Override
    public void onItemDone(Object message) {
    }

    @Override
    public void onProgress(String message) {
        // Stores the name for onProgressUpdate, which AsyncTask runs on the UI thread after
        // publishProgress.
        task.currentApp = message;
        task.updateProgress();
    }

    @Override
    public void onError(String e) {
        Log.d("Error ", e);
        // Kept for onPostExecute, which shows the failures instead of the success message.
        task.error = (task.error == null ? e : task.error + "\n" + e);
    }
}
