/*
 * Immutable access key, secret and security token with a Long expiration, plus bucket name and
 * outer and inner endpoints and domains.
 */
package com.telrirex.aii.model

data class OSSInfoModel(
        val accessKeyId: String,
        val securityToken: String,
        val inneEndpoint: String,
        val bucketName: String,
        val endpoint: String,
        val accessKeySecret: String,
        val bucketDomain: String,
        val innerBucketDomain: String,
        val expiration: Long
)
