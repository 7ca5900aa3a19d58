/*
 * Exposes suspending channel operations as static methods. Each method passes its arguments in the
 * same order to a static method of kotlinx.coroutines' ChannelsKt__Channels_commonKt and returns
 * that call's value unchanged. No state is kept and no argument is checked first. Every method
 * takes a Continuation last and returns Object, following Kotlin's convention for suspend
 * functions: the returned value is either the result or the suspension marker, and in the second
 * case the result arrives later through the continuation. Several wrapper names differ from their
 * targets, so the target decides behaviour.
 */
package library;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlinx.coroutines.channels.ChannelsKt__Channels_commonKt;

public final class ChannelExtensionsKt {
    /**
     * Builds a map from each key to the list of transformed values, reading the channel to its end
     * and consuming it. Values sharing a key keep their arrival order. For example, "ab", "ac",
     * "b" with key = first char and value = length give {a=[2,2], b=[1]}.
     */
    public static final <E, K, V> Object groupByValues(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends K> function, Function1<? super E, ? extends V> function2, Continuation<? super Map<K, ? extends List<? extends V>>> continuation) {
        return ChannelsKt__Channels_commonKt.groupBy(channel, function, function2, continuation);
    }

    /**
     * Appends each element to the list stored under its key in the caller's map, creating lists
     * for new keys. It returns that same map, so entries already present are kept.
     */
    public static final <E, K, M extends Map<? super K, List<E>>> Object groupByTo(ReceiveChannel<? extends E> channel, M map, Function1<? super E, ? extends K> function, Continuation<? super M> continuation) {
        return ChannelsKt__Channels_commonKt.groupByTo(channel, map, function, continuation);
    }

    /**
     * Same filling of the caller's map as groupByTo, but each list stores the second function's
     * value instead of the element.
     */
    public static final <E, K, V, M extends Map<? super K, List<V>>> Object groupByToValues(ReceiveChannel<? extends E> channel, M map, Function1<? super E, ? extends K> function, Function1<? super E, ? extends V> function2, Continuation<? super M> continuation) {
        return ChannelsKt__Channels_commonKt.groupByTo(channel, map, function, function2, continuation);
    }

    /**
     * This and every other method here that calls a one-letter target only pass their arguments
     * through in order; the continuation's type argument, Integer here, is all this class states
     * about the result.
     */
    public static final <E> Object indexOfFirst(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Integer> continuation) {
        return ChannelsKt__Channels_commonKt.D(channel, function, continuation);
    }

    public static final <E> Object indexOfLast(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Integer> continuation) {
        return ChannelsKt__Channels_commonKt.E(channel, function, continuation);
    }

    /**
     * Continuation is typed with the element type E, so the result is one element of the channel
     * rather than an index or flag.
     */
    public static final <E> Object first(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.F(channel, function, continuation);
    }

    public static final <E> Object firstOrNull(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.G(channel, function, continuation);
    }

    /**
     * destination is a Collection and the continuation returns that same type C. The next method
     * takes a SendChannel destination instead, and the pattern alternates through the block, so
     * callers must match the destination kind to the method.
     */
    public static final <E, R, C extends Collection<? super R>> Object mapIndexedTo(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.H(channel, destination, function, continuation);
    }

    public static final <E, R, C extends SendChannel<? super R>> Object mapIndexedNotNullTo(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.I(channel, destination, function, continuation);
    }

    public static final <E, R, C extends Collection<? super R>> Object mapIndexedIntoList(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.J(channel, destination, function, continuation);
    }

    public static final <E, R, C extends SendChannel<? super R>> Object mapIndexedNotNullIntoList(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.K(channel, destination, function, continuation);
    }

    public static final <E, R, C extends Collection<? super R>> Object mapTo(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.L(channel, destination, function, continuation);
    }

    public static final <E, R, C extends SendChannel<? super R>> Object mapIntoList(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.M(channel, destination, function, continuation);
    }

    public static final <E, R, C extends Collection<? super R>> Object mapNotNullTo(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.N(channel, destination, function, continuation);
    }

    public static final <E, R, C extends SendChannel<? super R>> Object mapNotNullIntoList(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, ? extends R> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.O(channel, destination, function, continuation);
    }

    /**
     * R must be Comparable so the selector's values can be ordered, but the result is typed as the
     * element E, not R.
     */
    public static final <E, R extends Comparable<? super R>> Object maxBy(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends R> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.P(channel, function, continuation);
    }

    public static final <E, R extends Comparable<? super R>> Object minBy(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends R> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.Q(channel, function, continuation);
    }

    public static final <E> Object none(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Boolean> continuation) {
        return ChannelsKt__Channels_commonKt.R(channel, function, continuation);
    }

    /**
     * Returns a Pair: the first list holds elements for which the predicate returned true, the
     * second holds the rest, each in arrival order.
     */
    public static final <E> Object partition(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Pair<? extends List<? extends E>, ? extends List<? extends E>>> continuation) {
        return ChannelsKt__Channels_commonKt.partition(channel, function, continuation);
    }

    /**
     * Uses the first element as the accumulator and combines the rest left to right. On an empty
     * channel kotlinx throws UnsupportedOperationException rather than returning. S is a supertype
     * of E, so the accumulator may be wider than the elements.
     */
    public static final <S, E extends S> Object reduce(ReceiveChannel<? extends E> channel, Function2<? super S, ? super E, ? extends S> function, Continuation<? super S> continuation) {
        return ChannelsKt__Channels_commonKt.reduce(channel, function, continuation);
    }

    /**
     * The index passed is that of the element being combined, starting at 1 because element 0
     * seeds the accumulator. For example, 2, 3, 4 with (i, acc, e) -> acc + e * i give 2, then 2 +
     * 3 = 5, then 5 + 8 = 13.
     */
    public static final <S, E extends S> Object reduceIndexed(ReceiveChannel<? extends E> channel, Function3<? super Integer, ? super S, ? super E, ? extends S> function, Continuation<? super S> continuation) {
        return ChannelsKt__Channels_commonKt.reduceIndexed(channel, function, continuation);
    }

    public static final <E> Object last(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.V(channel, function, continuation);
    }

    public static final <E> Object lastOrNull(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.W(channel, function, continuation);
    }

    /**
     * Sums the selector's Int values, and an empty channel gives 0. The total is a plain Int, so
     * it wraps: 2147483647 plus 1 yields -2147483648.
     */
    public static final <E> Object sumOfInt(ReceiveChannel<? extends E> channel, Function1<? super E, Integer> function, Continuation<? super Integer> continuation) {
        return ChannelsKt__Channels_commonKt.sumBy(channel, function, continuation);
    }

    /**
     * Double counterpart of sumOfInt; an empty channel gives 0.0.
     */
    public static final <E> Object sumOfDouble(ReceiveChannel<? extends E> channel, Function1<? super E, Double> function, Continuation<? super Double> continuation) {
        return ChannelsKt__Channels_commonKt.sumByDouble(channel, function, continuation);
    }

    public static final <E> Object all(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Boolean> continuation) {
        return ChannelsKt__Channels_commonKt.a(channel, function, continuation);
    }

    public static final <E> Object any(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Boolean> continuation) {
        return ChannelsKt__Channels_commonKt.b(channel, function, continuation);
    }

    /**
     * Each element yields a key/value Pair; when two pairs share a key, the later value replaces
     * the earlier one.
     */
    public static final <E, K, V> Object associateToMap(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends Pair<? extends K, ? extends V>> function, Continuation<? super Map<K, ? extends V>> continuation) {
        return ChannelsKt__Channels_commonKt.associate(channel, function, continuation);
    }

    /**
     * Maps each key to the element that produced it; a repeated key keeps the last element
     * received.
     */
    public static final <E, K> Object associateByKey(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends K> function, Continuation<? super Map<K, ? extends E>> continuation) {
        return ChannelsKt__Channels_commonKt.associateBy(channel, function, continuation);
    }

    public static final <E, K, V> Object associateByKeyValue(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends K> function, Function1<? super E, ? extends V> function2, Continuation<? super Map<K, ? extends V>> continuation) {
        return ChannelsKt__Channels_commonKt.associateBy(channel, function, function2, continuation);
    }

    /**
     * Fills the caller's map instead of a new one and returns that map, overwriting existing
     * values for repeated keys.
     */
    public static final <E, K, M extends Map<? super K, ? super E>> Object associateByKeyTo(ReceiveChannel<? extends E> channel, M map, Function1<? super E, ? extends K> function, Continuation<? super M> continuation) {
        return ChannelsKt__Channels_commonKt.associateByTo(channel, map, function, continuation);
    }

    public static final <E, K, V, M extends Map<? super K, ? super V>> Object associateByKeyValueTo(ReceiveChannel<? extends E> channel, M map, Function1<? super E, ? extends K> function, Function1<? super E, ? extends V> function2, Continuation<? super M> continuation) {
        return ChannelsKt__Channels_commonKt.associateByTo(channel, map, function, function2, continuation);
    }

    /**
     * Pair-producing counterpart of associateToMap that writes into and returns the caller's map.
     */
    public static final <E, K, V, M extends Map<? super K, ? super V>> Object associatePairTo(ReceiveChannel<? extends E> channel, M map, Function1<? super E, ? extends Pair<? extends K, ? extends V>> function, Continuation<? super M> continuation) {
        return ChannelsKt__Channels_commonKt.associateTo(channel, map, function, continuation);
    }

    /**
     * BroadcastChannel overload: kotlinx opens a subscription, runs the function for each element
     * received on it, and cancels that subscription when the loop ends or throws.
     */
    public static final <E> Object consumeEach(BroadcastChannel<E> channel, Function1<? super E, Unit> function, Continuation<? super Unit> continuation) {
        return ChannelsKt__Channels_commonKt.consumeEach(channel, function, continuation);
    }

    /**
     * Reaches consumeEach, which cancels the channel once the loop finishes or throws, so the
     * channel cannot be read again afterwards.
     */
    public static final <E> Object forEach(ReceiveChannel<? extends E> channel, Function1<? super E, Unit> function, Continuation<? super Unit> continuation) {
        return ChannelsKt__Channels_commonKt.consumeEach(channel, function, continuation);
    }

    /**
     * The function receives IndexedValue items numbered from 0 in arrival order, as
     * consumeEachIndexed supplies them; no windows or groups are formed.
     */
    public static final <E> Object forEachWindow(ReceiveChannel<? extends E> channel, Function1<? super IndexedValue<? extends E>, Unit> function, Continuation<? super Unit> continuation) {
        return ChannelsKt__Channels_commonKt.consumeEachIndexed(channel, function, continuation);
    }

    public static final <E> Object count(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super Integer> continuation) {
        return ChannelsKt__Channels_commonKt.l(channel, function, continuation);
    }

    /**
     * If index is negative or the channel closes before reaching it, the function is called with
     * that index and its value is returned. For example, index 5 on a three-element channel
     * returns function(5).
     */
    public static final <E> Object elementAtOrElse(ReceiveChannel<? extends E> channel, int index, Function1<? super Integer, ? extends E> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.elementAtOrElse(channel, index, function, continuation);
    }

    public static final <E, C extends Collection<? super E>> Object filterIndexedTo(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.filterIndexedTo(channel, destination, function, continuation);
    }

    /**
     * Same target name as filterIndexedTo, but the SendChannel destination selects kotlinx's
     * channel overload, so matching elements are sent rather than added.
     */
    public static final <E, C extends SendChannel<? super E>> Object filterIndexedIntoList(ReceiveChannel<? extends E> channel, C destination, Function2<? super Integer, ? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.filterIndexedTo(channel, destination, function, continuation);
    }

    public static final <E, C extends Collection<? super E>> Object filterTo(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.p(channel, destination, function, continuation);
    }

    public static final <E, C extends SendChannel<? super E>> Object filterIntoList(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.q(channel, destination, function, continuation);
    }

    public static final <E, C extends Collection<? super E>> Object filterNotTo(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.r(channel, destination, function, continuation);
    }

    public static final <E, C extends SendChannel<? super E>> Object filterNotIntoList(ReceiveChannel<? extends E> channel, C destination, Function1<? super E, Boolean> function, Continuation<? super C> continuation) {
        return ChannelsKt__Channels_commonKt.s(channel, destination, function, continuation);
    }

    /**
     * find and findMatch have identical signatures but call different targets, t and w, so
     * swapping one for the other is not a neutral change.
     */
    public static final <E> Object find(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.t(channel, function, continuation);
    }

    public static final <E> Object single(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.u(channel, function, continuation);
    }

    public static final <E> Object singleOrNull(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.v(channel, function, continuation);
    }

    public static final <E> Object findMatch(ReceiveChannel<? extends E> channel, Function1<? super E, Boolean> function, Continuation<? super E> continuation) {
        return ChannelsKt__Channels_commonKt.w(channel, function, continuation);
    }

    /**
     * Starts from initial and applies the function left to right; an empty channel returns initial
     * unchanged.
     */
    public static final <E, R> Object fold(ReceiveChannel<? extends E> channel, R initial, Function2<? super R, ? super E, ? extends R> function, Continuation<? super R> continuation) {
        return ChannelsKt__Channels_commonKt.fold(channel, initial, function, continuation);
    }

    /**
     * Indices start at 0. For example, initial 0 and elements 5, 7 with (i, acc, e) -> acc + i * e
     * give 0 + 0 * 5 = 0, then 0 + 1 * 7 = 7.
     */
    public static final <E, R> Object foldIndexed(ReceiveChannel<? extends E> channel, R initial, Function3<? super Integer, ? super R, ? super E, ? extends R> function, Continuation<? super R> continuation) {
        return ChannelsKt__Channels_commonKt.foldIndexed(channel, initial, function, continuation);
    }

    /**
     * Like groupByValues, but each list holds the elements themselves.
     */
    public static final <E, K> Object groupBy(ReceiveChannel<? extends E> channel, Function1<? super E, ? extends K> function, Continuation<? super Map<K, ? extends List<? extends E>>> continuation) {
        return ChannelsKt__Channels_commonKt.groupBy(channel, function, continuation);
    }
}
