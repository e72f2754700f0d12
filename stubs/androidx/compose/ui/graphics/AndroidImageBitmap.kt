// Stand-in for Compose's Android extension Bitmap.asImageBitmap(), which ships only in an Android
// AAR that this desktop (Skia) build can't use: it copies the decoded bitmap's pixels into a Skia
// bitmap and hands that on as a Compose ImageBitmap.
package androidx.compose.ui.graphics

import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo

fun android.graphics.Bitmap.asImageBitmap(): ImageBitmap {
    val argb = IntArray(width * height)
    getPixels(argb, 0, width, 0, 0, width, height)
    // BGRA_8888 keeps each pixel as the bytes blue, green, red, alpha.
    val bytes = ByteArray(argb.size * 4)
    argb.forEachIndexed { i, pixel ->
        bytes[i * 4] = pixel.toByte()
        bytes[i * 4 + 1] = (pixel shr 8).toByte()
        bytes[i * 4 + 2] = (pixel shr 16).toByte()
        bytes[i * 4 + 3] = (pixel ushr 24).toByte()
    }
    val skiaBitmap = org.jetbrains.skia.Bitmap()
    skiaBitmap.allocPixels(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))
    skiaBitmap.installPixels(bytes)
    return skiaBitmap.asComposeImageBitmap()
}
