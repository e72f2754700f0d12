/*
 * Runs byteArrayToImageBitmap under Robolectric with native graphics: a 2x2 PNG written with
 * ImageIO must decode to the same size and pixel colours, platform() must report Android, and
 * bytes that are no image must throw.
 */
package com.melsafen.apps.editingtoollibrary.platform

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Android's own decoding, where bytes that are no image decode to null.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    @Test
    fun pngBytesBecomeAnImageBitmapOfTheSameSizeAndPixels() {
        val colors = listOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(), 0x80FFFFFF.toInt())
        val png = BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB)
        // Index i sets column i % 2 and row i / 2, so red and green fill the top row and blue and
        // the half-transparent white the bottom row.
        colors.forEachIndexed { i, argb -> png.setRGB(i % 2, i / 2, argb) }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(png, "png", it) }.toByteArray()

        val pixels = byteArrayToImageBitmap(bytes).toPixelMap()
        assertEquals(2 to 2, pixels.width to pixels.height)
        colors.forEachIndexed { i, argb -> assertEquals(Color(argb), pixels[i % 2, i / 2]) }
        assertEquals("Android", platform())
    }

    @Test
    fun bytesThatAreNoImageThrow() {
        // The decoder's null result comes out as a NullPointerException.
        assertThrows(NullPointerException::class.java) { byteArrayToImageBitmap(byteArrayOf(1, 2, 3)) }
    }
}
