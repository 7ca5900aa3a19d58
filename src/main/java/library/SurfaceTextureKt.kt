/*
 * Adds an extension that wraps this SurfaceTexture in RenderTarget.SurfaceTextureTarget.
 */
package library

import android.graphics.SurfaceTexture

fun SurfaceTexture.wrapSurfaceTexture(): RenderTarget.SurfaceTextureTarget = RenderTarget.SurfaceTextureTarget(this)
