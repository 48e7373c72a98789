/*
 * Keeps the owner's app list in step with installs and removals. The package name comes from the
 * intent's package: data URI, so package:com.example yields com.example, and other actions are
 * ignored.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageReceiver extends BroadcastReceiver {
    final AppUtil owner;

    PackageReceiver(AppUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            owner.addPackage(packageName);
        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            owner.removeApp(packageName);
        }
    }
}
