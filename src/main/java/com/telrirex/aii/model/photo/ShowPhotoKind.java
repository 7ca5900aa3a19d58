/*
 * Wraps either a first-level kind or a second-level kind as one row of a multi-type list, where
 * type tells the adapter which row it is. The class is also Parcelable and writes both nested
 * kinds with writeParcelable, so either one may be null.
 */
package com.telrirex.aii.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ShowPhotoKind implements MultiItemEntity, Parcelable {
    /**
     * These are the row types returned by getItemType; the adapter maps each value to a layout.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;

    public int type;

    public PhotoFirstKind photoFirstKind;
    public PhotoFirstKind.PhotoSecondKind photoSecondKind;

    public ShowPhotoKind(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeParcelable records the class name, so readParcelable needs a class loader that can
        // find PhotoFirstKind and its nested class.
        dest.writeParcelable(this.photoFirstKind, flags);
        dest.writeParcelable(this.photoSecondKind, flags);
    }

    public ShowPhotoKind(Parcel in) {
        this.type = in.readInt();
        this.photoFirstKind = in.readParcelable(PhotoFirstKind.class.getClassLoader());
        this.photoSecondKind = in.readParcelable(PhotoFirstKind.PhotoSecondKind.class.getClassLoader());

    }

    public static final Creator<ShowPhotoKind> CREATOR = new Creator<ShowPhotoKind>() {
        @Override
        public ShowPhotoKind createFromParcel(Parcel source) {
            return new ShowPhotoKind(source);
        }

        @Override
        public ShowPhotoKind[] newArray(int size) {
            return new ShowPhotoKind[size];
        }
    };
}
