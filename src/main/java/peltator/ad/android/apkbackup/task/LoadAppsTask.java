package peltator.ad.android.apkbackup.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import peltator.ad.android.apkbackup.R;
import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;
import peltator.ad.android.apkbackup.utils.BackupCallback;

import java.util.List;


/**
 * Loads an app list in the background behind a loading dialog and hands the list to the listener's
 * onItemDone.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog = null;
    private List<AppInfo> result;
    private boolean useCache = false;
    private Context context;
    private int mode;
    private BackupCallback listener;

    public LoadAppsTask(Context context, int mode, BackupCallback listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    public LoadAppsTask(Context context, int mode, BackupCallback listener, boolean useCache) {
        this(context, mode, listener);
        this.useCache = useCache;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // useCache selects loadSystemApps over loadUserApps; mode is passed through unchanged.
        result = (useCache ?
                AppUtil.getInstance(context).loadSystemApps(mode) :
                AppUtil.getInstance(context).loadUserApps(mode));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener is optional; the dialog is dismissed either way.
        if (listener != null) {
            listener.onItemDone(result);
        }
        progressDialog.dismiss();
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts, so onPostExecute always has a
        // dialog to dismiss.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_app));
        super.onPreExecute();
    }
}
