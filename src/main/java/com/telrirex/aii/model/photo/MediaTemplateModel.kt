/*
 * Wraps a media template held as a list of PhotoFirstKind entries.
 */
package com.telrirex.aii.model.photo

data class MediaTemplateModel(
    val template: List<PhotoFirstKind>
)
