/*
 * Checks StickerEditorViewModel's edits on one text and one image sticker in the FRONT list, and
 * through assertUndoRedo that each edit is a single undo step that redo reapplies. Slider edits
 * take two calls: an update changes the sticker while the slider moves, then a push records the
 * value from before, which is what undo restores. Undo and redo lists are kept per side, a new
 * action empties that side's redo list, and reapplying the colour or font already set records
 * nothing.
 */
package com.melsafen.apps.editingtoollibrary.viewModel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import com.melsafen.apps.editingtoollibrary.tool.core.ImageSticker
import com.melsafen.apps.editingtoollibrary.tool.core.TextSticker
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide.BACK
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide.FRONT
import com.melsafen.apps.editingtoollibrary.tool.models.ColorModel
import com.melsafen.apps.editingtoollibrary.tool.models.ColorType
import com.melsafen.apps.editingtoollibrary.tool.models.Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.melsafen.logofai.tool.kmp.editingTool.enums.MoveDirection
import org.melsafen.logofai.tool.kmp.editingTool.enums.RotateDirection
import org.melsafen.logofai.tool.kmp.editingTool.enums.ShadowDirection

class StickerEditorViewModelTest {
    private val viewModel = StickerEditorViewModel()
    private val text = TextSticker().apply { text = "hello world" }
    private val image = ImageSticker(ImageBitmap(10, 10))

    /**
     * Text is added before image, so the FRONT list starts as [text, image].
     */
    init {
        viewModel.addSticker(text, FRONT)
        viewModel.addSticker(image, FRONT)
    }

    private fun solid(hex: String) = ColorModel(color = hex, colorType = "SOLID")
    private fun gradient(start: String, end: String) =
        ColorModel(colorType = "GRADIENT", startColor = start, endColor = end)

    /** The action has given [after]; undo on [side] restores [before] and redo gives [after] again. */
    private fun <T> assertUndoRedo(before: T, after: T, side: CanvasSide = FRONT, read: () -> T) {
        assertEquals(after, read())
        viewModel.undo(side)
        assertEquals(before, read())
        viewModel.redo(side)
        assertEquals(after, read())
    }

    @Test
    fun addIsUndoableThenReorderShowLockRemove() {
        val third = TextSticker()
        viewModel.addSticker(third, FRONT)
        // Adding records a step: undo drops the third sticker and redo appends it again.
        assertUndoRedo(listOf(text, image), listOf(text, image, third)) { viewModel.frontStickers.toList() }

        // Moving index 0 to index 2 takes text out first and puts it last, giving [image, third,
        // text].
        viewModel.reorderStickers(0, 2, FRONT)
        assertEquals(listOf(image, third, text), viewModel.frontStickers.toList())
        viewModel.toggleStickerVisibility(image, FRONT)
        assertFalse(image.isVisible)
        viewModel.toggleStickerLock(third, FRONT)
        assertTrue(third.isLocked)
        viewModel.removeSticker(text, FRONT)
        assertEquals(listOf(image, third), viewModel.frontStickers.toList())
    }

    @Test
    fun moveByAmountAndByUndoableStep() {
        viewModel.moveSticker(text, 5f, -3f, FRONT)
        assertEquals(Offset(5f, -3f), text.offset)
        // A DOWN step adds 10 to y, from -3 to 7, and undo returns to the offset moveSticker left.
        viewModel.moveStickerInDirection(text, MoveDirection.DOWN, FRONT)
        assertUndoRedo(Offset(5f, -3f), Offset(5f, 7f)) { text.offset }
    }

    @Test
    fun resizeFromSliderThenRecordIt() {
        // Slider 100 sets the scale to 2.5; the push records 1.48, a new image sticker's scale, as
        // the value undo goes back to.
        viewModel.setStickerSize(image, 100f, FRONT)
        viewModel.pushStickerSizeUndoRedo(image, 1.48f, image.scale, FRONT)
        assertUndoRedo(1.48f, 2.5f) { image.scale }
    }

    @Test
    fun rotateOneStep() {
        // Each rotation step is 10 degrees, and LEFT turns back to 0.
        viewModel.updateStickerRotation(text, RotateDirection.RIGHT, FRONT)
        assertUndoRedo(0f, 10f) { text.stickerRotation }
        viewModel.updateStickerRotation(text, RotateDirection.LEFT, FRONT)
        assertEquals(0f, text.stickerRotation)
    }

    @Test
    fun opacityFromSliderThenRecordIt() {
        // Slider 40 gives opacity 0.4, and the push records 1 as the value before.
        viewModel.updateStickerOpacity(image, 40f, FRONT)
        viewModel.pushStickerOpacityUndoRedo(image, 1f, FRONT)
        assertUndoRedo(1f, 0.4f) { image.stickerOpacity }
    }

    @Test
    fun recolourTextAndImageSolidOrGradient() {
        viewModel.updateStickerColor(text, solid("#FF0000"), FRONT)
        // A new text sticker is solid black; a solid colour sets the hex and keeps the type SOLID.
        assertUndoRedo("#000000" to ColorType.SOLID, "#FF0000" to ColorType.SOLID) {
            text.hexTextColor to text.colorType
        }
        viewModel.updateStickerColor(text, gradient("#FF0000", "#0000FF"), FRONT)
        // A gradient is stored in the same hex field as start and end joined by a comma and a
        // space.
        assertUndoRedo("#FF0000" to ColorType.SOLID, "#FF0000, #0000FF" to ColorType.GRADIENT) {
            text.hexTextColor to text.colorType
        }
        viewModel.updateStickerColor(image, solid("#00FF00"), FRONT)
        // An image starts as ORIGINAL with a black hex, and a solid tint switches its type to
        // SOLID.
        assertUndoRedo("#000000" to ColorType.ORIGINAL, "#00FF00" to ColorType.SOLID) {
            image.hexColor to image.imageColorType
        }
        viewModel.updateStickerColor(image, gradient("#FF0000", "#0000FF"), FRONT)
        assertUndoRedo("#00FF00" to ColorType.SOLID, "#FF0000, #0000FF" to ColorType.GRADIENT) {
            image.hexColor to image.imageColorType
        }
        // applyStickerColor sets a solid colour directly; only the result is checked here.
        viewModel.applyStickerColor(image, "#123456")
        assertEquals("#123456" to ColorType.SOLID, image.hexColor to image.imageColorType)
    }

    @Test
    fun fontCaseBoldItalicUnderline() {
        viewModel.changeFont(text, Font("Serif", FontFamily.Serif), FRONT)
        // The font change keeps both the family and its name, which starts as Default.
        assertUndoRedo(FontFamily.Default to "Default", FontFamily.Serif to "Serif") {
            text.fontFamily to text.fontFile
        }
        viewModel.toggleTextCase(text, FRONT)
        // Toggling case upper-cases the text and moves textLetterCase from 0 to 1, both undone
        // together.
        assertUndoRedo("hello world" to 0, "HELLO WORLD" to 1) { text.text to text.textLetterCase }
        viewModel.toggleTextBold(text, FRONT)
        assertUndoRedo(false, true) { text.isTextBold }
        viewModel.toggleTextItalic(text, FRONT)
        assertUndoRedo(false, true) { text.isTextItalic }
        viewModel.toggleTextUnderline(text, FRONT)
        assertUndoRedo(false, true) { text.isTextUnderline }
    }

    @Test
    fun shadowColourBlurOpacityDirection() {
        viewModel.updateShadowColor(text, solid("#00FF00"), FRONT)
        assertUndoRedo("#000000", "#00FF00") { text.shadowColor }
        viewModel.updateTextShadowBlur(text, 4f, FRONT)
        viewModel.pushShadowBlurRadiusUndoRedo(text, 0f, FRONT)
        // Blur follows the slider pattern: update live, then push the value from before.
        assertUndoRedo(0f, 4f) { text.shadowBlurRadius }
        viewModel.updateTextShadowOpacity(text, 30f, FRONT)
        viewModel.pushTextShadowOpacityUndoRedo(text, 1f, FRONT)
        // Slider 30 gives shadow opacity 0.3.
        assertUndoRedo(1f, 0.3f) { text.shadowOpacity }
        viewModel.updateShadowDirection(text, ShadowDirection.RIGHT, FRONT)
        // A RIGHT direction sets the shadow offset from zero to (3, 0).
        assertUndoRedo(Offset.Zero, Offset(3f, 0f)) { text.shadowOffset }
    }

    @Test
    fun letterAndLineSpacing() {
        viewModel.updateTextLetterSpacing(text, 2f, FRONT)
        viewModel.pushTextLetterSpaceUndoRedo(text, 0f, FRONT)
        assertUndoRedo(0f, 2f) { text.letterSpacing }
        viewModel.updateTextLineSpacing(text, 30f, FRONT)
        viewModel.pushTextLineSpaceUndoRedo(text, 18f, FRONT)
        // Undo returns to the pushed 18.
        assertUndoRedo(18f, 30f) { text.lineSpacing }
    }

    @Test
    fun strokeWidthFromSliderAndStrokeColour() {
        // Stroke slider 100 gives a width of 7, as mapSliderToStroke does.
        viewModel.updateTextStrokeWidth(text, 100f, FRONT)
        viewModel.pushStrokeWidthUndoRedo(text, 0f, FRONT)
        assertUndoRedo(0f, 7f) { text.strokeWidth }
        viewModel.updateTextStrokeColor(text, solid("#FFFFFF"), FRONT)
        // Stroke colour starts black and its change is recorded as one step.
        assertUndoRedo("#000000", "#FFFFFF") { text.strokeHexColor }
    }

    @Test
    fun undoOnFrontLeavesBackAloneAndNewActionClearsRedo() {
        val back = TextSticker()
        viewModel.addSticker(back, BACK)
        viewModel.moveStickerInDirection(text, MoveDirection.RIGHT, FRONT)
        viewModel.moveStickerInDirection(back, MoveDirection.LEFT, BACK)

        // Undo on FRONT reverts only the text's RIGHT step; the back sticker keeps its LEFT step
        // of -10 until BACK is undone.
        viewModel.undo(FRONT)
        assertEquals(Offset.Zero, text.offset)
        assertEquals(Offset(-10f, 0f), back.offset)
        viewModel.undo(BACK)
        assertEquals(Offset.Zero, back.offset)

        // A new FRONT action empties FRONT's redo list, so the undone RIGHT step can no longer be
        // redone, while BACK keeps its one redo entry.
        viewModel.updateStickerRotation(text, RotateDirection.RIGHT, FRONT)
        assertTrue(viewModel.getRedoList(FRONT).isEmpty())
        assertEquals(1, viewModel.getRedoList(BACK).size)
        viewModel.redo(FRONT)
        assertEquals(Offset.Zero, text.offset)
    }

    @Test
    fun theColourOrFontAlreadyAppliedRecordsNothing() {
        val apply = {
            viewModel.updateStickerColor(text, gradient("#FF0000", "#0000FF"), FRONT)
            viewModel.updateStickerColor(image, solid("#00FF00"), FRONT)
            viewModel.changeFont(text, Font("Serif", FontFamily.Serif), FRONT)
            viewModel.updateShadowColor(text, solid("#00FF00"), FRONT)
            viewModel.updateTextStrokeColor(text, solid("#FFFFFF"), FRONT)
        }
        // The first call changes every value and records steps; the second asks for the same
        // values and must leave the undo list the same size.
        apply()
        val recorded = viewModel.getUndoList(FRONT).size
        apply()
        assertEquals(recorded, viewModel.getUndoList(FRONT).size)
    }

    @Test
    fun aLockedOrHiddenStickerNeitherMovesNorScales() {
        // Each toggle is turned on, checked and turned off again so the next pass starts from a
        // free, visible sticker; while on, neither a move nor a slider resize changes the offset
        // or the 1.48 scale.
        for (toggle in listOf(viewModel::toggleStickerLock, viewModel::toggleStickerVisibility)) {
            toggle(image, FRONT)
            viewModel.moveSticker(image, 5f, 5f, FRONT)
            viewModel.setStickerSize(image, 100f, FRONT)
            assertEquals(Offset.Zero, image.offset)
            assertEquals(1.48f, image.scale)
            toggle(image, FRONT)
        }
    }
}
