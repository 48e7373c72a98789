/*
 * Runs AppUtil's loadSystemApps or loadUserApps off the UI thread. The resulting list is delivered
 * through the callback, not through the AsyncTask result type, so the result field carries it from
 * doInBackground to onPostExecute.
 */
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
    private boolean systemApps = false;
    private Context context;
    private int sortOrder;
    private BackupCallback listener;

    public LoadAppsTask(Context context, int sortOrder, BackupCallback listener) {
        this.context = context;
        this.sortOrder = sortOrder;
        this.listener = listener;
    }

    /**
     * Chains to the three-argument constructor and then sets systemApps; with that constructor
     * alone, user apps are loaded.
     */
    public LoadAppsTask(Context context, int sortOrder, BackupCallback listener, boolean systemApps) {
        this(context, sortOrder, listener);
        this.systemApps = systemApps;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // systemApps selects loadSystemApps over loadUserApps; sortOrder is passed through
        // unchanged.
        result = (systemApps ?
                AppUtil.getInstance(context).loadSystemApps(sortOrder) :
                AppUtil.getInstance(context).loadUserApps(sortOrder));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With a null listener the dialog still closes, and the loaded list is dropped.
        if (listener != null) {
            listener.onItemDone(result);
        }
        progressDialog.dismiss();
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the load starts, and dismissed in onPostExecute after
        // the listener has received the list.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_app));
        super.onPreExecute();
    }
}
