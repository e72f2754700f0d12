/*
 * Draws a bitmap sticker scaled and rotated about its center, optionally overlaid with a solid
 * tint or a screen-blended vertical gradient. setImageColor, setGradientOverlay and
 * resetImageColor pick the color mode by writing the Compose state that draw reads on each call.
 * draw also recomputes bounds from offset and scale every time, so bounds describe the last drawn,
 * unrotated box.
 */
package com.melsafen.apps.editingtoollibrary.tool.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.melsafen.apps.editingtoollibrary.tool.models.ColorType
import com.melsafen.apps.editingtoollibrary.tool.utils.StickerUtils

/**
 * customWidth and customHeight are unscaled sizes that default to the bitmap's pixel size; size
 * and draw multiply them by scale.
 */
open class ImageSticker(
    val imageData: ImageBitmap,
    var customWidth: Float = imageData.width.toFloat(),
    var customHeight: Float = imageData.height.toFloat()
) : Sticker() {
    private var overlayColor by mutableStateOf<Color?>(null)
    private var gradientColorBrush by mutableStateOf<Brush?>(null)
    private var colorType by mutableStateOf(ColorType.ORIGINAL)
    /**
     * Plain field, not Compose state; it only backs hexColor and never affects drawing.
     */
    private var imageColorHex: String = "#000000"
    private var gradientStartColor by mutableStateOf(Color.Unspecified)
    private var gradientEndColor by mutableStateOf(Color.Unspecified)

    /**
     * For example, a 200x100 image at scale 1.5 reports 300x150.
     */
    override val size: Size
        get() = Size(customWidth * scale, customHeight * scale)

    override fun draw(drawScope: DrawScope, metadata: Any?) {
        if (colorType == ColorType.GRADIENT) {
            // Rebuilt on every draw in local coordinates, spanning 0 to the scaled height.
            gradientColorBrush = Brush.linearGradient(
                colors = listOf(gradientStartColor, gradientEndColor),
                start = Offset(0f, 0f),
                end = Offset(0f, customHeight * scale)
            )
        }

        val stickerWidth = customWidth * scale
        val stickerHeight = customHeight * scale

        // Bounds ignore rotation: they are the axis-aligned box at offset before the canvas turns.
        bounds = Rect(offset, Size(stickerWidth, stickerHeight))

        drawScope.drawContext.canvas.apply {
            save()
            // Rotate around the sticker's center
            val pivotPx = Offset(
                x = offset.x + stickerWidth / 2,
                y = offset.y + stickerHeight / 2
            )
            // Moving to the center, rotating, then moving back by half the size puts the image's
            // top-left at offset while pivoting about the center; with offset (10,20) and a 100x50
            // sticker the pivot is (60,45).
            translate(pivotPx.x, pivotPx.y)
            rotate(rotation)
            translate(-stickerWidth / 2f, -stickerHeight / 2f)
            drawScope.drawImage(
                image = imageData,
                srcOffset = IntOffset.Zero,
                srcSize = IntSize(
                    width = imageData.width,
                    height = imageData.height
                ),
                dstSize = IntSize(
                    width = stickerWidth.toInt(),
                    height = stickerHeight.toInt()
                ),
                alpha = stickerOpacity
            )
            // The SrcIn tint keeps the image's alpha and replaces its colors, drawn over the
            // untinted copy.
            overlayColor?.let { color ->
                drawScope.drawImage(
                    image = imageData,
                    dstSize = IntSize(
                        width = stickerWidth.toInt(),
                        height = stickerHeight.toInt()
                    ),
                    alpha = stickerOpacity,
                    colorFilter = ColorFilter.tint(color, BlendMode.SrcIn)
                )
            }
            // Screen blending lightens what lies beneath, so dark gradient colors change little.
            gradientColorBrush?.let { brush ->
                drawScope.drawRect(
                    brush = brush,
                    size = Size(stickerWidth, stickerHeight),
                    alpha = stickerOpacity,
                    blendMode = BlendMode.Screen
                )
            }
            // Drawn before restore, so the selection border turns with the sticker.
            drawSelectionBorder(this)
            restore()
        }
    }

    /**
     * Clearing the brush matters because draw paints any non-null brush, and outside gradient mode
     * it is not rebuilt.
     */
    fun setImageColor(hexColor: String) {
        imageColorHex = hexColor
        colorType = ColorType.SOLID
        overlayColor = StickerUtils.hexToColor(hexColor)
        gradientColorBrush = null
    }

    val hexColor: String
        get() {
            return imageColorHex
        }

    val imageColorType: ColorType
        get() {
            return colorType
        }

    fun resetImageColor() {
        colorType = ColorType.ORIGINAL
        overlayColor = null
        gradientColorBrush = null
        imageColorHex = "#000000"
    }

    fun setGradientOverlay(hexStartColor: String, hexEndColor: String) {
        // In gradient mode this holds "start, end", so hexColor holds no single hex.
        imageColorHex = "$hexStartColor, $hexEndColor"
        colorType = ColorType.GRADIENT
        gradientStartColor = StickerUtils.hexToColor(hexStartColor)
        gradientEndColor = StickerUtils.hexToColor(hexEndColor)
        // The brush is left as is; draw rebuilds it because colorType is now gradient.
        overlayColor = null
    }
}
