/*
 * Satisfies the Parcelable.Creator contract without building anything: both methods always return
 * null.
 */
package com.sonyericsson.hardware;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return null;
    }

    @Override
    public Object[] newArray(int i) {
        return null;
    }
}
