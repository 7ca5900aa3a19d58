/*
 * String constants naming where a picture is taken from: camera, album, or both sources.
 */
package com.telrirex.aii.model.photo

object SelectPicMethod {

    /**
     * 相机
     */
    const val CAMERA = "camera"

    /**
     * 相册
     */
    const val ALBUM = "album"

    /**
     * 两者都有
     */
    const val BOTH = "both"


}
