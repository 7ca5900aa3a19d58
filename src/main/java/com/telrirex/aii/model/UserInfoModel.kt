package com.telrirex.aii.model

/**
 * desc：查询用户信息
 */
data class UserInfoModel(
    val userId: Int,
    val name: String,
    val companyName: String,
    val cardNo: String,
    val operationArea: String,
    val roleCode: List<String>,
    val roleName: String,
    val picUrl: String,
    val examStatus: String,
    val mobile: String
)
