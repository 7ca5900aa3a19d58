package com.telrirex.aii.model

/**
 * 待发起订单核查
 */
data class OrderCheckResultModel(
        //订单生效截止时间戳
        val endEffectTime: Long,
        //订单状态
        val orderStatus: String,
        //保险类型
        val insuranceType: String,
        //服务类型
        val taskType: String,
        //订单编号
        val orderNo: String,
        //业务发起地
        val location: String,
        //详细地址
        val address: String,
        //订单ID
        val orderId: String,
        //派单ID
        val dispatchId: String,
        //客户姓名
        val visitorName: String,
        //客户手机号
        val visitorMobile: String,
        //倒计时剩余时间
        var countDown: Long
)
