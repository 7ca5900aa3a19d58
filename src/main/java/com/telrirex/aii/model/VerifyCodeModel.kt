package com.telrirex.aii.model

/**
 * desc：获取手机验证码结果
 */
data class VerifyCodeModel(
    val code: String
)
