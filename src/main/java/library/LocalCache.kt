/*
 * Stores string values per key and signed-in user in LitePal rows, with an optional expiry that is
 * checked lazily on read.
 */
package library

import com.telrirex.aii.model.PhotoCacheModel
import org.litepal.LitePal

/**
 * The pages' key/value cache, one PhotoCacheModel row a key for the signed-in user. A value saved
 * with minSaveTime > 0 (ms) is kept that long and read as absent afterwards; 0 keeps it.
 */
object LocalCache {
    private fun find(key: String): PhotoCacheModel? {
        val row = LitePal.where("key = ? and userId = ?", key, UserSession.UserProfile.userId)
            .findFirst(PhotoCacheModel::class.java) ?: return null
        // Expiry is checked only here. A put with minSaveTime 60000 at time T sets expireTime to
        // T+60000, and the first read after that deletes the row and reports no value.
        if (row.expireTime > 0 && System.currentTimeMillis() > row.expireTime) {
            row.delete()
            return null
        }
        return row
    }

    @JvmStatic
    fun get(key: String): String? = find(key)?.value

    @JvmStatic
    fun put(key: String, value: String, minSaveTime: Long, done: () -> Unit) {
        // Clears every row under this key, whatever its user, before inserting the fresh row, so
        // the key has exactly one row afterwards.
        LitePal.deleteAll(PhotoCacheModel::class.java, "key = ?", key)
        val row = PhotoCacheModel()
        row.key = key
        row.value = value
        row.userId = UserSession.UserProfile.userId
        row.createTime = System.currentTimeMillis()
        row.minSaveTime = minSaveTime
        row.expireTime = if (minSaveTime > 0) row.createTime + minSaveTime else 0
        row.save()
        // done runs synchronously once save has returned.
        done()
    }

    @JvmStatic
    fun remove(key: String, done: () -> Unit) {
        LitePal.deleteAll(PhotoCacheModel::class.java, "key = ? and userId = ?", key, UserSession.UserProfile.userId)
        done()
    }
}
