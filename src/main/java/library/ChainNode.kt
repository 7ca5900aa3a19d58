/*
 * Declares a linked node that exposes a payload and returns its successor.
 */
package library

interface ChainNode { val payload: NodePayload; fun next(): ChainNode }
