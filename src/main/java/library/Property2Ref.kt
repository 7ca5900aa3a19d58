/*
 * A two-argument property reference whose getter is also a two-argument function.
 */
package library

interface Property2Ref<D, E, out V> : PropertyRef<V>, Function2<D, E, V> {
    override val getter: Getter2<D, E, V>
    fun getDelegate(receiver: D, property: E): Any?

    interface Getter2<D, E, out V> : PropertyRef.Getter<V>, Function2<D, E, V>
}
