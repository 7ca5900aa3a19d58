package library

/** Time stamps. */
object TimeUtil {
    /** The current time in milliseconds, used to make file names unique. */
    @JvmStatic
    fun getTimeStamp(): Long = System.currentTimeMillis()

    /** The current time in milliseconds (the unit of OSSInfoModel.expiration). */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
