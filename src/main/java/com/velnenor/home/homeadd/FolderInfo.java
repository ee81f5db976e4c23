/*
 * Immutable folder tile data (a type, an icon resource and a label) that can be parcelled into
 * intent extras. ShortcutActivity treats type 1 as the shortcut folder and type 2 as the
 * applications folder, and finishes on any other type.
 */
package com.velnenor.home.homeadd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Info about folder.
 */
public class FolderInfo implements Parcelable {

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator CREATOR = new FolderInfoCreator();

    private final int type;

    private final int iconRes;

    private final String label;

    public FolderInfo(int type, int iconRes, String label) {
        this.type = type;
        this.iconRes = iconRes;
        this.label = label;
    }

    FolderInfo(Parcel in) {
        // Java evaluates arguments left to right, so these reads match the int, int, string order
        // used by writeToParcel.
        this(in.readInt(), in.readInt(), in.readString());
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getType() {
        return type;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(iconRes);
        out.writeString(label);
    }
}
