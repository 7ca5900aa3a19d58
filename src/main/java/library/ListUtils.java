/*
 * Moves a given tile to the end of a photo or video list, in place.
 */
package library;

import com.telrirex.aii.model.photo.PhotoItem;
import com.telrirex.aii.model.photo.ResVideo;

import java.util.List;

/** Orders the tiles of a group: the group's background placeholder goes after the real items. */
public class ListUtils {
    public static void adjustPhotoList(List<PhotoItem> list, PhotoItem first) {
        // remove drops only the first equal element. If the tile is absent, add still appends it
        // and the list grows.
        list.remove(first);
        list.add(first);
    }

    public static void adjustVideoList(List<ResVideo> list, ResVideo first) {
        list.remove(first);
        list.add(first);
    }
}
