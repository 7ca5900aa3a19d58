/*
 * Adds no members to Task; being open, it can be subclassed further.
 */
package library

open class BaseTask() : Task() {
}
