package com.telrirex.aii.model

/**
 * 加解密的对称密钥
 */
data class SymmetricKeyModel(
        //密钥
        val cipher: String,
        //AES密钥
        val aesKey: String,
        //签名密钥
        val signKey: String
)
