/*
 * Declares a single-method contract for objects that release themselves through dispose.
 */
package library

interface Disposable {
    fun dispose()
}
