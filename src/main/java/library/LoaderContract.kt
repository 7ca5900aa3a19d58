/*
 * Declares a marker interface that adds nothing beyond BaseContract.
 */
package library

interface LoaderContract : BaseContract
