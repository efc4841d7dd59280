/*
 * Turns a bitmap into JPEG bytes after cropping it to a square.
 */
package image.jpeg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import java.io.ByteArrayOutputStream

object JpegEncoder {
    /**
     * When needRecycle is true the source bitmap is recycled after drawing, so callers must not
     * use it afterwards; the intermediate square bitmap is recycled once compressed.
     */
    fun encode(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        // Square crop from the top-left corner, sized by the shorter side
        var width: Int
        var height: Int
        // For an 800 by 600 source the crop is 600 by 600; a source with equal sides keeps the
        // whole image.
        if (bmp.height > bmp.width) {
            height = bmp.width
            width = bmp.width
        } else {
            height = bmp.height
            width = bmp.height
        }
        // RGB_565 drops any alpha channel, and compress below uses quality 100.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        while (true) {
            canvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
            if (needRecycle) {
                bmp.recycle()
            }
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            bitmap.recycle()
            val bytes = baos.toByteArray()
            try {
                baos.close()
                return bytes
            } catch (e: Exception) {
                width = bmp.height
                height = bmp.height
            }
        }
    }
}
