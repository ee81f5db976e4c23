/*
 * Parcelable creator that rebuilds ShortcutInfo objects from a Parcel and allocates typed
 * ShortcutInfo arrays.
 */
package com.velnenor.home.homeadd;

import android.os.Parcel;
import android.os.Parcelable;

final class ShortcutInfoCreator implements Parcelable.Creator {
    ShortcutInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new ShortcutInfo(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ShortcutInfo[size];
    }
}
