/*
 * Rebuilds AppInfo objects from a Parcel through the protected Parcel constructor, and makes typed
 * arrays for Parcelable array reads.
 */
package peltator.ad.android.apkbackup.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator<AppInfo> {
    @Override
    public AppInfo createFromParcel(Parcel in) {
        return new AppInfo(in);
    }

    @Override
    public AppInfo[] newArray(int size) {
        return new AppInfo[size];
    }
}
