/*
 * Describes one video entry: its type, file names, length as text, file and frame links, upload
 * status and list flags. It can cross components as a Parcelable. The fields are declared after
 * CREATOR, but only writeToParcel and the Parcel constructor decide the parcel order. isTemple is
 * not written, so it comes back false after a transfer.
 */
package com.telrirex.aii.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ResVideo implements Parcelable {
    /**
     * Starts at 1, the same initial upload status that PhotoItem uses.
     */
    public int uploadStatus = 1;
    /**
     * 判断是否是最后一个
     */
    public boolean isLast;
    /**
     * 判断是否是本地照片
     */
    public boolean isLoal;
    /**
     * 判断是否是非必填项,默认是必填
     */
    public boolean isNonRequired;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.orginFileName);
        dest.writeString(this.yunFileName);
        // fileLength is a String here, unlike the long in ParaMediaModel.Video, so it is written
        // with writeString.
        dest.writeString(this.fileLength);
        dest.writeString(this.fileUrl);
        dest.writeString(this.frameUrl);
        dest.writeInt(this.uploadStatus);
        dest.writeByte((byte) (this.isLast ? 1 : 0));
        dest.writeByte((byte) (this.isLoal ? 1 : 0));
        dest.writeByte((byte) (this.isNonRequired ? 1 : 0));
    }

    public ResVideo() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; a mismatch would shift every
     * field that follows.
     */
    public ResVideo(Parcel in) {
        this.type = in.readString();
        this.orginFileName = in.readString();
        this.yunFileName = in.readString();
        this.fileLength = in.readString();
        this.fileUrl = in.readString();
        this.frameUrl = in.readString();
        this.uploadStatus = in.readInt();
        this.isLast = in.readByte() != 0;
        this.isLoal = in.readByte() != 0;
        this.isNonRequired = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ResVideo> CREATOR = new Parcelable.Creator<ResVideo>() {
        @Override
        public ResVideo createFromParcel(Parcel source) {
            return new ResVideo(source);
        }

        @Override
        public ResVideo[] newArray(int size) {
            return new ResVideo[size];
        }
    };

    public boolean isTemple;
    public String type;
    public String orginFileName;
    public String yunFileName;
    public String fileLength;
    public String fileUrl;
    public String frameUrl;
}
