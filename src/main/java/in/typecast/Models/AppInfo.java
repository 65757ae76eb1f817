/*
 * Holds one installed app's details and carries them between components as a Parcelable. It also
 * supplies the identity and the ordering used by collections. Identity rests on the package name
 * alone, so objects with different ids or labels but the same package are equal and hash alike.
 * Ordering compares app names without regard to case. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and booleans travel as ints.
 */
package in.typecast.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One installed app as stored in AppList. Two AppInfo objects are equal when their package names
 * are, and sort by app name.
 */
public class AppInfo implements Parcelable, Comparator<AppInfo> {
    /**
     * Not part of equals or hashCode, so two copies of one package with different ids still count
     * as the same app.
     */
    private long id;
    private String appName;
    private String packageName;
    private int appType;
    private String iconPath;
    private String versionName;
    private int versionCode;
    private long firstInstallTime;
    private long lastUpdateTime;
    private boolean currentlyTracked;
    private boolean enabled;

    public AppInfo() {
    }

    /**
     * Reads in writeToParcel's order: long, two strings, int, two strings, int, two longs, two
     * ints. A field added to one method but not at the same place in the other shifts every later
     * read.
     */
    protected AppInfo(Parcel in) {
        id = in.readLong();
        appName = in.readString();
        packageName = in.readString();
        appType = in.readInt();
        iconPath = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        firstInstallTime = in.readLong();
        lastUpdateTime = in.readLong();
        // Only 1 reads back as true; 0 or any other int gives false.
        currentlyTracked = in.readInt() == 1;
        enabled = in.readInt() == 1;
    }

    /**
     * Lets Parcel rebuild single objects and arrays; newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeInt(appType);
        dest.writeString(iconPath);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(currentlyTracked ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses only its two arguments, not this object, so any instance can serve as the comparator.
     * String.valueOf turns a null name into the text "null" instead of throwing. Case is ignored,
     * so "maps" against "Maps" gives 0.
     */
    @Override
    public int compare(AppInfo first, AppInfo second) {
        return String.valueOf(first.getAppName()).compareToIgnoreCase(String.valueOf(second.getAppName()));
    }

    @Override
    public boolean equals(Object other) {
        // Compares package names only; instanceof fails for null, so equals(null) is false.
        return other instanceof AppInfo && String.valueOf(packageName).equals(((AppInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same package text that equals compares, so hash-based lookups with any copy
        // of an app find the stored one.
        return String.valueOf(packageName).hashCode();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isCurrentlyTracked() {
        return currentlyTracked;
    }

    public void setCurrentlyTracked(boolean currentlyTracked) {
        this.currentlyTracked = currentlyTracked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
