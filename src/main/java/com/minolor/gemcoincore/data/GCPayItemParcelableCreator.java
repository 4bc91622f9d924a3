/*
 * Factory that Android uses, through GCPayItemParcelable.CREATOR, to rebuild items from a Parcel
 * and to allocate typed arrays of them; createFromParcel leaves all field reading to the Parcel
 * constructor.
 */
package com.minolor.gemcoincore.data;

import android.os.Parcel;
import android.os.Parcelable;

final class GCPayItemParcelableCreator implements Parcelable.Creator {
    public GCPayItemParcelable createFromParcel(Parcel in) {
        return new GCPayItemParcelable(in);
    }

    public GCPayItemParcelable[] newArray(int size) {
        return createArray(size);
    }

    private static GCPayItemParcelable[] createArray(int size) {
        return new GCPayItemParcelable[size];
    }

    private static GCPayItemParcelable readItem(Parcel in) {
        return new GCPayItemParcelable(in);
    }

}
