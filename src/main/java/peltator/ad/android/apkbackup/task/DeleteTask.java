/*
 * Uninstalls one app or a list of apps, in order, through AppUtil.uninstallApp on a background
 * thread, then calls AppUtil's clearApps.
 */
package peltator.ad.android.apkbackup.task;

import android.content.Context;
import android.os.AsyncTask;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;

import java.util.List;


public class DeleteTask extends AsyncTask<Void, Void, Void> {
    private boolean cancelled = false;
    private AppInfo app;
    private List<AppInfo> apps;

    private Context context;


    public DeleteTask(Context context, AppInfo app) {
        this.app = app;
        this.context = context;
    }

    public DeleteTask(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // The single app takes precedence; the list is used only when no single app was given.
        if (app != null) {
            AppUtil.getInstance(context).uninstallApp(app);
        } else if (apps.size() > 0) {
            for (int i = 0; i < apps.size() && !cancelled; i++) {
                AppInfo appInfo = apps.get(i);
                AppUtil.getInstance(context).uninstallApp(appInfo);
            }
        }
        // Runs after either branch, even when the list is empty.
        AppUtil.getInstance(context).clearApps();
        return null;
    }


}
