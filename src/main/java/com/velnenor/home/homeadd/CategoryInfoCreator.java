/*
 * Parcelable creator that rebuilds CategoryInfo objects from a Parcel through the Parcel
 * constructor and allocates CategoryInfo arrays of the requested size.
 */
package com.velnenor.home.homeadd;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryInfoCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new CategoryInfo(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new CategoryInfo[size];
    }
}
