/*
 * Factory behind OrderInfoDO.CREATOR: createFromParcel runs the reading constructor, and newArray
 * returns a null-filled array of the given size.
 */
package com.obsalio.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderInfoDOCreator implements Parcelable.Creator<OrderInfoDO> {

    @Override
    public final OrderInfoDO createFromParcel(Parcel in) {
        return new OrderInfoDO(in);
    }

    @Override
    public final OrderInfoDO[] newArray(int size) {
        return new OrderInfoDO[size];
    }
}
