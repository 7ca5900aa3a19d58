/*
 * Holds one audio clip record, which is stored in the local database through LitePal and can be
 * passed between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR rebuilds the object through that constructor.
 */
package com.telrirex.aii.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 存入本地数据库的音频片段记录
 */
public class AudioFileModel extends LitePalSupport implements Parcelable {
    /**
     * Marked unique in the table, so no two stored records can share an id.
     */
    @Column(unique = true)
    public Long id;
    public Long duration;
    public Long startTime;
    public Long endTime;
    /**
     * Starts at zero for a new record; nothing in this class increments it.
     */
    public Long errorTimes = 0L;
    public String fileId;
    public String taskList;
    public String localPath;

    /**
     * errorTimes is left out of this text, although it is written to the parcel.
     */
    @Override
    public String toString() {
        return "AudioFileModel{" +
                "id=" + id +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fileId='" + fileId + '\'' +
                ", taskList='" + taskList + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }

    public AudioFileModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Long fields so that a null value survives the round trip; the
        // reading side must use readValue in the same order.
        dest.writeValue(this.id);
        dest.writeValue(this.duration);
        dest.writeValue(this.startTime);
        dest.writeValue(this.endTime);
        dest.writeValue(this.errorTimes);
        dest.writeString(this.fileId);
        dest.writeString(this.taskList);
        dest.writeString(this.localPath);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every later value.
     */
    public AudioFileModel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.duration = (Long) in.readValue(Long.class.getClassLoader());
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.endTime = (Long) in.readValue(Long.class.getClassLoader());
        this.errorTimes = (Long) in.readValue(Long.class.getClassLoader());
        this.fileId = in.readString();
        this.taskList = in.readString();
        this.localPath = in.readString();
    }

    public static final Creator<AudioFileModel> CREATOR = new Creator<AudioFileModel>() {
        @Override
        public AudioFileModel createFromParcel(Parcel source) {
            return new AudioFileModel(source);
        }

        @Override
        public AudioFileModel[] newArray(int size) {
            return new AudioFileModel[size];
        }
    };
}
