/*
 * Closes the popup, then opens the system settings screen for the app through AppUtil, with the
 * fragment's activity as context.
 */
package peltator.ad.android.apkbackup;

import android.view.View;
import android.widget.PopupWindow;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;

class SettingsClickListener implements View.OnClickListener{

    final AllAppFragment fragment;

    final PopupWindow popupWindow;

    final AppInfo appInfo;

    SettingsClickListener(AllAppFragment fragment, PopupWindow popupWindow, AppInfo appInfo) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        AppUtil.getInstance(fragment.getActivity()).openAppSettings(appInfo);
    }
}
