package com.telrirex.aii.model

/**
 * Immutable login response: token, company short name, user identity, roles list, work status and
 * audit permission flag.
 */
data class LoginResultModel(
        val token: String,
        val companyShortName: String,
        val userId: String,
        val name: String,
        val mobile: String,
        val roles: List<String>,
        val workStatus: String,
        val canAudit: Boolean
)
