/*
 * Opens the system package installer for one app or for a list of apps, using the APK that each
 * PackageInfo's applicationInfo.publicSourceDir points to, then calls AppUtil's clearApps. Each
 * APK is passed as a content URI from the FileProvider whose authority is the app's package name
 * plus ".provider". The intent grants temporary read permission, since the installer runs in
 * another process and reads the file through that URI.
 */
package peltator.ad.android.apkbackup.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import peltator.ad.android.apkbackup.utils.AppUtil;

import java.io.File;
import java.util.List;


public class ApkInstallTask extends AsyncTask<Void, Void, Void> {
    private boolean cancelled = false;
    private PackageInfo packageInfo;
    private List<PackageInfo> packages;

    private Context context;


    public ApkInstallTask(Context context, PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.context = context;
    }

    public ApkInstallTask(Context context, List<PackageInfo> packages) {
        this.context = context;
        this.packages = packages;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // The single package takes precedence; the list is used only when the first constructor
        // was not called.
        if (packageInfo != null) {
            File file = new File(packageInfo.applicationInfo.publicSourceDir);
            // Point to the file through the FileProvider and grant temporary read permission
            Uri uriPath = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(uriPath, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else if (packages.size() > 0) {
            // One installer activity is started per package, in list order; for example, three
            // packages start three ACTION_VIEW intents one after another.
            for (int i = 0; i < packages.size() && !cancelled; i++) {
                PackageInfo info = packages.get(i);
                File file = new File(info.applicationInfo.publicSourceDir);
                // Point to the file through the FileProvider and grant temporary read permission
                Uri uriPath = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(uriPath, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
        // Runs after either branch, including when the list is empty.
        AppUtil.getInstance(context).clearApps();
        return null;
    }


}
