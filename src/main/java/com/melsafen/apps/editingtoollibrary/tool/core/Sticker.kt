package com.melsafen.apps.editingtoollibrary.tool.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Abstract base class for all stickers in the editor.
 */
abstract class Sticker {
    /** The absolute position of the sticker on the canvas */
    var offset: Offset by mutableStateOf(Offset.Zero)

    /** Whether this sticker is currently selected */
    var isSelected: Boolean by mutableStateOf(false)

    var isVisible: Boolean by mutableStateOf(true)

    var isLocked: Boolean by mutableStateOf(false)

    /** Opacity from 0.0 to 1.0 */
    var stickerOpacity: Float by mutableStateOf(1f)

    /** Scale factor */
    var scale: Float by mutableStateOf(1.48f)

    /** Rotation in degrees */
    protected var rotation: Float by mutableStateOf(0f)

    /** Current width/height of the sticker */
    abstract val size: Size

    /** The layout bounds of the sticker */
    protected var bounds: Rect = Rect.Zero

    val x: Float get() = offset.x
    val y: Float get() = offset.y

    /**
     * Renders this sticker onto the DrawScope if it is visible.
     */
    fun drawSticker(drawScope: DrawScope, metadata: Any?) {
        // Hidden stickers skip draw entirely, including any selection border.
        if (!isVisible) return
        
        draw(drawScope, metadata)
    }

    /**
     * Core drawing logic to be implemented by subclasses.
     */
    protected abstract fun draw(scope: DrawScope, metadata: Any?)

    /**
     * Checks if the given point hits this sticker's bounds.
     */
    open fun contains(point: Offset): Boolean {
        // The point is turned back by the rotation about the bounds' centre, so the check follows
        // the drawn shape
        return bounds.contains(rotatePoint(bounds.center, (-rotation * PI / 180f).toFloat(), point))
    }

    /**
     * Translates the sticker relative to current position
     */
    open fun translate(dx: Float, dy: Float) {
        // Moves are ignored while locked or hidden. setPosition has no such check.
        if (!isLocked && isVisible) {
            offset += Offset(dx, dy)
        }
    }

    /**
     * Rotates the sticker relative to current rotation
     */
    fun rotateBy(delta: Float) {
        // Rotation is never wrapped: 350° plus 20° stays 370°. Locked or hidden state does not
        // block it.
        rotation += delta
    }

    /**
     * Absolute rotation: set replaces it, get returns the current rotation
     */
    var stickerRotation: Float
        get() {
            return rotation
        }
        set(value) {
            rotation = value
        }

    /**
     * Set the scale, clamped to 0.5..2.5
     */
    fun scaleBy(factor: Float) {
        if (!isLocked && isVisible) {
            // The factor replaces the current scale rather than multiplying it, clamped to
            // 0.5..2.5: 3f gives 2.5f and 0.2f gives 0.5f. Ignored while locked or hidden.
            scale = factor.coerceIn(0.5f, 2.5f)
        }
    }

    /**
     * Get current scale
     */
    fun getStickerScale(): Float {
        return scale
    }

    fun setPosition(x: Float, y: Float) {
        this.offset = Offset(x, y)
    }

    var opacity: Float
        get() {
            return this.stickerOpacity
        }
        set(value) {
            this.stickerOpacity = value
        }

    /**
     * Returns the four corners of the bounds rotated around the bounds center
     */
    fun getTransformedCorners(): List<Offset> {
        val topLeft = bounds.topLeft
        val topRight = Offset(bounds.right, bounds.top)
        val bottomLeft = Offset(bounds.left, bounds.bottom)
        val bottomRight = bounds.bottomRight

        val center = bounds.center
        // Degrees to radians: 90° becomes about 1.5708.
        val angleRad = (rotation * PI / 180f).toFloat()

        // Corners go around the rectangle in order, so each consecutive pair, plus last to first,
        // forms an edge.
        return listOf(
            rotatePoint(center, angleRad, topLeft),
            rotatePoint(center, angleRad, topRight),
            rotatePoint(center, angleRad, bottomRight),
            rotatePoint(center, angleRad, bottomLeft)
        )
    }

    private fun rotatePoint(center: Offset, angleRad: Float, p: Offset): Offset {
        val dx = p.x - center.x
        val dy = p.y - center.y
        val cosA = cos(angleRad)
        val sinA = sin(angleRad)
        
        // Standard 2D rotation about center. With the canvas y axis pointing down, positive angles
        // turn clockwise on screen: a point 10 right of center at 90° lands 10 below it.
        val xNew = (dx * cosA - dy * sinA) + center.x
        val yNew = (dx * sinA + dy * cosA) + center.y
        
        return Offset(xNew, yNew)
    }

    /**
     * Draw a dashed selection border around the sticker.
     * @param canvas The canvas to draw on.
     * @param paintColor The color of the selection border.
     */
    protected fun drawSelectionBorder(
        canvas: Canvas,
        paintColor: Color = Color.Red
    ) {
        // Locked stickers never show the border, even while selected.
        if (!isSelected || isLocked) return

        val paint = Paint().apply {
            color = paintColor
            style = PaintingStyle.Stroke
            strokeWidth = 3f
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(10f, 10f), // 10px line, 10px gap
                0f                      // Phase
            )
        }

        // Drawn from the local origin using size rather than bounds, so the border lines up with
        // the sticker only when the canvas is already moved to its position.
        val topLeft = Offset(0f, 0f)
        val width = size.width
        val height = size.height
        // Draw the rectangle outline
        canvas.drawLine(
            topLeft,
            Offset(topLeft.x + width, topLeft.y),
            paint
        )
        canvas.drawLine(
            Offset(topLeft.x + width, topLeft.y),
            Offset(topLeft.x + width, topLeft.y + height),
            paint
        )
        canvas.drawLine(
            Offset(topLeft.x + width, topLeft.y + height),
            Offset(topLeft.x, topLeft.y + height),
            paint
        )
        canvas.drawLine(
            Offset(topLeft.x, topLeft.y + height),
            Offset(topLeft.x, topLeft.y),
            paint
        )
    }
}
