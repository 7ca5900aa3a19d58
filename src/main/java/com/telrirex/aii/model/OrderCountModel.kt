package com.telrirex.aii.model

/**
 * 订单类型数量
 */
data class OrderCountModel(
        //未接单的数量
        val unTake: String,
        //未完成的数量
        val unFinish: String,
        //待分配数量
        val unDistribution: String,
        //待核查数量
        val unCheck: String,
        //总数
        val total: String
)
