/*
 * Parcelable shortcut entry that holds the ResolveInfo matched by a query, a package name and an
 * int flags value. It is written and read in the order flags, package name, ResolveInfo, and the
 * ResolveInfo is restored with the framework class loader.
 */
package com.velnenor.home.homeadd;

import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Info about shortcut.
 */
public class ShortcutInfo implements Parcelable {

    private final int flags;

    private final String packageName;

    private final ResolveInfo resolveInfo;

    public ShortcutInfo(ResolveInfo resolveInfo, String packageName, int flags) {
        this.resolveInfo = resolveInfo;
        this.packageName = packageName;
        this.flags = flags;
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator CREATOR = new ShortcutInfoCreator();

    ShortcutInfo(Parcel in) {
        flags = in.readInt();
        packageName = in.readString();
        resolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
    }

    public final String getPackageName() {
        return packageName;
    }

    public final ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public final int getFlags() {
        return flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parameter named flags holds the parcel flags passed on to writeParcelable, while
        // this.flags is the stored value.
        out.writeInt(this.flags);
        out.writeString(packageName);
        out.writeParcelable(resolveInfo, flags);
    }

}
