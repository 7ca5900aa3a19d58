/*
 * Holds media in two separate lists, images as PhotoItem entries and videos as ResVideo entries.
 */
package com.telrirex.aii.model.photo

data class MediaInfoModel (
    val imageList: List<PhotoItem>,
    val videoList: List<ResVideo>
)
