/*
 * Renders the example window's content off-screen at 400x400 pixels with one pixel per dp, so the
 * 400.dp canvas fills the image, then checks the image sticker's square and the text sticker's
 * ink.
 */
package com.melsafen.apps.editingtoollibrary.example

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StickerExampleTest {
    @Test
    fun theWindowContentDrawsTheTextAndTheImageSticker() {
        val scene = ImageComposeScene(400, 400, Density(1f)) { StickerExample(exampleViewModel()) }
        val pixels = scene.render().toComposeImageBitmap().toPixelMap()
        scene.close()
        // (119, 219) lies inside the square placed at (60, 160), so it must show the square's fill
        // colour exactly.
        assertEquals(Color(0xFF2E7D32), pixels[119, 219])
        assertTrue((40 until 300).any { x -> (60 until 100).any { y -> pixels[x, y].alpha > 0.9f } })
    }
}
