/*
 * Immutable record pairing an exam status string with a person's name and mobile.
 */
package com.telrirex.aii.model

data class ExamStatusModel(
        val examStatus: String,
        val name: String,
        val mobile: String
)
