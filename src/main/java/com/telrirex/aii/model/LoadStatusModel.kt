/*
 * Sealed root of the load states, so a `when` over it can cover every subclass without else.
 */
package com.telrirex.aii.model

sealed class LoadStatusModel
