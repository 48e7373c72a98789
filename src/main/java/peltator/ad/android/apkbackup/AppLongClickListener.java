/*
 * Links the adapter's long-click report to the fragment's popup, which is placed using the
 * reported point and acts on the reported app.
 */
package peltator.ad.android.apkbackup;

import android.graphics.Point;

import peltator.ad.android.apkbackup.utils.AppInfo;

class AppLongClickListener implements PointCallback<AppInfo> {

    final AllAppFragment fragment;

    AppLongClickListener(AllAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPointReported(final AppInfo data, Point p) {
        fragment.showPopup(fragment.getActivity(), p, data);
    }
}
