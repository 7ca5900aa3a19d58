/*
 * Adds no members to Request; being open, it can be subclassed further.
 */
package library

open class BaseRequest() : Request() {
}
