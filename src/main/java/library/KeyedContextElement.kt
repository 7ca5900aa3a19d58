/*
 * Acts as a coroutine context key that also matches a second stored key, and narrows elements
 * through a cast function the caller assigns.
 */
package library

import kotlin.coroutines.CoroutineContext

abstract class KeyedContextElement<B : CoroutineContext.Element, E : B> : CoroutineContext.Key<E> {
    @JvmField
    var elementKey: CoroutineContext.Key<*>? = null
    @JvmField
    var safeCast: ((CoroutineContext.Element) -> E?)? = null

    fun isKey(key: CoroutineContext.Key<*>): Boolean = key === this || elementKey === key

    /**
     * Throws NullPointerException if safeCast was never assigned.
     */
    fun tryCast(element: CoroutineContext.Element): E? = safeCast!!(element)
}
