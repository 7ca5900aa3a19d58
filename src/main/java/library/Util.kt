package library

/** Small list helpers. */
object Util {
    /** Removes [item] from [list] and returns the list. */
    @JvmStatic
    fun <T> removeItem(list: MutableList<T>, item: T): MutableList<T> {
        list.remove(item)
        return list
    }
}
