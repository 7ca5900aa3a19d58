/*
 * Stateless singleton for the failed case of LoadStatusModel, matched by identity.
 */
package com.telrirex.aii.model

object LoadFailStatus : LoadStatusModel()
