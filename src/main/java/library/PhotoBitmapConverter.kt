/*
 * Turns a Photo into a PhotoBitmap at the size the given transformer picks. It decodes with a
 * sampling value worked out from the original and target sizes, then rescales if the decoded
 * dimensions still differ. The photo's rotation is kept.
 */
package library

import android.graphics.Bitmap
import io.fotoapparat.exception.UnableToDecodeBitmapException
import io.fotoapparat.result.Photo

class PhotoBitmapConverter(
    private val sizeTransformer: (Size) -> Size
) : (Photo) -> PhotoBitmap {

    override fun invoke(input: Photo): PhotoBitmap {
        val originalSize = input.sizeOf()
        val resultSize = sizeTransformer(originalSize)

        var bitmap: Bitmap? = decode(input,
            sampling(originalSize, resultSize))
        // A null decode result fails the conversion with UnableToDecodeBitmapException.
        bitmap ?: throw UnableToDecodeBitmapException()

        if (bitmap.width != resultSize.width || bitmap.height != resultSize.height) {
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                resultSize.width,
                resultSize.height,
                true
            )
        }

        return PhotoBitmap(
            bitmap = bitmap,
            rotationDegrees = input.rotationDegrees
        )
    }

}
