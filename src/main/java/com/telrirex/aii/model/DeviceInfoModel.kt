/*
 * Immutable record of the app version, device identifier, model, OS details and network type.
 */
package com.telrirex.aii.model

data class DeviceInfoModel(
        val appVersion: String,
        val deviceId: String,
        val mobileModel: String,
        val osName: String,
        val osType: String,
        val osVersion: String,
        val netType: String
        )
