/*
 * Gives static LitePal access to the recorded-segment table: delete one row by id, or read all
 * rows.
 */
package library;

import com.telrirex.aii.model.AudioFileModel;

import org.litepal.LitePal;

import java.util.List;

/** The AudioFileModel rows (one a recorded segment). */
public class AudioRecordDao {
    public static int deleteById(Long id) {
        // A null id deletes nothing and reports 0 rows, without reaching the database.
        return id == null ? 0 : LitePal.delete(AudioFileModel.class, id);
    }

    /** All segment rows, oldest first. */
    public static List<AudioFileModel> queryRecords() {
        return LitePal.findAll(AudioFileModel.class);
    }

    public static List<AudioFileModel> queryRecordList() {
        return queryRecords();
    }
}
