/*
 * Unwraps a Result into its value, or into a Failure holding its exception.
 */
package library

import kotlin.Result

internal fun <T> unwrapResult(result: Result<T>): Any? {
    return if (result.isSuccess) result.getOrThrow() else Failure(result.exceptionOrNull()!!)
}
