/*
 * Holds request parameter keys as compile-time constants, so callers share one spelling.
 */
package library

/** Request parameter names. */
object API {
    const val PAGE_ID = "pageId"
    const val USER_ID = "userId"
}
