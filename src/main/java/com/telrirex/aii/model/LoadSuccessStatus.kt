package com.telrirex.aii.model

/**
 * Stateless singleton for the successful case of LoadStatusModel, matched by identity.
 */
object LoadSuccessStatus : LoadStatusModel()
