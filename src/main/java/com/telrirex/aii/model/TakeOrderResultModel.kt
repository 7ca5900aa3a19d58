package com.telrirex.aii.model

/**
 * desc：抢单返回结果
 */
data class TakeOrderResultModel(
    val isSuccess: String,
    val message: String,
    val additionalTitle: String,
    val additionalContent: String,
    val orderId: String,
    val operationId: String
)
