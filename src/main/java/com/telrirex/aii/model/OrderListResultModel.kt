package com.telrirex.aii.model

/**
 * 订单列表数据
 */
data class OrderListResultModel(
        val hasNextPage: Boolean,
        val list: List<OrderResultModel>
)
