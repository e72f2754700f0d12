/*
 * Keeps two independent layers of stickers, front and back, as observable Compose lists, with a
 * separate undo stack and redo stack for each side, and runs every editing operation through them.
 * Most edit methods find the sticker on the chosen side's list, mutate that object in place, store
 * it back at its index and push a StickerState holding the previous and new values. Slider-driven
 * properties are split into two calls: an update method applied repeatedly while the value
 * changes, then a push method called once afterwards that reads the sticker's current value as the
 * new one. undo and redo move the latest state between a side's two stacks and hand it to
 * restoreStickerState, which assigns the stored values back onto the same sticker object.
 */
package com.melsafen.apps.editingtoollibrary.viewModel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.ViewModel

import com.melsafen.apps.editingtoollibrary.tool.core.ImageSticker
import com.melsafen.apps.editingtoollibrary.tool.core.Sticker
import com.melsafen.apps.editingtoollibrary.tool.core.TextSticker
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide
import com.melsafen.apps.editingtoollibrary.tool.models.ColorModel
import com.melsafen.apps.editingtoollibrary.tool.models.ColorType
import com.melsafen.apps.editingtoollibrary.tool.models.Font
import com.melsafen.apps.editingtoollibrary.tool.models.StickerState
import com.melsafen.apps.editingtoollibrary.tool.utils.COLOR_SOLID
import com.melsafen.apps.editingtoollibrary.tool.utils.StickerUtils
import com.melsafen.apps.editingtoollibrary.tool.utils.TYPE_REDO
import com.melsafen.apps.editingtoollibrary.tool.utils.TYPE_UNDO

import org.melsafen.logofai.tool.kmp.editingTool.enums.ActionType
import org.melsafen.logofai.tool.kmp.editingTool.enums.MoveDirection
import org.melsafen.logofai.tool.kmp.editingTool.enums.RotateDirection
import org.melsafen.logofai.tool.kmp.editingTool.enums.ShadowDirection

/**
 * As a ViewModel, this state outlives configuration changes of the screen that owns it, so
 * stickers and history survive recreation of that screen.
 */
class StickerEditorViewModel : ViewModel() {
    /**
     * List order is the order that reorderStickers changes, and each edit method finds its sticker
     * here by indexOf.
     */
    private val _frontStickers = mutableStateListOf<Sticker>()
    /**
     * The public property refers to the same mutable list as the private one, so callers can
     * change it directly.
     */
    val frontStickers = _frontStickers

    private val _backStickers = mutableStateListOf<Sticker>()
    val backStickers = _backStickers

    /**
     * Undo stack for the front side: the last element is the most recent action and is the one
     * undo removes.
     */
    private val frontUndoList = mutableStateListOf<StickerState>()

    /**
     * Redo stack for the front side, filled by undo and emptied whenever pushToUndo records a new
     * front state.
     */
    private val frontRedoList = mutableStateListOf<StickerState>()

    /**
     * Back-side undo stack, kept apart from the front one so that undoing on one side never
     * touches the other.
     */
    private val backUndoList = mutableStateListOf<StickerState>()

    /**
     * Back-side redo stack, filled by undo and emptied by pushToUndo for the back side.
     */
    private val backRedoList = mutableStateListOf<StickerState>()

    /**
     * Appends the sticker to the end of the chosen side's list and records an ADD state, so undo
     * removes this sticker and redo appends it again.
     */
    fun addSticker(sticker: Sticker, canvasSide: CanvasSide) {
        when (canvasSide) {
            CanvasSide.FRONT -> _frontStickers += sticker
            CanvasSide.BACK -> _backStickers += sticker
        }
        val stickerState = StickerState(actionType = ActionType.ADD, sticker = sticker)
        pushToUndo(stickerState, canvasSide)
    }

    /**
     * Selects the live list for a side; the edit methods below read and write through it, so their
     * changes land in the same list the public fields expose.
     */
    fun getStickersList(side: CanvasSide): SnapshotStateList<Sticker> =
        when (side) {
            CanvasSide.FRONT -> frontStickers
            CanvasSide.BACK -> backStickers
        }

    /**
     * Returns the side's undo stack itself rather than a copy, so any change a caller makes to it
     * alters that side's history.
     */
    fun getUndoList(side: CanvasSide): SnapshotStateList<StickerState> =
        when (side) {
            CanvasSide.FRONT -> frontUndoList
            CanvasSide.BACK -> backUndoList
        }

    /**
     * Returns the side's redo stack itself rather than a copy, with the same effect on history as
     * getUndoList.
     */
    fun getRedoList(side: CanvasSide): SnapshotStateList<StickerState> =
        when (side) {
            CanvasSide.FRONT -> frontRedoList
            CanvasSide.BACK -> backRedoList
        }

    /**
     * Moves one sticker to a new position in the side's list without recording a history entry.
     */
    fun reorderStickers(from: Int, to: Int, side: CanvasSide) {
        val stickerList = getStickersList(side)
        // Both indices must already exist: in a list of three, to = 3 is rejected, so the call
        // returns without changing anything.
        if (from !in stickerList.indices || to !in stickerList.indices) return
        // Removing first shifts later items left and add then inserts at to in the shortened list:
        // [A, B, C] with from 0 and to 2 becomes [B, C] and then [B, C, A].
        val item = stickerList.removeAt(from)
        stickerList.add(to, item)
    }

    /**
     * Flips isVisible only for a sticker found on this side's list; a sticker that is not on it is
     * left unchanged.
     */
    fun toggleStickerVisibility(sticker: Sticker, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            sticker.isVisible = !sticker.isVisible
            // The same object is stored back at its own index after being mutated; this write-back
            // step follows most edits in this class.
            stickerList[index] = sticker
        }
    }

    /**
     * Flips isLocked under the same rule as visibility: only a sticker found on this side's list
     * is changed.
     */
    fun toggleStickerLock(sticker: Sticker, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            sticker.isLocked = !sticker.isLocked
            stickerList[index] = sticker
        }
    }

    /**
     * Removes the first element equal to the sticker from the side's list; nothing happens if it
     * is absent.
     */
    fun removeSticker(sticker: Sticker, side: CanvasSide) {
        getStickersList(side).remove(sticker)
    }

    /**
     * Shifts the sticker by dx and dy through its own translate; a null sticker or one missing
     * from the side's list is ignored. It records no state itself, and moveStickerInDirection adds
     * its own entry around this call.
     */
    fun moveSticker(sticker: Sticker?, dx: Float, dy: Float, side: CanvasSide) {
        sticker ?: return
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            sticker.translate(dx, dy)
            stickerList[index] = sticker
        }
    }

    /**
     * Only a TextSticker present on the side's list is changed. The font name is stored as
     * fontFile and is the value used to detect a repeat.
     */
    fun changeFont(sticker: Sticker, font: Font, side: CanvasSide) {
        val stickerList = getStickersList(side)

        val index = stickerList.indexOf(sticker)

        if (index != -1 && sticker is TextSticker) {
            // Both values are captured before the assignments below so the RE_FONT state can put
            // them back on undo.
            val previousFontFamily = sticker.fontFamily
            val previousFontFile = sticker.fontFile

            // Choosing the font whose name is already the fontFile returns before anything is
            // changed or recorded, so repeated taps on one font add no history.
            if (previousFontFile == font.name) {
                return
            }

            sticker.fontFamily = font.fontFamily
            sticker.fontFile = font.name

            stickerList[index] = sticker

            val stickerState = StickerState(
                actionType = ActionType.RE_FONT,
                sticker = sticker,
                previousFontFamily = previousFontFamily,
                newFontFamily = font.fontFamily,
                previousFontFile = previousFontFile,
                newFontFile = font.name
            )

            pushToUndo(stickerState, side)
        }
    }

    /**
     * Converts the slider position with StickerUtils.mapSliderToScale and passes the result to
     * scaleBy. No history is recorded here; pushStickerSizeUndoRedo records the resize separately.
     */
    fun setStickerSize(sticker: Sticker, sliderValue: Float, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val scale = StickerUtils.mapSliderToScale(sliderValue)
            sticker.scaleBy(scale)
            stickerList[index] = sticker
        }
    }

    /**
     * Records a RESIZE entry from values supplied by the caller; restoreStickerState later passes
     * previousSize or newSize to scaleBy, so they must be in the form scaleBy accepts.
     */
    fun pushStickerSizeUndoRedo(
        sticker: Sticker, previousSize: Float, newSize: Float, side: CanvasSide
    ) {
        val stickerState = StickerState(
            actionType = ActionType.RESIZE,
            sticker = sticker,
            previousScale = previousSize,
            newScale = newSize
        )
        pushToUndo(stickerState, side)
    }

    /**
     * Moves by the fixed dx and dy carried by the direction and records a REPOSITION entry with
     * the offset before and after the move; undo and redo assign those positions through
     * setPosition rather than moving by a delta.
     */
    fun moveStickerInDirection(sticker: Sticker?, direction: MoveDirection, canvasSide: CanvasSide) {
        sticker ?: return
        // Read before moveSticker runs so the entry holds the position to return to.
        val currentPosition = sticker.offset
        moveSticker(sticker, direction.dx, direction.dy, canvasSide)
        val newPosition = sticker.offset

        val stickerState = StickerState(
            actionType = ActionType.REPOSITION,
            sticker = sticker,
            previousPosition = currentPosition,
            newPosition = newPosition
        )
        pushToUndo(stickerState, canvasSide)
    }

    /**
     * Branches on sticker type and on whether the ColorModel is solid. Each branch compares the
     * current color string with the requested one and does not record when they match, so picking
     * the current color again adds no history entry.
     */
    fun updateStickerColor(sticker: Sticker, color: ColorModel, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker is TextSticker) {
            // A solid color is compared as one string, such as "#FF0000"; the gradient branch
            // below builds a "start, end" string and compares that instead.
            if (color.colorType == COLOR_SOLID) {
                val previousColor = sticker.hexTextColor
                val previousColorType = sticker.colorType

                if (previousColor != color.color) {
                    sticker.setTextColor(color.color)

                    val stickerState = StickerState(
                        actionType = ActionType.TEXT_RECOLOR,
                        sticker = sticker,
                        previousColorType = previousColorType,
                        newColorType = sticker.colorType,
                        previousColor = previousColor,
                        newColor = sticker.hexTextColor
                    )

                    pushToUndo(stickerState, side)
                }
            } else {
                val previousColor = sticker.hexTextColor
                val previousColorType = sticker.colorType

                // Built in the same "start, end" form that applyStickerColor splits on the comma
                // during undo and redo: "#FF0000, #0000FF" yields two trimmed parts and is
                // replayed as a gradient, while a one-part string is replayed as a solid color.
                val newColorString = "${color.startColor}, ${color.endColor}"
                if (previousColor != newColorString) {
                    sticker.setTextGradient(color.startColor, color.endColor)

                    val stickerState = StickerState(
                        actionType = ActionType.IMAGE_RECOLOR,
                        sticker = sticker,
                        previousColorType = previousColorType,
                        newColorType = sticker.colorType,
                        previousColor = previousColor,
                        newColor = sticker.hexTextColor
                    )

                    pushToUndo(stickerState, side)
                }
            }
            // The text sticker is stored back at its index whether or not its color changed.
            stickerList[index] = sticker
        } else if (sticker is ImageSticker) {
            // Image stickers use hexColor and imageColorType instead of the text fields, and an
            // unchanged color returns at once rather than only skipping the record.
            if (color.colorType == COLOR_SOLID) {
                val previousColor = sticker.hexColor
                val previousColorType = sticker.imageColorType

                if (previousColor == color.color) return

                sticker.setImageColor(color.color)

                val stickerState = StickerState(
                    actionType = ActionType.IMAGE_RECOLOR,
                    sticker = sticker,
                    previousColorType = previousColorType,
                    newColorType = sticker.imageColorType,
                    previousColor = previousColor,
                    newColor = sticker.hexColor
                )
                pushToUndo(stickerState, side)
            } else {
                val previousColor = sticker.hexColor
                val previousColorType = sticker.imageColorType

                val newColorString = "${color.startColor}, ${color.endColor}"
                if (previousColor == newColorString) return

                sticker.setGradientOverlay(color.startColor, color.endColor)

                val stickerState = StickerState(
                    actionType = ActionType.IMAGE_RECOLOR,
                    sticker = sticker,
                    previousColorType = previousColorType,
                    newColorType = sticker.imageColorType,
                    previousColor = previousColor,
                    newColor = sticker.hexColor
                )

                pushToUndo(stickerState, side)
            }
        }
    }

    /**
     * Captures text and textLetterCase before and after toggleTextCase, so undo and redo assign
     * both fields directly instead of toggling a second time.
     */
    fun toggleTextCase(sticker: Sticker, side: CanvasSide) {
        if (sticker !is TextSticker) return

        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)

        if (index != -1) {
            val previousText = sticker.text
            val previousLetterCase = sticker.textLetterCase

            sticker.toggleTextCase()
            stickerList[index] = sticker

            val newText = sticker.text
            val newLetterCase = sticker.textLetterCase

            val stickerState = StickerState(
                actionType = ActionType.TEXT_LETTER_CASE,
                sticker = sticker,
                previousText = previousText,
                newText = newText,
                previousLetterCase = previousLetterCase,
                newLetterCase = newLetterCase
            )
            pushToUndo(stickerState, side)
        }
    }

    /**
     * Records the bold flag before and after the toggle; restoring assigns the stored flag rather
     * than toggling, so the result depends only on the entry.
     */
    fun toggleTextBold(sticker: Sticker, side: CanvasSide) {
        if (sticker !is TextSticker) return

        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val previousBold = sticker.isTextBold
            sticker.toggleTextBold()
            stickerList[index] = sticker
            val newBold = sticker.isTextBold

            val stickerState = StickerState(
                actionType = ActionType.TEXT_BOLD,
                sticker = sticker,
                previousBoldState = previousBold,
                newBoldState = newBold
            )
            pushToUndo(stickerState, side)
        }
    }


    /**
     * Same pattern as bold: the stored italic flags are assigned on undo and redo rather than
     * toggled.
     */
    fun toggleTextItalic(sticker: Sticker, side: CanvasSide) {
        if (sticker !is TextSticker) return

        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val previousItalic = sticker.isTextItalic
            sticker.toggleTextItalic()
            stickerList[index] = sticker
            val newItalic = sticker.isTextItalic

            val stickerState = StickerState(
                actionType = ActionType.TEXT_ITALIC,
                sticker = sticker,
                previousItalicState = previousItalic,
                newItalicState = newItalic
            )
            pushToUndo(stickerState, side)
        }
    }

    /**
     * Unlike bold and italic, underline is flipped through the property itself rather than a
     * sticker method, and its before and after flags are recorded the same way.
     */
    fun toggleTextUnderline(sticker: Sticker, side: CanvasSide) {
        if (sticker !is TextSticker) return

        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val previous = sticker.isTextUnderline
            sticker.isTextUnderline = !previous
            stickerList[index] = sticker

            val state = StickerState(
                actionType = ActionType.TEXT_UNDERLINE,
                sticker = sticker,
                previousUnderlineState = previous,
                newUnderlineState = sticker.isTextUnderline
            )
            pushToUndo(state, side)
        }
    }

    /**
     * Applies to text stickers on the side's list only. The shadow color is stored as the model's
     * raw color string; an unchanged value adds no entry but the sticker is still stored back at
     * its index.
     */
    fun updateShadowColor(
        sticker: Sticker,
        color: ColorModel,
        side: CanvasSide
    ) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        val previousShadowColor = sticker.shadowColor
        if (previousShadowColor != color.color) {
            sticker.shadowColor = color.color

            val stickerState = StickerState(
                actionType = ActionType.TEXT_SHADOW_COLOR,
                sticker = sticker,
                previousColor = previousShadowColor,
                newColor = color.color
            )
            pushToUndo(stickerState, side)
        }
        stickerList[index] = sticker
    }

    /**
     * Live update for a blur slider with no history; pushShadowBlurRadiusUndoRedo, given the
     * radius from before the drag, records the change afterwards.
     */
    fun updateTextShadowBlur(
        sticker: Sticker, blurRadius: Float, side: CanvasSide
    ) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        sticker.shadowBlurRadius = blurRadius
        stickerList[index] = sticker
    }

    /**
     * newBlurRadius is read from the sticker when this runs, so it must follow the last
     * updateTextShadowBlur of a gesture; called earlier, it would record an intermediate value as
     * the redo target.
     */
    fun pushShadowBlurRadiusUndoRedo(
        sticker: Sticker,
        previousBlur: Float,
        side: CanvasSide
    ) {
        if (sticker !is TextSticker) return

        val stickerState = StickerState(
            actionType = ActionType.TEXT_BLUR_RADIUS,
            sticker = sticker,
            previousBlurRadius = previousBlur,
            newBlurRadius = sticker.shadowBlurRadius
        )
        pushToUndo(stickerState, side)
    }

    /**
     * The slider value is passed through StickerUtils.mapSliderToShadowOpacity before storage, so
     * shadowOpacity holds the mapped value, not the slider position.
     */
    fun updateTextShadowOpacity(sticker: Sticker, opacityValue: Float, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        val mappedValue = StickerUtils.mapSliderToShadowOpacity(opacityValue)
        sticker.shadowOpacity = mappedValue
        stickerList[index] = sticker
    }

    /**
     * Undo assigns previousOpacity straight to shadowOpacity, so the caller should pass the mapped
     * shadowOpacity read from the sticker before the change, not a raw slider position.
     */
    fun pushTextShadowOpacityUndoRedo(
        sticker: Sticker, previousOpacity: Float, side: CanvasSide
    ) {
        if (sticker !is TextSticker) return

        val stickerState = StickerState(
            actionType = ActionType.SHADOW_OPACITY,
            sticker = sticker,
            previousOpacity = previousOpacity,
            newOpacity = sticker.shadowOpacity
        )
        pushToUndo(stickerState, side)
    }

    /**
     * setShadowDirection turns the enum into a shadowOffset, and the entry stores the resulting
     * offsets, so undo and redo assign offsets and never call setShadowDirection again. An entry
     * is pushed even when the new offset equals the old one.
     */
    fun updateShadowDirection(
        sticker: Sticker,
        shadowDirection: ShadowDirection,
        side: CanvasSide
    ) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        val previousOffset = sticker.shadowOffset
        sticker.setShadowDirection(shadowDirection)
        val newOffset = sticker.shadowOffset

        val state = StickerState(
            actionType = ActionType.SHADOW_DIRECTION,
            sticker = sticker,
            previousShadowOffset = previousOffset,
            newShadowOffset = newOffset
        )
        pushToUndo(state, side)

        stickerList[index] = sticker
    }

    /**
     * Stores the slider value as given, unlike the opacity and stroke sliders, with no history;
     * pushTextLetterSpaceUndoRedo records it afterwards.
     */
    fun updateTextLetterSpacing(sticker: Sticker, spacingValue: Float, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        sticker.letterSpacing = spacingValue
        stickerList[index] = sticker
    }

    /**
     * Letter and line spacing entries share the previousSpace and newSpace fields; only the action
     * type decides which property restore writes.
     */
    fun pushTextLetterSpaceUndoRedo(
        sticker: Sticker,
        previousSpace: Float,
        side: CanvasSide
    ) {
        if (sticker !is TextSticker) return

        val stickerState = StickerState(
            actionType = ActionType.TEXT_LETTER_SPACING,
            sticker = sticker,
            previousSpace = previousSpace,
            newSpace = sticker.letterSpacing
        )
        pushToUndo(stickerState, side)
    }

    /**
     * Stores the line spacing value as given and records no history; pushTextLineSpaceUndoRedo
     * records it afterwards.
     */
    fun updateTextLineSpacing(sticker: Sticker, spacingValue: Float, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        sticker.lineSpacing = spacingValue
        stickerList[index] = sticker
    }

    /**
     * The new value is read from lineSpacing when this runs, so it belongs after the final
     * updateTextLineSpacing of a change.
     */
    fun pushTextLineSpaceUndoRedo(
        sticker: Sticker,
        previousSpace: Float,
        side: CanvasSide
    ) {
        if (sticker !is TextSticker) return

        val stickerState = StickerState(
            actionType = ActionType.TEXT_LINE_SPACING,
            sticker = sticker,
            previousSpace = previousSpace,
            newSpace = sticker.lineSpacing
        )
        pushToUndo(stickerState, side)
    }

    /**
     * Rotates by the direction's fixed angleDelta and records absolute angles, so undo sets
     * stickerRotation back to the stored angle instead of rotating by the opposite delta.
     */
    fun updateStickerRotation(
        sticker: Sticker, rotateDirection: RotateDirection, side: CanvasSide
    ) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val previousRotation = sticker.stickerRotation
            sticker.rotateBy(rotateDirection.angleDelta)
            stickerList[index] = sticker

            val stickerState = StickerState(
                actionType = ActionType.ROTATE,
                sticker = sticker,
                previousRotation = previousRotation,
                newRotation = sticker.stickerRotation
            )
            pushToUndo(stickerState, side)
        }
    }

    /**
     * Passes the slider value through StickerUtils.mapSliderToStickerOpacity and, unlike the
     * shadow methods, applies to any sticker type found on the list.
     */
    fun updateStickerOpacity(
        sticker: Sticker, opacityValue: Float, side: CanvasSide
    ) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index != -1) {
            val mappedValue = StickerUtils.mapSliderToStickerOpacity(opacityValue)
            sticker.opacity = mappedValue
            stickerList[index] = sticker
        }
    }

    /**
     * The previous value is taken as given and the new one read from sticker.opacity, so both are
     * mapped opacities only when the caller passes the opacity read before the drag.
     */
    fun pushStickerOpacityUndoRedo(
        sticker: Sticker,
        previousOpacity: Float,
        side: CanvasSide
    ) {
        val stickerState = StickerState(
            actionType = ActionType.STICKER_OPACITY,
            sticker = sticker,
            previousOpacity = previousOpacity,
            newOpacity = sticker.opacity
        )
        pushToUndo(stickerState, side)
    }

    /**
     * Maps the slider value with StickerUtils.mapSliderToStroke into strokeWidth and records
     * nothing; pushStrokeWidthUndoRedo records the change afterwards.
     */
    fun updateTextStrokeWidth(sticker: Sticker, strokeValue: Float, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        val mappedValue = StickerUtils.mapSliderToStroke(strokeValue)
        sticker.strokeWidth = mappedValue
        stickerList[index] = sticker
    }

    /**
     * The new color in the entry is read from strokeHexColor after setStrokeColor, so whatever
     * form setStrokeColor stores is what redo passes back to it.
     */
    fun updateTextStrokeColor(sticker: Sticker, color: ColorModel, side: CanvasSide) {
        val stickerList = getStickersList(side)
        val index = stickerList.indexOf(sticker)
        if (index == -1) return

        if (sticker !is TextSticker) return

        val previousColor = sticker.strokeHexColor
        if (previousColor != color.color) {
            sticker.setStrokeColor(color.color)

            val stickerState = StickerState(
                actionType = ActionType.RE_STROKE_COLOR,
                sticker = sticker,
                previousColor = previousColor,
                newColor = sticker.strokeHexColor
            )
            pushToUndo(stickerState, side)
        }
        stickerList[index] = sticker
    }

    /**
     * Text stickers only; newWidth is the strokeWidth present when this runs, so it belongs after
     * the final updateTextStrokeWidth of a drag.
     */
    fun pushStrokeWidthUndoRedo(
        sticker: Sticker,
        previousWidth: Float,
        side: CanvasSide
    ) {
        if (sticker !is TextSticker) return

        val stickerState = StickerState(
            actionType = ActionType.RE_STROKE_WIDTH,
            sticker = sticker,
            previousWidth = previousWidth,
            newWidth = sticker.strokeWidth
        )
        pushToUndo(stickerState, side)
    }

    /**
     * Appends to the side's undo stack and empties its redo stack: after undoing two steps and
     * then making a new edit, those two steps can no longer be redone. The other side's history is
     * untouched.
     */
    fun pushToUndo(state: StickerState, side: CanvasSide) {
        when (side) {
            CanvasSide.FRONT -> {
                frontUndoList.add(state)
                frontRedoList.clear()
            }
            CanvasSide.BACK -> {
                backUndoList.add(state)
                backRedoList.clear()
            }
        }
    }

    /**
     * Moves the most recent state from undo to redo before restoring it, then stores the sticker
     * back at its index if it is still on the list. An empty undo stack makes this a no-op.
     */
    fun undo(side: CanvasSide) {
        // Picking the three collections of one side together lets the same code serve the front
        // and the back.
        val (undoList, redoList, stickerList) = when (side) {
            CanvasSide.FRONT -> Triple(frontUndoList, frontRedoList, frontStickers)
            CanvasSide.BACK -> Triple(backUndoList, backRedoList, backStickers)
        }

        if (undoList.isNotEmpty()) {
            val lastStickerState = undoList.removeLast()
            redoList.add(lastStickerState)

            restoreStickerState(lastStickerState, TYPE_UNDO, side)

            // After an undone ADD the sticker has just been removed, so the index is -1 and
            // nothing is stored back. A state without a sticker also gives -1, since indexOf(null)
            // finds nothing in a list of non-null stickers, so the !! below is reached only with a
            // sticker.
            val index = stickerList.indexOf(lastStickerState.sticker)
            if (index != -1) {
                stickerList[index] = lastStickerState.sticker!!
            }
        }
    }

    /**
     * Mirrors undo: the most recent redo state returns to the undo stack and its new values are
     * applied. Redoing an ADD appends the sticker at the end of the list.
     */
    fun redo(side: CanvasSide) {
        val (undoList, redoList, stickerList) = when (side) {
            CanvasSide.FRONT -> Triple(frontUndoList, frontRedoList, frontStickers)
            CanvasSide.BACK -> Triple(backUndoList, backRedoList, backStickers)
        }

        if (redoList.isNotEmpty()) {
            val redoState = redoList.removeLast()
            undoList.add(redoState)

            restoreStickerState(redoState, TYPE_REDO, side)

            // Same write-back as in undo; a state without a sticker yields -1 here, so the !!
            // below only runs with a sticker.
            val index = stickerList.indexOf(redoState.sticker)
            if (index != -1) {
                stickerList[index] = redoState.sticker!!
            }
        }
    }


    /**
     * Applies the previous values on TYPE_UNDO and the new ones on TYPE_REDO. Any other type string
     * changes nothing. States without a sticker are ignored. Each action restores absolute stored
     * values rather than reapplying a delta, except RESIZE, which calls scaleBy with the stored
     * scale.
     */
    private fun restoreStickerState(stickerState: StickerState, type: String, side: CanvasSide) {
        val sticker = stickerState.sticker ?: return
        val stickerList = getStickersList(side)

        // Each branch writes the stored values for its action type; action types without a branch
        // fall to the final else.
        when (stickerState.actionType) {
            ActionType.ADD -> {
                if (type == TYPE_UNDO) {
                    // Undoing an ADD removes the sticker from this side's list, so undo afterwards
                    // finds no index for it and skips the write-back.
                    stickerList.remove(sticker)
                } else if (type == TYPE_REDO) {
                    // Redo appends rather than inserting at the index the sticker had before.
                    stickerList.add(sticker)
                }
            }

            ActionType.REPOSITION -> {
                if (type == TYPE_UNDO) {
                    // A null stored position leaves the sticker where it is; otherwise the stored
                    // coordinates are set as an absolute position.
                    stickerState.previousPosition?.let { previousPosition ->
                        sticker.setPosition(x = previousPosition.x, y = previousPosition.y)
                    }
                } else if (type == TYPE_REDO) {
                    stickerState.newPosition?.let { newPosition ->
                        sticker.setPosition(x = newPosition.x, y = newPosition.y)
                    }
                }
            }

            ActionType.TEXT_LETTER_CASE -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousText?.let { sticker.text = it }
                        stickerState.previousLetterCase?.let { sticker.textLetterCase = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newText?.let { sticker.text = it }
                        stickerState.newLetterCase?.let { sticker.textLetterCase = it }
                    }
                }
            }

            ActionType.TEXT_BOLD -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousBoldState?.let { sticker.isTextBold = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newBoldState?.let { sticker.isTextBold = it }
                    }
                }
            }

            ActionType.TEXT_ITALIC -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousItalicState?.let { sticker.isTextItalic = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newItalicState?.let { sticker.isTextItalic = it }
                    }
                }
            }

            ActionType.TEXT_UNDERLINE -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousUnderlineState?.let { sticker.isTextUnderline = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newUnderlineState?.let { sticker.isTextUnderline = it }
                    }
                }
            }

            ActionType.RE_FONT -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousFontFamily?.let { sticker.fontFamily = it }
                        stickerState.previousFontFile?.let { sticker.fontFile = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newFontFamily?.let { sticker.fontFamily = it }
                        stickerState.newFontFile?.let { sticker.fontFile = it }
                    }
                }
            }

            // The stored value is passed to scaleBy, the same call setStickerSize makes with a
            // mapped slider value.
            ActionType.RESIZE -> {
                if (type == TYPE_UNDO) {
                    stickerState.previousScale?.let { sticker.scaleBy(it) }
                } else if (type == TYPE_REDO) {
                    stickerState.newScale?.let { sticker.scaleBy(it) }
                }
            }

            // The stored color type only decides whether anything is restored; the color string,
            // split by applyStickerColor, decides between solid and gradient. A null or other
            // color type leaves the text color unchanged.
            ActionType.TEXT_RECOLOR -> {
                if (type == TYPE_UNDO) {
                    when (stickerState.previousColorType) {
                        ColorType.SOLID, ColorType.GRADIENT -> applyStickerColor(
                            sticker, stickerState.previousColor
                        )

                        else -> {}
                    }
                } else if (type == TYPE_REDO) {
                    when (stickerState.newColorType) {
                        ColorType.SOLID, ColorType.GRADIENT -> applyStickerColor(
                            sticker, stickerState.newColor
                        )

                        else -> {}
                    }
                }
            }

            ActionType.IMAGE_RECOLOR -> {
                if (type == TYPE_UNDO) {
                    when (stickerState.previousColorType) {
                        ColorType.SOLID, ColorType.GRADIENT -> applyStickerColor(
                            sticker, stickerState.previousColor
                        )

                        // For ORIGINAL the stored color string is not applied; the image's color
                        // is reset with resetImageColor instead.
                        ColorType.ORIGINAL -> {
                            (sticker as ImageSticker).resetImageColor()
                        }

                        else -> {}
                    }
                } else if (type == TYPE_REDO) {
                    when (stickerState.newColorType) {
                        ColorType.SOLID, ColorType.GRADIENT -> applyStickerColor(
                            sticker, stickerState.newColor
                        )

                        ColorType.ORIGINAL -> {
                            (sticker as ImageSticker).resetImageColor()
                        }

                        else -> {}
                    }
                }
            }

            // Shadow color entries reuse previousColor and newColor, the same fields the recolor
            // and stroke color entries use.
            ActionType.TEXT_SHADOW_COLOR -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousColor?.let { sticker.shadowColor = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newColor?.let { sticker.shadowColor = it }
                    }
                }
            }

            ActionType.TEXT_BLUR_RADIUS -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousBlurRadius?.let { sticker.shadowBlurRadius = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newBlurRadius?.let { sticker.shadowBlurRadius = it }
                    }
                }
            }

            // Shadow opacity and sticker opacity share the previousOpacity and newOpacity fields;
            // this branch writes shadowOpacity and the STICKER_OPACITY branch writes opacity.
            ActionType.SHADOW_OPACITY -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousOpacity?.let { sticker.shadowOpacity = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newOpacity?.let { sticker.shadowOpacity = it }
                    }
                }
            }

            // Offsets are assigned directly; the direction enum that produced them is not stored.
            ActionType.SHADOW_DIRECTION -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousShadowOffset?.let { sticker.shadowOffset = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newShadowOffset?.let { sticker.shadowOffset = it }
                    }
                }
            }

            ActionType.TEXT_LETTER_SPACING -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousSpace?.let { sticker.letterSpacing = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newSpace?.let { sticker.letterSpacing = it }
                    }
                }
            }

            ActionType.TEXT_LINE_SPACING -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousSpace?.let { sticker.lineSpacing = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newSpace?.let { sticker.lineSpacing = it }
                    }
                }
            }

            // Rotation restores an absolute angle, so repeated undo and redo cannot accumulate
            // rounding from deltas.
            ActionType.ROTATE -> {
                if (type == TYPE_UNDO) {
                    stickerState.previousRotation?.let { sticker.stickerRotation = it }
                } else if (type == TYPE_REDO) {
                    stickerState.newRotation?.let { sticker.stickerRotation = it }
                }
            }

            ActionType.STICKER_OPACITY -> {
                if (type == TYPE_UNDO) {
                    stickerState.previousOpacity?.let { sticker.opacity = it }
                } else if (type == TYPE_REDO) {
                    stickerState.newOpacity?.let { sticker.opacity = it }
                }
            }

            // Stroke color goes back through setStrokeColor rather than a plain field assignment,
            // matching how updateTextStrokeColor set it.
            ActionType.RE_STROKE_COLOR -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousColor?.let { sticker.setStrokeColor(it) }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newColor?.let { sticker.setStrokeColor(it) }
                    }
                }
            }

            ActionType.RE_STROKE_WIDTH -> {
                if (type == TYPE_UNDO) {
                    if (sticker is TextSticker) {
                        stickerState.previousWidth?.let { sticker.strokeWidth = it }
                    }
                } else if (type == TYPE_REDO) {
                    if (sticker is TextSticker) {
                        stickerState.newWidth?.let { sticker.strokeWidth = it }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Parses a stored color string and applies it: one comma-separated part sets a solid color and
     * two set a gradient. Null, empty or blank strings return at once; three or more parts, or a
     * sticker that is neither text nor image, change nothing.
     */
    fun applyStickerColor(sticker: Sticker, colorString: String?) {
        if (colorString.isNullOrBlank()) return

        // Each part is trimmed, so "#FF0000, #0000FF" becomes "#FF0000" and "#0000FF" without the
        // space that the "start, end" format puts after the comma.
        val colors = colorString.split(",").map { it.trim() }

        when (sticker) {
            is TextSticker -> {
                when (colors.size) {
                    1 -> sticker.setTextColor(colors[0])
                    2 -> sticker.setTextGradient(colors[0], colors[1])
                }
            }

            is ImageSticker -> {
                when (colors.size) {
                    1 -> sticker.setImageColor(colors[0])
                    2 -> sticker.setGradientOverlay(colors[0], colors[1])
                }
            }
        }
    }


}
