/*
 * Returns Float.NaN from a singleton function for callers that need a NaN float.
 */
package library

object EmptyFloatValue {
    fun nan(): Float = Float.NaN
}
