/*
 * Click handler for one adapter row that, when the adapter has an item listener, reports the row's
 * app with the clicked view's on-screen top-left corner.
 */
package peltator.ad.android.apkbackup;

import android.graphics.Point;
import android.view.View;

import peltator.ad.android.apkbackup.utils.AppInfo;

class AppClickListener implements android.view.View.OnClickListener {
    final AppListAdapter2 adapter;
    final AppInfo app;

    AppClickListener(AppListAdapter2 adapter,AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View v)
    {
        // The listener is read from the adapter at click time, so one set after binding still gets
        // clicks; with none set, the click does nothing.
        if(adapter.itemClickListener != null)
        {
            int[] locationOnScreen = new int[2];
            // Fills [x, y] with the view's top-left corner in screen coordinates.
            v.getLocationOnScreen( locationOnScreen );
            Point pt = new Point();
            pt.x=locationOnScreen[0];
            pt.y=locationOnScreen[1];
            adapter.itemClickListener.onPointReported(app,pt);
        }
    }
}
