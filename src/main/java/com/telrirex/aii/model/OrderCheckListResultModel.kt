package com.telrirex.aii.model

/**
 * 待发起订单核查列表
 */
data class OrderCheckListResultModel(
        val hasNextPage: Boolean,
        val list: List<OrderCheckResultModel>
)
