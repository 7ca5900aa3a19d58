/*
 * Models a two-level photo category tree. Each first-level kind holds a name, a code, a shooting
 * description, an example image link and a list of second-level kinds. Both levels are Parcelable,
 * and the first level writes its list with writeTypedList so that PhotoSecondKind.CREATOR rebuilds
 * each entry. PhotoSecondKind also serves as a wheel picker item and shows typeName. Only part of
 * each second-level kind crosses a parcel: photoItems, videos, captureMode and instruction are not
 * written.
 */
package com.telrirex.aii.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import library.WheelItem;

public class PhotoFirstKind implements Parcelable {

    /**
     * 二级类型
     */
    public List<PhotoSecondKind> secondary;
    /**
     * 一级类型名称
     */
    public String primaryName;
    /**
     * 一级类型编码
     */
    public String primaryCode;
    /**
     * 拍摄部分文字描述
     */
    public String photographDesc;
    /**
     * 拍摄部分图片链接样式
     */
    public String photographExampleUrl;

    public static class PhotoSecondKind implements Parcelable ,WheelItem{
        public String captureMode;
        /**
         * 拍摄类型编码
         */
        public String fileType;
        /**
         * 类型编码
         */
        public String type;
        /**
         * 类型名称
         */
        public String typeName;
        /**
         * 必填量
         */
        public int requiredNum;
        /**
         * 描述
         */
        public String instruction;
        /**
         * 上限
         */
        public int maxNum;

        public String backgroundUrl;

        public String exampleUrl;
        public List<PhotoItem> photoItems;
        public List<ResVideo> videos;


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes seven fields; the Parcel constructor must read them back in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fileType);
            dest.writeString(this.type);
            dest.writeString(this.typeName);
            dest.writeInt(this.requiredNum);
            dest.writeInt(this.maxNum);
            dest.writeString(this.backgroundUrl);
            dest.writeString(this.exampleUrl);
        }

        public PhotoSecondKind() {
        }

        /**
         * Fields that are not in the parcel come back null here, so code that reads photoItems or
         * videos after a transfer must allow for null.
         */
        public PhotoSecondKind(Parcel in) {
            this.fileType = in.readString();
            this.type = in.readString();
            this.typeName = in.readString();
            this.requiredNum = in.readInt();
            this.maxNum = in.readInt();
            this.backgroundUrl = in.readString();
            this.exampleUrl = in.readString();

        }

        public static final Parcelable.Creator<PhotoSecondKind> CREATOR = new Parcelable.Creator<PhotoSecondKind>() {
            @Override
            public PhotoSecondKind createFromParcel(Parcel source) {
                return new PhotoSecondKind(source);
            }

            @Override
            public PhotoSecondKind[] newArray(int size) {
                return new PhotoSecondKind[size];
            }
        };

        /**
         * A null typeName is shown as a single space, so callers never receive null from this
         * method.
         */
        @Override
        public String getName() {
            return typeName == null ? " " :typeName;
        }

        /**
         * Gives the picker a blank item with every field at its default.
         */
        @Override
        public WheelItem createEmpty() {
            return new PhotoSecondKind();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, code, description, list and example link in that order; the Parcel constructor
     * reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.primaryName);
        dest.writeString(this.primaryCode);
        dest.writeString(this.photographDesc);
        // writeTypedList accepts a null list, and the reader gets null back in that case.
        dest.writeTypedList(this.secondary);
        dest.writeString(this.photographExampleUrl);

    }

    public PhotoFirstKind() {
    }

    public PhotoFirstKind(Parcel in) {
        this.primaryName = in.readString();
        this.primaryCode = in.readString();
        this.photographDesc = in.readString();
        // Each element is rebuilt by PhotoSecondKind.CREATOR, matching writeTypedList on the write
        // side.
        this.secondary = in.createTypedArrayList(PhotoSecondKind.CREATOR);
        this.photographExampleUrl = in.readString();
    }

    public static final Parcelable.Creator<PhotoFirstKind> CREATOR = new Parcelable.Creator<PhotoFirstKind>() {
        @Override
        public PhotoFirstKind createFromParcel(Parcel source) {
            return new PhotoFirstKind(source);
        }

        @Override
        public PhotoFirstKind[] newArray(int size) {
            return new PhotoFirstKind[size];
        }
    };
}
