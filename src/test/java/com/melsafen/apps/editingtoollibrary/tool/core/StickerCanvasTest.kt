/*
 * Drives StickerCanvas in a 200x200 off-screen scene at one pixel per dp, with the scene content
 * acting as the caller: it passes the ViewModel's FRONT list and feeds each reported sticker back
 * as the selection. Helpers add stickers, render frames and send press, move and release events at
 * pixel positions, and tests read back pixels, reported selections, drag callbacks and the
 * stickers' fields. Content is set once, and tests change the list and sticker fields afterwards,
 * expecting the next render to show it.
 */
package com.melsafen.apps.editingtoollibrary.tool.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide.FRONT
import com.melsafen.apps.editingtoollibrary.tool.models.ColorModel
import com.melsafen.apps.editingtoollibrary.viewModel.StickerEditorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StickerCanvasTest {
    private val viewModel = StickerEditorViewModel()
    /**
     * Every value passed to onStickerSelected, in order, including null for taps on empty space.
     */
    private val reported = mutableListOf<Sticker?>()
    private val dragEvents = mutableListOf<String>()

    // The caller's part: it holds the ViewModel's list and passes the reported sticker back.
    private val scene = ImageComposeScene(200, 200, Density(1f)).apply {
        // The selection lives in the scene's state, so a reported sticker reaches the canvas as
        // selectedSticker on the next recomposition.
        setContent {
            var selectedSticker by remember { mutableStateOf<Sticker?>(null) }
            StickerCanvas(
                modifier = Modifier,
                stickers = viewModel.getStickersList(FRONT),
                selectedSticker = selectedSticker,
                canvasSize = 200.dp,
                onStickerSelected = { selectedSticker = it; reported += it },
                onDragStart = { dragEvents += "start" },
                onDragEnd = { dragEvents += "end" }
            )
        }
    }

    @After
    fun close() = scene.close()

    /** A 20x20 sticker at [at], scale 1, whose left [opaqueWidth] columns are [color] and the rest transparent. */
    private fun addImage(color: Color, at: Offset, opaqueWidth: Float = 20f): ImageSticker {
        val bitmap = ImageBitmap(20, 20)
        // Only columns 0 up to opaqueWidth are painted; the rest keeps the new bitmap's
        // transparent pixels, which the rotation and tint tests read.
        Canvas(bitmap).drawRect(Rect(0f, 0f, opaqueWidth, 20f), Paint().apply { this.color = color })
        return ImageSticker(bitmap).apply {
            setPosition(at.x, at.y)
            // scaleBy(1f) gives scale 1, so the sticker covers exactly 20x20 px from its offset
            // instead of a new image sticker's larger default scale.
            scaleBy(1f)
            viewModel.addSticker(this, FRONT)
        }
    }

    private fun addText(configure: TextSticker.() -> Unit = {}) = TextSticker().apply {
        text = "Hello"
        setPosition(20f, 20f)
        configure()
        viewModel.addSticker(this, FRONT)
    }

    private fun pixels(): PixelMap = scene.render().toComposeImageBitmap().toPixelMap()

    private fun PixelMap.count(predicate: (Color) -> Boolean) =
        (0 until width).sumOf { x -> (0 until height).count { y -> predicate(this[x, y]) } }

    /**
     * One flag per pixel, column by column, for alpha above 0.5: counting the flags compares how
     * much ink there is, and comparing whole lists detects any change in shape.
     */
    private fun PixelMap.ink() = (0 until width).flatMap { x -> (0 until height).map { y -> this[x, y].alpha > 0.5f } }

    /**
     * Requires near-full alpha and each channel within 0.1, so antialiased edges and
     * half-transparent pixels don't match.
     */
    private fun Color.isNear(other: Color) = alpha > 0.9f &&
        listOf(red - other.red, green - other.green, blue - other.blue).all { kotlin.math.abs(it) < 0.1f }

    private fun tap(at: Offset) {
        // Rendering first lays out the content before the press arrives; rendering after lets the
        // reported selection recompose into the canvas.
        scene.render()
        scene.sendPointerEvent(PointerEventType.Press, at)
        scene.sendPointerEvent(PointerEventType.Release, at)
        scene.render()
    }

    private fun dragRight(from: Offset, by: Float) {
        scene.sendPointerEvent(PointerEventType.Press, from)
        // Moves in 5 px steps with a render after each, then releases at the full distance: by 60
        // gives 12 moves, the last at from + 60.
        for (step in 1..(by / 5f).toInt()) {
            scene.sendPointerEvent(PointerEventType.Move, from + Offset(step * 5f, 0f))
            scene.render()
        }
        scene.sendPointerEvent(PointerEventType.Release, from + Offset(by, 0f))
        scene.render()
    }

    @Test
    fun drawsEachStickerInListOrderAtOffsetScaleRotationAndOpacity() {
        addImage(Color.Blue, Offset(20f, 20f))
        addImage(Color.Red, Offset(30f, 30f))
        addImage(Color.Green, Offset(100f, 20f)).scaleBy(2f)
        // Turned 180 degrees, the opaque left half lands on the right: (115, 110) must be blue and
        // (105, 110) empty.
        addImage(Color.Blue, Offset(100f, 100f), opaqueWidth = 10f).stickerRotation = 180f
        addImage(Color.Blue, Offset(20f, 150f)).opacity = 0.5f

        val pixels = pixels()
        // Blue covers 20..39 and red 30..49, so (35, 35) being red shows the later list entry
        // drawn on top.
        assertTrue(pixels[25, 25].isNear(Color.Blue))
        assertTrue(pixels[35, 35].isNear(Color.Red))
        assertEquals(0f, pixels[60, 25].alpha)
        // At scale 2 the green sticker at (100, 20) reaches (135, 55), past its 20 px size.
        assertTrue(pixels[135, 55].isNear(Color.Green))
        assertTrue(pixels[115, 110].isNear(Color.Blue))
        assertEquals(0f, pixels[105, 110].alpha)
        // Opacity 0.5 halves the alpha of the opaque blue.
        assertEquals(0.5f, pixels[25, 155].alpha, 0.02f)
    }

    @Test
    fun selectedHasDashedRedBorderNoneWhileLockedAndHiddenIsNotDrawn() {
        val image = addImage(Color.Blue, Offset(20f, 20f))
        tap(Offset(30f, 30f))
        // After the tap the top edge row y = 20 holds both red and non-red pixels, which is what
        // makes the border dashed.
        val topEdge = (20 until 40).map { x -> pixels()[x, 20].isNear(Color.Red) }
        assertTrue(topEdge.contains(true) && topEdge.contains(false))

        // Once locked no red border pixel remains, and once hidden nothing is drawn at all.
        viewModel.toggleStickerLock(image, FRONT)
        assertEquals(0, pixels().count { it.isNear(Color.Red) })

        viewModel.toggleStickerVisibility(image, FRONT)
        assertEquals(0, pixels().count { it.alpha > 0f })
    }

    @Test
    fun tapSelectsTopmostOnceAndEmptySpaceReportsNullAndIsLogged() {
        val logged = mutableListOf<String>()
        // Replaces Kermit's log writers with one that keeps "tag: message" strings, so the
        // selection logs can be checked.
        Logger.setLogWriters(object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                logged += "$tag: $message"
            }
        })
        addImage(Color.Blue, Offset(20f, 20f))
        val top = addImage(Color.Red, Offset(30f, 30f))

        // (35, 35) lies in both stickers and the topmost, added last, is reported once; the second
        // tap on it reports nothing, and the empty-space tap reports null.
        tap(Offset(35f, 35f))
        tap(Offset(35f, 35f))
        tap(Offset(150f, 150f))
        assertEquals(listOf(top, null), reported)
        // Each report is logged with the sticker's string form, and the last line logged is the
        // null one.
        assertTrue(logged.contains("Logofai-tool-kmp: Selected Sticker: $top"))
        assertEquals("Logofai-tool-kmp: Selected Sticker: null", logged.last())
    }

    @Test
    fun dragOnSelectedMovesItAndLockedStays() {
        val image = addImage(Color.Blue, Offset(20f, 20f))
        tap(Offset(30f, 30f))
        // Dragging 60 px right from (30, 30) moves the offset from 20 to about 80 and leaves y
        // alone, with one start and one end.
        dragRight(Offset(30f, 30f), 60f)
        assertEquals(80f, image.offset.x, 1f)
        assertEquals(20f, image.offset.y)
        assertEquals(listOf("start", "end"), dragEvents)

        viewModel.toggleStickerLock(image, FRONT)
        // (90, 30) lies on the moved sticker; locked, it stays at 80, yet the drag callbacks still
        // fire.
        dragRight(Offset(90f, 30f), 60f)
        assertEquals(80f, image.offset.x, 1f)
        assertEquals(listOf("start", "end", "start", "end"), dragEvents)
    }

    @Test
    fun dragStartingOffTheSelectedStickerMovesNothingAndLaterTapsStillDeselectIt() {
        val image = addImage(Color.Blue, Offset(20f, 20f))
        val other = addImage(Color.Green, Offset(100f, 20f))
        tap(Offset(30f, 30f))
        // The press at (100, 100) misses the selected sticker, so nothing moves, though start and
        // end are still reported.
        dragRight(Offset(100f, 100f), 60f)
        assertEquals(Offset(20f, 20f), image.offset)
        assertEquals(listOf("start", "end"), dragEvents)

        // Tapping the other sticker moves isSelected to it, and the empty-space tap afterwards
        // leaves no border drawn.
        tap(Offset(110f, 30f))
        assertEquals(listOf(false, true), listOf(image.isSelected, other.isSelected))
        tap(Offset(150f, 150f))
        assertEquals(0, pixels().count { it.isNear(Color.Red) })
    }

    @Test
    fun textColourGradientBoldItalicUnderlineAndFont() {
        val plain = addText().let { pixels() }
        assertTrue(plain.count { it.isNear(Color.Black) } > 0)
        fun look(configure: TextSticker.() -> Unit): PixelMap {
            // Clearing the FRONT list first means each render shows only the one sticker styled by
            // configure.
            viewModel.getStickersList(FRONT).clear()
            addText(configure)
            return pixels()
        }
        assertTrue(look { setTextColor("#FF0000") }.count { it.isNear(Color.Red) } > 0)
        val gradient = look { setTextGradient("#FF0000", "#0000FF") }
        assertTrue(gradient.count { it.alpha > 0.9f && it.red > 0.7f } > 0)
        assertTrue(gradient.count { it.alpha > 0.9f && it.blue > 0.7f } > 0)
        val plainInk = plain.ink()
        assertTrue(look { isTextBold = true }.ink().count { it } > plainInk.count { it })
        assertNotEquals(plainInk, look { isTextItalic = true }.ink())
        assertNotEquals(plainInk, look { fontFamily = FontFamily.Serif }.ink())
        val underlined = look { isTextUnderline = true }
        // Some row must be inked across all of x 20..59, a line running under the letters as an
        // underline gives.
        assertTrue((0 until 200).any { y -> (20 until 60).all { x -> underlined[x, y].alpha > 0.5f } })
    }

    @Test
    fun textSpacingStrokeAndShadow() {
        // size is read after a render, since the test expects it to follow the last drawn layout;
        // both stickers stay in the list.
        val plain = addText { text = "Hello\nworld" }.also { pixels() }
        val plainSize = plain.size
        val spaced = addText { text = "Hello\nworld"; letterSpacing = 5f; lineSpacing = 40f }.also { pixels() }.size
        assertTrue(spaced.width > plainSize.width && spaced.height > plainSize.height)
        plain.setFontSize(30.sp)
        pixels()
        assertTrue(plain.size.width > plainSize.width)

        viewModel.getStickersList(FRONT).clear()
        val text = addText { setTextColor("#FF0000"); setStrokeColor("#00FF00") }
        // With the default stroke width no green stroke shows; width 3 makes it appear.
        assertEquals(0, pixels().count { it.isNear(Color.Green) })
        text.strokeWidth = 3f
        assertTrue(pixels().count { it.isNear(Color.Green) } > 0)
        text.shadowColor = "#0000FF"
        text.shadowOffset = Offset(6f, 6f)
        text.opacity = 0.5f
        // Fill, stroke and the shadow of each, all at half alpha, reach at most 0.94 where they overlap.
        assertEquals(0, pixels().count { it.alpha > 0.95f })
        text.opacity = 1f

        text.strokeWidth = 0f
        // With no stroke the blue pixels are the shadow alone; blur spreads them so the count
        // changes, and zero shadow opacity removes them.
        val shadow = pixels().count { it.isNear(Color.Blue) }
        assertTrue(shadow > 0)
        text.shadowBlurRadius = 4f
        assertNotEquals(shadow, pixels().count { it.isNear(Color.Blue) })
        text.shadowOpacity = 0f
        assertEquals(0, pixels().count { it.blue > 0.5f })
    }

    @Test
    fun solidTintKeepsShapeGradientOverlayAndReset() {
        val image = addImage(Color.Blue, Offset(20f, 20f), opaqueWidth = 10f)
        // A solid tint recolours only the opaque columns 20..29, and (35, 30) stays empty.
        viewModel.updateStickerColor(image, ColorModel(color = "#FF0000", colorType = "SOLID"), FRONT)
        var pixels = pixels()
        assertTrue(pixels[25, 30].isNear(Color.Red))
        assertEquals(0f, pixels[35, 30].alpha)

        viewModel.updateStickerColor(
            image, ColorModel(colorType = "GRADIENT", startColor = "#FF0000", endColor = "#0000FF"), FRONT
        )
        pixels = pixels()
        // The gradient fills the whole 20x20 box, the transparent columns too, and runs from red
        // at the top to blue at the bottom.
        assertTrue(pixels[35, 21].red > pixels[35, 38].red)
        assertTrue(pixels[35, 38].blue > pixels[35, 21].blue)
        image.opacity = 0.5f
        assertEquals(0.5f, pixels()[35, 30].alpha, 0.02f)
        image.opacity = 1f

        // Reset restores the original blue and the transparent half.
        image.resetImageColor()
        pixels = pixels()
        assertTrue(pixels[25, 30].isNear(Color.Blue))
        assertEquals(0f, pixels[35, 30].alpha)
    }
}
