/*
 * Defines a functional callback, so a lambda can receive each ResultEvent.
 */
package library

fun interface OnResultListener { fun onResult(result: ResultEvent) }
