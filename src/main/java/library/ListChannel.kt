/*
 * Combines the send and receive channel roles in one interface.
 */
package library

interface ListChannel<E> : SendChannel<E>, ReceiveChannel<E> {
    companion object Empty
}
