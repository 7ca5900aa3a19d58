package com.telrirex.aii.model

/**
 * Stateless singleton for the in-progress case of LoadStatusModel, matched by identity.
 */
object LoadingStatus : LoadStatusModel()
