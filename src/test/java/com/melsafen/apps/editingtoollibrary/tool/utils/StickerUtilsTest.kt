/*
 * Pins StickerUtils' hex colour parsing and formatting, its rejection of bad hex strings, and its
 * slider conversions with exact values.
 */
package com.melsafen.apps.editingtoollibrary.tool.utils

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class StickerUtilsTest {
    @Test
    fun hexToColorAndBack() {
        assertEquals(Color(0xFFFF8800), StickerUtils.hexToColor("#FF8800"))
        // Eight digits are read with alpha first, and the leading # is optional.
        assertEquals(Color(0x80FF8800), StickerUtils.hexToColor("80FF8800"))
        assertEquals("#80FF8800", StickerUtils.colorToHex(Color(0x80FF8800)))
        assertEquals("#FF8800", StickerUtils.colorToHex(Color(0xFFFF8800), includeAlpha = false))
    }

    @Test
    fun hexOfOtherThanSixOrEightDigitsThrows() {
        // Three and seven digits, a non-hex digit and the empty string all throw
        // IllegalArgumentException.
        for (hex in listOf("#FFF", "#FF88001", "#GG0000", "")) {
            assertThrows(IllegalArgumentException::class.java) { StickerUtils.hexToColor(hex) }
        }
    }

    @Test
    fun slidersMapToScaleOpacityAndStrokeAndBack() {
        assertEquals(0.5f, StickerUtils.mapSliderToScale(1f), 1e-6f)
        assertEquals(2.5f, StickerUtils.mapSliderToScale(100f), 1e-6f)
        assertEquals(100f, StickerUtils.mapScaleToSlider(2.5f), 1e-4f)
        // Slider values out of range clamp: 150 gives full shadow opacity and -5 gives zero
        // sticker opacity.
        assertEquals(1f, StickerUtils.mapSliderToShadowOpacity(150f))
        assertEquals(30f, StickerUtils.mapShadowOpacityToSlider(0.3f), 1e-4f)
        assertEquals(0f, StickerUtils.mapSliderToStickerOpacity(-5f))
        assertEquals(50f, StickerUtils.mapStickerOpacityToSlider(0.5f))
        assertEquals(7f, StickerUtils.mapSliderToStroke(100f), 1e-6f)
        assertEquals(1f, StickerUtils.mapStrokeToSlider(1f), 1e-6f)
    }
}
