/*
 * Holds one installed app's details for listing and backup. The public constructor fills the name,
 * label, version, icon, APK path, system flag and first-install time from an ApplicationInfo and
 * the package manager. The four size fields start at 0 and are filled later through their setters.
 * The object moves between components as a Parcelable: writeToParcel writes it and the Parcel
 * constructor rebuilds it through CREATOR, so both must keep the same field order.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class AppInfo implements Parcelable {
    /**
     * Parcelable requires this public static field; AppInfoCreator hands each Parcel to the
     * protected constructor.
     */
    public static final Creator<AppInfo> CREATOR = new AppInfoCreator();
    private String packageName;
    private String label;
    private String versionName;
    private Drawable icon;
    private long installTime;
    private String sourceDir;
    private long codeSize;
    private long cacheSize;
    private long dataSize;
    private long totalSize;
    private boolean system = false;

    public AppInfo(Context mContext, ApplicationInfo mApplicationInfo) {
        packageName = mApplicationInfo.packageName;
        // Any failure, such as the package being gone, is swallowed. Every field after the
        // throwing call stays null, 0 or false, while packageName is already set.
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = "v-" + pi.versionName;
            label = mApplicationInfo.loadLabel(mContext.getPackageManager()).toString();
            icon = mApplicationInfo.loadIcon(mContext.getPackageManager());
            sourceDir = mApplicationInfo.publicSourceDir;
            // True when the FLAG_SYSTEM bit is set in the flags; it is written to the parcel as
            // the byte 1 and read back as nonzero.
            system = (mApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? false : true;
            installTime = pi.firstInstallTime;
        } catch (Exception e) {
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The icon is not in the
     * parcel, so it stays null here.
     */
    protected AppInfo(Parcel in) {
        installTime = in.readLong();
        cacheSize = in.readLong();
        dataSize = in.readLong();
        codeSize = in.readLong();
        totalSize = in.readLong();
        packageName = in.readString();
        versionName = in.readString();
        sourceDir = in.readString();
        label = in.readString();
        system = in.readByte() != 0;
    }

    public String getLabel() {
        return label;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public String getVersion() {
        return versionName;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getInstallDate() {
        // format() takes the millisecond count as a Number, using the default locale and time
        // zone; an unset installTime of 0 prints the start of the epoch.
        SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");
        return dt.format(installTime);
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isSystem() {
        return system;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(installTime);
        dest.writeLong(cacheSize);
        dest.writeLong(dataSize);
        dest.writeLong(codeSize);
        dest.writeLong(totalSize);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeString(sourceDir);
        dest.writeString(label);
        dest.writeByte((byte) (system ? 1 : 0));
    }
}
