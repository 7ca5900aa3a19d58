// Device stand-in for the start command and the tests: the phone's microphone. Robolectric's
// MediaRecorder writes nothing; here a running recording writes silence into its output file.
package stubdevice

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** While a recording runs, 1600 bytes of silence go into the recorder's output file every 100 ms. */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    private var recording = false
    private var writing: ScheduledFuture<*>? = null

    @Implementation
    override fun start() {
        super.start()
        val file = File(outputPath)
        recording = true
        // Unlike a real MediaRecorder, which writes an encoded file in its output format, this
        // writes raw zero bytes with no container or header.
        file.appendBytes(ByteArray(1600))
        writing = SOUND.scheduleAtFixedRate({ synchronized(this) { if (recording) file.appendBytes(ByteArray(1600)) } },
            100, 100, TimeUnit.MILLISECONDS)
    }

    private fun halt() = synchronized(this) {
        recording = false
        writing?.cancel(false)
        writing = null
    }

    @Implementation
    override fun stop() {
        halt()
        super.stop()
    }

    @Implementation
    override fun reset() {
        halt()
        super.reset()
    }

    @Implementation
    override fun release() {
        halt()
        super.release()
    }

    companion object {
        private val SOUND = Executors.newSingleThreadScheduledExecutor { Thread(it, "microphone").apply { isDaemon = true } }
    }
}
