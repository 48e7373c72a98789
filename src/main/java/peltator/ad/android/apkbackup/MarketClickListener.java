/*
 * Both public constructors reduce their source to a package name, read once at construction, and
 * chain into the private constructor, so onClick depends only on the stored fragment, popup and
 * name. An AllAppFragment supplies the name from AppInfo.getPackageName, and an
 * ArchivedAppFragment from PackageInfo.packageName.
 */
package peltator.ad.android.apkbackup;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;

/**
 * Market button of the per-app popup, for installed and archived apps. It closes the popup, then
 * opens the store page of the app's package through AppUtil.
 */
class MarketClickListener implements View.OnClickListener {

    final Fragment fragment;

    final PopupWindow popupWindow;

    final String packageName;

    MarketClickListener(AllAppFragment fragment, PopupWindow popupWindow, AppInfo appInfo) {
        this(fragment, popupWindow, appInfo.getPackageName());
    }

    MarketClickListener(ArchivedAppFragment fragment, PopupWindow popupWindow, PackageInfo packageInfo) {
        this(fragment, popupWindow, packageInfo.packageName);
    }

    private MarketClickListener(Fragment fragment, PopupWindow popupWindow, String packageName) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the popup is already closed even if openMarket throws.
        popupWindow.dismiss();
        AppUtil.getInstance(fragment.getActivity()).openMarket(packageName);
    }
}
