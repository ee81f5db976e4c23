/*
 * Parcelable creator that rebuilds FolderInfo objects from a Parcel through the Parcel constructor
 * and allocates FolderInfo arrays of the requested size.
 */
package com.velnenor.home.homeadd;

import android.os.Parcel;
import android.os.Parcelable;

final class FolderInfoCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new FolderInfo(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new FolderInfo[size];
    }
}
