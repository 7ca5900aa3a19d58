/*
 * Tracks one video file's state: its ids, names, progress, status, length, paths and first-frame
 * link.
 */
package com.telrirex.aii.model;

public class VideoCacheModel {
    public String fileId;
    public String orderId;
    public String type;
    public String name;
    public int progress;   //进度
    public int status;     //状态
    public long length;    //文件长度
    public String yunFileName;
    public String localPath;
    public long createTime;
    public String firstFrameUrl;

    /**
     * Prints fileId under the label id and shows only progress and localPath.
     */
    @Override
    public String toString() {
        return "VideoCacheModel{" +
                "id=" + fileId +
                ", progress=" + progress +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
