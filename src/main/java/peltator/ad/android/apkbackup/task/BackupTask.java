/*
 * Backs up a list of apps in the background through AppUtil.backupApps while a progress dialog
 * names the app being processed. BackupProgressListener sets currentApp and appends errors on the
 * worker thread, and calls updateProgress so onProgressUpdate refreshes the dialog on the UI
 * thread. BackupCancelListener, attached to the dialog's negative button, sets cancelled and
 * cancels the task. At the end one toast reports either the collected errors or success together
 * with the backup directory.
 */
package peltator.ad.android.apkbackup.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import peltator.ad.android.apkbackup.R;
import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.List;


public class BackupTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog = null;
    String currentApp = null;
    boolean cancelled = false;
    String error = null;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private Context context;

    public BackupTask(Context context, AppInfo app) {
        // A null app leaves the list empty, so backupApps is given an empty list.
        if (app != null) {
            apps.add(app);
        }
        this.context = context;
    }

    public BackupTask(Context context, List<AppInfo> apps) {

        this.apps = apps;
        this.context = context;
    }

    final void showToast(String message, int toastLength) {
        Log.d("Toast", message);
        Toast.makeText(context, message, toastLength).show();
    }

    // Lets the progress listener trigger onProgressUpdate
    final void updateProgress() {
        publishProgress();
    }


    @Override
    protected Void doInBackground(Void... voids) {
        AppUtil.getInstance(context).backupApps(apps, new BackupProgressListener(this));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Any error overrides success: one failed app replaces the success toast with all error
        // messages, joined by newlines.
        if (error != null) {
            showToast(error, Toast.LENGTH_LONG);
        } else if (!cancelled) {
            showToast("Backup completed successfully. Check your apps in following path.\n"
                    + SettingsUtils.getBackupDir(context), Toast.LENGTH_LONG);

        }
        // Resets the flag after the run.
        cancelled = false;
        progressDialog.dismiss();

        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (currentApp != null) {
            progressDialog.setMessage("Backing up " + currentApp);
        }

    }

    @Override
    protected void onCancelled() {


        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Backing up applications...");
        // Back presses and outside touches do not close it, so stopping the backup goes through
        // the negative button.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new BackupCancelListener(this));
        progressDialog.show();
        super.onPreExecute();
    }
}
