/*
 * Represents one photo: its local path, server picId and access link, category type and name,
 * order id and upload state. It is stored in the local database through LitePal and travels
 * between components as a Parcelable, which is how UploadImageService receives it through an
 * intent. Writes and reads to the parcel follow one fixed order, with presence bytes guarding the
 * nullable id and orderId.
 */
package com.telrirex.aii.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PhotoItem extends LitePalSupport implements Parcelable {

    public String picId;
    public String accessUrl;
    public String picName;
    public String typeName;
    public String type;
    public String picUrl;
    /**
     * Unique in the table; UploadImageService updates the stored row by this id once an upload
     * succeeds.
     */
    @Column(unique = true)
    public Long id;
    public String orderId;

    /**
     * 图片上传的状态 1 待上传 2 上传失败 3 上传成功
     */
    public int uploadStatus = 1;
    /**
     * 本地图片的状态
     */
    public boolean isLocal = false;
    /**
     * 是否是非必填项目
     */
    public boolean isNonRequired = false;
    public boolean isTemple = false;
    /**
     * 是否是列表最后一个
     */
    public boolean isLast = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picId);
        dest.writeString(this.picName);
        dest.writeString(this.typeName);
        dest.writeString(this.type);
        dest.writeString(this.picUrl);
        // A flag byte comes before id so that a null Long can be told apart from a real value; the
        // reader checks the same byte.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // orderId gets the same flag byte, so the reader must consume one byte here before reading
        // the string.
        if (this.orderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.orderId);
        }
        dest.writeInt(this.uploadStatus);
        // Each boolean is written as a single byte, 1 for true, and read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (this.isLocal ? 1 : 0));
        dest.writeByte((byte) (this.isNonRequired ? 1 : 0));
        dest.writeByte((byte) (this.isTemple ? 1 : 0));
        dest.writeByte((byte) (this.isLast ? 1 : 0));
        // accessUrl is written last, after the flag bytes, and the reading side reads it last as
        // well.
        dest.writeString(this.accessUrl);
    }

    public PhotoItem() {
    }

    public PhotoItem(Parcel in) {
        this.picId = in.readString();
        this.picName = in.readString();
        this.typeName = in.readString();
        this.type = in.readString();
        this.picUrl = in.readString();
        // A zero flag byte means id was null when written, so no long follows it.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        if (in.readByte() == 0) {
            this.orderId = null;
        } else {
            this.orderId = in.readString();
        }
        this.uploadStatus = in.readInt();
        this.isLocal = in.readByte() != 0;
        this.isNonRequired = in.readByte() != 0;
        this.isTemple = in.readByte() != 0;
        this.isLast = in.readByte() != 0;
        this.accessUrl = in.readString();

    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
