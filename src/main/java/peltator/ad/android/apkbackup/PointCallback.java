/*
 * A callback that reports an item together with a Point.
 */
package peltator.ad.android.apkbackup;

import android.graphics.Point;

public interface PointCallback<T> {

    public void onPointReported(T item, Point point);
}
