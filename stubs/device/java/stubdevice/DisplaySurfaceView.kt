// Device stand-in for the start command and the tests: the display's window system, which gives a
// SurfaceView its surface under Robolectric.
package stubdevice

import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/** The display: a SurfaceView gets a surface of the size it asks for, as the window system gives it. */
@Implements(SurfaceView::class)
class DisplaySurfaceView : ShadowSurfaceView() {
    private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        private val displaySurface by lazy { Surface(SurfaceTexture(0)) }
        override fun getSurface(): Surface = displaySurface
        // Each call fires surfaceCreated again; Android fires it once per new surface and reports
        // later resizes only through surfaceChanged.
        override fun setFixedSize(width: Int, height: Int) {
            Handler(Looper.getMainLooper()).post {
                callbacks.toList().forEach { it.surfaceCreated(this) }
                emitSurfaceChanged(PixelFormat.RGBA_8888, width, height)
            }
        }
    }

    @Implementation
    public override fun getHolder(): SurfaceHolder = holder
}
