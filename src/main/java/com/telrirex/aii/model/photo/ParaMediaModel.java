/*
 * Shapes the JSON body for saving media against an order. UploadImageService fills one Media entry
 * and Gson serialises the object, so the field names become the JSON keys.
 */
package com.telrirex.aii.model.photo;

import java.util.ArrayList;
import java.util.List;

public class ParaMediaModel {
    public String orderId;
    public List<Media> imageList = new ArrayList<>();
    public List<Video> videoList = new ArrayList<>();

    public static class Media {
        public String picId;
        public String picName;
        public String type;
    }

    /**
     * The photo upload path never fills videoList, so it is sent as an empty list.
     */
    public static class Video {
        public String orginFileName;
        public String yunFileName;
        public String type;
        public long fileLength;
    }
}
