package com.telrirex.aii.model.photo

/**
 * desc：文件上传状态
 */
object FileStatus {

    //上传中
    const val UPLOADING = 1
    //已失败
    const val FAILED = 2
    //已完成
    const val UPLOADED = 3
    //已删除
    const val DELETED = 4


}
