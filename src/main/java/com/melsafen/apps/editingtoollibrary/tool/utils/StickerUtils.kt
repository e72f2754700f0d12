/*
 * Converts hex strings to and from Compose Color, and maps slider positions to scale, opacity and
 * stroke values. Each map has an inverse, and only the opacity maps clamp their results.
 */
package com.melsafen.apps.editingtoollibrary.tool.utils

import androidx.compose.ui.graphics.Color

object StickerUtils {

    /**
     * Takes RRGGBB or AARRGGBB, with or without '#'. Six digits get full alpha, so "#FF0000" gives
     * opaque red, and any other length throws.
     */
    fun hexToColor(hex: String): Color {
        val cleanedHex = hex.removePrefix("#")
        val colorLong = cleanedHex.toLong(16)
        return when (cleanedHex.length) {
            6 -> Color(0xFF000000 or colorLong)
            8 -> Color(colorLong)
            else -> throw IllegalArgumentException("Invalid color format: $hex")
        }
    }

    /**
     * Converts Compose Color to Hex string
     */
    fun colorToHex(color: Color, includeAlpha: Boolean = true): String {
        // Each channel runs from 0 to 1, is scaled to 0..255 and then truncated, so 0.5 becomes
        // 127.
        val alpha = (color.alpha * 255).toInt()
        val red = (color.red * 255).toInt()
        val green = (color.green * 255).toInt()
        val blue = (color.blue * 255).toInt()

        // Two uppercase hex digits per channel
        fun hex(value: Int) = value.toString(16).padStart(2, '0').uppercase()

        return if (includeAlpha) {
            "#${hex(alpha)}${hex(red)}${hex(green)}${hex(blue)}"
        } else {
            "#${hex(red)}${hex(green)}${hex(blue)}"
        }
    }


    /**
     * Linear map from the slider range to the scale range. With the defaults, slider 1 gives 0.5,
     * slider 100 gives 2.5 and slider 50.5 gives 1.5.
     */
    fun mapSliderToScale(
        sliderValue: Float,
        sliderMin: Float = 1f,
        sliderMax: Float = 100f,
        scaleMin: Float = 0.5f,
        scaleMax: Float = 2.5f
    ): Float {
        return ((sliderValue - sliderMin) / (sliderMax - sliderMin)) * (scaleMax - scaleMin) + scaleMin
    }

    /**
     * Inverse of mapSliderToScale, so scale 1.0 gives slider 25.75.
     */
    fun mapScaleToSlider(
        scale: Float,
        sliderMin: Float = 1f,
        sliderMax: Float = 100f,
        scaleMin: Float = 0.5f,
        scaleMax: Float = 2.5f
    ): Float {
        return ((scale - scaleMin) / (scaleMax - scaleMin)) * (sliderMax - sliderMin) + sliderMin
    }

    /**
     * Divides by 100 and clamps, so a slider value of 150 still gives opacity 1.
     */
    fun mapSliderToShadowOpacity(sliderValue: Float): Float {
        return (sliderValue / 100f).coerceIn(0f, 1f)
    }

    fun mapShadowOpacityToSlider(opacity: Float): Float {
        return (opacity * 100f).coerceIn(0f, 100f)
    }

    fun mapSliderToStickerOpacity(sliderValue: Float): Float {
        return (sliderValue / 100f).coerceIn(0f, 1f)
    }

    fun mapStickerOpacityToSlider(opacity: Float): Float {
        return (opacity * 100f).coerceIn(0f, 100f)
    }

    /**
     * Maps slider 1..100 to stroke 1..7, so slider 50.5 gives 4. mapStrokeToSlider reverses this.
     */
    fun mapSliderToStroke(sliderValue: Float): Float {
        return ((sliderValue - 1f) / 99f) * 6f + 1f
    }

    fun mapStrokeToSlider(strokeValue: Float): Float {
        return ((strokeValue - 1f) / 6f) * 99f + 1f
    }


}
