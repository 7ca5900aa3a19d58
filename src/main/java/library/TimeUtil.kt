package library

/** Time stamps. */
object TimeUtil {
    /** The current time in milliseconds (file names, screenshot times, OSSInfoModel.expiration). */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
