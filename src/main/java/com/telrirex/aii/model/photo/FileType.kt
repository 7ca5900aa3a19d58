package com.telrirex.aii.model.photo

/**
 * desc：文件类型
 */
object FileType {

    /**
     * 图片
     */
    const val IMAGE = "image"

    /**
     * 视频
     */
    const val VIDEO = "video"

}
