/*
 * Holds a text sticker's styling in Compose snapshot state and draws it onto a canvas. draw
 * expects a TextMeasurer as metadata, builds a solid or gradient TextStyle, measures the text to
 * fit the drawing area, stores the measured size and bounds, then paints an optional stroke layer
 * and the fill inside one rotate-and-scale transform. Colour setters keep the hex string next to
 * the parsed Color so callers can read the hex back. size reports the last measured layout, so it
 * stays Size.Zero until draw has run once.
 */
package com.melsafen.apps.editingtoollibrary.tool.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize

import com.melsafen.apps.editingtoollibrary.tool.models.ColorType
import com.melsafen.apps.editingtoollibrary.tool.utils.StickerUtils

import kotlin.math.roundToInt

import org.melsafen.logofai.tool.kmp.editingTool.enums.ShadowDirection

class TextSticker : Sticker() {

    private var _text by mutableStateOf("")
    private var _fontSize by mutableStateOf(20.sp)
    private var _textColor by mutableStateOf(Color.Black)
    /**
     * A plain field, not snapshot state, so changing it alone does not trigger a redraw;
     * setTextColor and setTextGradient always change it together with state fields.
     */
    private var textColorHex: String =  "#000000"
    /**
     * Draw overwrites this on every call with the unscaled layout size; the size property reads
     * it.
     */
    var textMeasurerSize: Size = Size.Zero
    /**
     * Null leaves the family unset in the TextStyle, while the public getter reports
     * FontFamily.Default.
     */
    private var _fontFamily by mutableStateOf<FontFamily?>(null)
    private var _fontFile by mutableStateOf("Default")

    /**
     * In gradient mode draw rebuilds this on every call from the gradient colours and
     * stickerOpacity; setTextColor clears it.
     */
    private var textColorBrush by mutableStateOf<Brush?>(null)
    private var textColorType by mutableStateOf(ColorType.SOLID)
    private var letterCase by mutableIntStateOf(0) // 0 sentence, 1 upper, 2 lower
    private var isBold by mutableStateOf(false)
    private var isItalic by mutableStateOf(false)
    private var isUnderline by mutableStateOf(false)

    // stroke
    private var _textStrokeColor by mutableStateOf(Color.Black)
    private var textStrokeHexColor by mutableStateOf("#000000")
    /**
     * Draw skips the stroke layer unless this is above zero.
     */
    private var textStrokeWidth by mutableStateOf(0f)

    // shadow
    private var _shadowColor by mutableStateOf(Color.Black)
    private var shadowColorHex by mutableStateOf("#000000")
    /**
     * In draw this is snapped to steps of 0.05 and multiplied by stickerOpacity to give the shadow
     * alpha.
     */
    private var textShadowOpacity by mutableStateOf(1.0f)
    private var textShadowBlurRadius by mutableStateOf(0f)
    var shadowOffsetX by mutableStateOf(0f)
    var shadowOffsetY by mutableStateOf(0f)

    private var _letterSpacing by mutableStateOf(0.sp)
    private var _textLineSpacing by mutableStateOf(18.sp)
    private var _gradientStartColor by mutableStateOf(Color.Black)
    private var _gradientEndColor by mutableStateOf(Color.Black)


    /**
     * Unscaled, so callers that need on-screen extent must apply scale or read bounds.
     */
    override val size: Size get() = textMeasurerSize

    override fun draw(drawScope: DrawScope, metadata: Any?) {
        // Any other metadata type, including null, throws, so callers must pass the measurer on
        // every draw.
        val textMeasurer = metadata as? TextMeasurer
            ?: throw IllegalStateException("TextMeasurer required for TextSticker")

        val fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        val fontStyle = if (isItalic) FontStyle.Italic else FontStyle.Normal
        val textDecoration = if (isUnderline) TextDecoration.Underline else TextDecoration.None

        // Worked example: opacity 0.73 gives 0.73 / 0.05 = 14.6, rounded to 15, so 0.75; with
        // stickerOpacity 0.5 the alpha is 0.375. An offset of 1.3 becomes 2.6, rounded to 3, so
        // 1.5.
        val shadow = Shadow(
            color = _shadowColor.copy(alpha = textShadowOpacity.snapTo(0.05f) * stickerOpacity),
            offset = Offset(
                shadowOffsetX.snapTo(0.5f),
                shadowOffsetY.snapTo(0.5f)
            ),
            blurRadius = textShadowBlurRadius.snapTo(0.5f)
        )


        // Both gradient colours and the solid colour have their alpha replaced by stickerOpacity,
        // whereas the stroke colour below multiplies its own alpha by it.
        val textStyle = if (textColorType == ColorType.GRADIENT) {
            textColorBrush = Brush.linearGradient(
                colors = listOf(
                    _gradientStartColor.copy(alpha = stickerOpacity),
                    _gradientEndColor.copy(alpha = stickerOpacity)
                )
            )



            TextStyle(
                brush = textColorBrush,
                fontSize = _fontSize,
                fontWeight = fontWeight,
                fontStyle = fontStyle,
                fontFamily = _fontFamily,
                letterSpacing = _letterSpacing,
                textDecoration = textDecoration,
                shadow = shadow,
                lineHeight = _textLineSpacing
            )
        } else {
            TextStyle(
                color = _textColor.copy(alpha = stickerOpacity),
                fontSize = _fontSize,
                fontWeight = fontWeight,
                fontStyle = fontStyle,
                fontFamily = _fontFamily,
                letterSpacing = _letterSpacing,
                textDecoration = textDecoration,
                shadow = shadow,
                lineHeight = _textLineSpacing
            )
        }

        // The text wraps and clips to the whole draw area, with its float size truncated to whole
        // pixels.
        val textLayoutResult = textMeasurer.measure(
            text = AnnotatedString(_text),
            style = textStyle,
            constraints = Constraints(
                maxWidth = drawScope.size.width.toInt(),
                maxHeight = drawScope.size.height.toInt()
            )
        )

        val strokeText = AnnotatedString(_text)
        val strokeStyle = if (textStrokeWidth > 0f) {
            textStyle.copy(
                color = _textStrokeColor.copy(alpha = _textStrokeColor.alpha * stickerOpacity),
                drawStyle = Stroke(width = textStrokeWidth)
            )
        } else null

        // This layout is measured on every draw, with a default TextStyle when there is no stroke,
        // yet it is only painted when the stroke width is positive.
        val strokeLayout = textMeasurer.measure(
            text = strokeText,
            style = strokeStyle ?: TextStyle(),
            constraints = Constraints(
                maxWidth = drawScope.size.width.toInt(),
                maxHeight = drawScope.size.height.toInt()
            )
        )

        // bounds (scale included)
        textMeasurerSize = textLayoutResult.size.toSize()
        // Example: a 100 by 40 layout at scale 1.5 gives a 150 by 60 box.
        val width = textMeasurerSize.width * scale
        val height = textMeasurerSize.height * scale
        val topLeft = offset
        // The bounds use the scaled size with offset as the top-left corner, matching the
        // area the transform below draws into.
        bounds = Rect(topLeft, Size(width, height))


        // The steps must run in this order: move to the centre of the scaled box, rotate, scale,
        // then shift back by half the unscaled size, so rotation pivots on the centre. With offset
        // (10, 20), a 100 by 40 layout and scale 1.5, the centre is (85, 50), and the shift of
        // -50, -20 becomes -75, -30 after scaling, which lands on (10, 20) before rotation.
        drawScope.drawContext.canvas.apply {
            save()

            val centerX = topLeft.x + width / 2
            val centerY = topLeft.y + height / 2
            translate(centerX, centerY)

            rotate(rotation)
            scale(scale, scale)
            translate(-textMeasurerSize.width / 2f, -textMeasurerSize.height / 2f)

            // The stroke is painted first so the filled text sits on top of the outline.
            if (textStrokeWidth > 0 ) {
                drawScope.drawText(strokeLayout, topLeft = Offset.Zero)
            }
            drawScope.drawText(textLayoutResult, topLeft = Offset.Zero)
            // Called before restore, so the border gets the same rotation and scale as the text.
            drawSelectionBorder(this@apply)
            restore()
        }

    }


    var text: String
        get() = _text
        set(value) {
            _text = value
        }


    fun getFontSize() = _fontSize


    fun setFontSize(value: TextUnit) {
        _fontSize = value
    }


    val hexTextColor: String get() = textColorHex
    /**
     * Switches back to solid mode and drops the brush, so the gradient colours stay stored but are
     * unused.
     */
    fun setTextColor(hexColor: String) {
        textColorHex = hexColor
        textColorType = ColorType.SOLID
        _textColor = StickerUtils.hexToColor(hexColor)
        textColorBrush = null
    }

    val colorType: ColorType get() = textColorType
    /**
     * The brush itself is not built here; the next draw creates it from the two parsed colours.
     */
    fun setTextGradient(hexStartColor: String, hexEndColor: String) {
        textColorType = ColorType.GRADIENT
        // In gradient mode hexTextColor returns both colours as "start, end" rather than a
        // single hex value.
        textColorHex = "$hexStartColor, $hexEndColor"

        _gradientStartColor = StickerUtils.hexToColor(hexStartColor)
        _gradientEndColor = StickerUtils.hexToColor(hexEndColor)
    }

    /**
     * The getter never returns null, even when no family has been set.
     */
    var fontFamily: FontFamily?
        get() = _fontFamily ?: FontFamily.Default
        set(fontFamily) {
            _fontFamily = fontFamily
        }


    var fontFile: String
        get() = _fontFile
        set(value) { _fontFile = value }

    /**
     * Cycles the mode 0 to 1 to 2 and back to 0 and rewrites the text to match. Mode 0 only
     * capitalises the first character: "hello" in mode 2 becomes "Hello", but text that is all
     * upper case stays so.
     */
    fun toggleTextCase(): TextSticker {
        letterCase = (letterCase + 1) % 3
        _text = when (letterCase) {
            0 -> _text.replaceFirstChar { it.uppercase() }
            1 -> _text.uppercase()
            else -> _text.lowercase()
        }
        return this
    }

    /**
     * Setting this only stores the mode and leaves the text unchanged.
     */
    var textLetterCase: Int
        get() = letterCase
        set(caseValue) {
            letterCase = caseValue
        }

    /**
     * Like the other toggles, returns this so calls can be chained.
     */
    fun toggleTextBold(): TextSticker {
        isBold = !isBold
        return this
    }

    var isTextBold: Boolean
        get() = isBold
        set(value) {
            isBold = value
        }

    fun toggleTextItalic(): TextSticker {
        isItalic = !isItalic
        return this
    }

    var isTextItalic: Boolean
        get() = isItalic
        set(value) {
            isItalic = value
        }

    fun toggleTextUnderlined(): TextSticker {
        isUnderline = !isUnderline
        return this
    }

    var isTextUnderline: Boolean
        get() = isUnderline
        set(value) {
            isUnderline = value
        }

    /**
     * Keeps the hex for strokeHexColor and the parsed Color for drawing.
     */
    fun setStrokeColor(strokeHexColor: String) {
        textStrokeHexColor = strokeHexColor
        _textStrokeColor = StickerUtils.hexToColor(strokeHexColor)
    }

    /**
     * Draw adds a stroke only for values above zero, and the width is scaled together with the
     * text.
     */
    var strokeWidth: Float
        get() = textStrokeWidth
        set(width) {
            textStrokeWidth = width
        }

    val strokeHexColor: String get() = textStrokeHexColor

    var shadowColor: String
        get() = shadowColorHex
        set(hexColor) {
            shadowColorHex = hexColor
            _shadowColor = StickerUtils.hexToColor(hexColor)
        }

    /**
     * Draw snaps this to steps of 0.5 before use.
     */
    var shadowBlurRadius: Float
        get() = textShadowBlurRadius
        set(value) {
            textShadowBlurRadius = value
        }

    var shadowOpacity: Float
        get() = textShadowOpacity
        set(value) {
            textShadowOpacity = value
        }



    /**
     * Replaces both components at once, unlike setShadowDirection.
     */
    var shadowOffset: Offset
        get() = Offset(shadowOffsetX, shadowOffsetY)
        set(offset) {
            shadowOffsetX = offset.x
            shadowOffsetY = offset.y
        }

    /**
     * Unlike setting shadowOffset, this adds the direction to the current offset, so repeated calls
     * move the shadow further each time.
     */
    fun setShadowDirection(direction: ShadowDirection) {
        shadowOffsetX += direction.dx
        shadowOffsetY += direction.dy
    }


    /**
     * Exposed as a bare Float, stored as sp; the getter returns the sp value.
     */
    var letterSpacing: Float
        get() = _letterSpacing.value
        set(value) {
            _letterSpacing = value.sp
        }

    var lineSpacing: Float
        get() = _textLineSpacing.value
        set(value) {
            _textLineSpacing = value.sp
        }

    /**
     * Rounds to the nearest multiple of step: 0.26 with step 0.05 gives 5.2, rounded to 5, so
     * 0.25. An exact half rounds up.
     */
    private fun Float.snapTo(step: Float): Float {
        return (this / step).roundToInt() * step
    }

}
