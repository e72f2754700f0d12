/*
 * Draws a list of stickers on a fixed-size, clipped canvas, lets the user select one by tapping
 * and lets them move the selected one by dragging. Taps mark the chosen sticker as selected and
 * report it through onStickerSelected. A tap on empty space clears every selection flag and
 * reports null. A drag moves a sticker only when it starts inside the selectedSticker passed in by
 * the caller.
 */
package com.melsafen.apps.editingtoollibrary.tool.core

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import com.melsafen.apps.editingtoollibrary.tool.utils.logger

@Composable
fun StickerCanvas(
    modifier: Modifier,
    stickers: List<Sticker>? = null,
    selectedSticker: Sticker?,
    canvasSize: Dp,
    onStickerSelected: (Sticker?) -> Unit,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
) {



    // Shared by both gesture handlers. The tap handler sets it to the chosen sticker, and the drag
    // handler sets it to the sticker under the drag start. It therefore decides which sticker
    // onDrag moves and whether a tap counts as a new selection.
    val activeSticker = remember { mutableStateOf<Sticker?>(null) }
    var canvasSizePx by remember { mutableStateOf(Size.Zero)
    }
    var dragAnchor: Offset? by remember { mutableStateOf(null) }


    // Log selected sticker

    LaunchedEffect(selectedSticker) {
        logger.d { "Selected Sticker: $selectedSticker" }
    }

    val textMeasurer = rememberTextMeasurer()

    // Create drag handler
    val dragHandler = remember(selectedSticker, onDragStart, onDragEnd) {
        // The handler captures the selectedSticker it was remembered with. A drag starting outside
        // that sticker leaves activeSticker null, so onDrag moves nothing, but onDragStart and
        // onDragEnd still fire.
        PointerInputEventHandler {
            detectDragGestures(
                onDragStart = { offset: Offset ->
                    // Check if touch started on the selected sticker
                    val isOnSticker = selectedSticker?.contains(offset) ?: false

                    activeSticker.value = if (isOnSticker) selectedSticker else null
                    onDragStart()
                },
                onDragEnd = {
                    onDragEnd()
                },
                onDragCancel = {
                    onDragEnd()
                },
                onDrag = { change, dragAmount ->
                    change.consume()
                    activeSticker.value?.let { sticker ->
                        sticker.translate(dragAmount.x, dragAmount.y)
                    }
                }
            )
        }
    }

    val tapHandler = remember(stickers, onStickerSelected) {
        PointerInputEventHandler {
            // Searching the reversed list matches paint order. With stickers [A, B] both under the
            // tap, B is drawn last, sits on top and is picked. Tapping the sticker that is already
            // active changes nothing and fires no callback.
            detectTapGestures(
                onTap = { offset: Offset ->
                    // Find the topmost sticker under the tap
                    val foundSticker = stickers
                        ?.asReversed()
                        ?.firstOrNull { it.contains(offset) }

                    if (foundSticker != null) {
                        // Only update the selection state if the sticker has changed
                        if (foundSticker !== activeSticker.value) {
                            // Deselect whichever sticker is still selected, if any
                            stickers.forEach { it.isSelected = false }

                            // Select the new sticker and update the state
                            foundSticker.isSelected = true
                            activeSticker.value = foundSticker

                            // Notify the sticker selection change
                            onStickerSelected(foundSticker)
                        }
                    } else {
                        // If no new sticker is found, deselect whichever sticker is selected
                        stickers?.forEach { it.isSelected = false }
                        activeSticker.value = null

                        // Notify that no sticker is selected
                        onStickerSelected(null)
                    }
                }
            )
        }
    }


    // The drag modifier is keyed on selectedSticker, so its gesture detection restarts when the
    // selection changes. Stickers are painted in list order, with later ones drawn over earlier
    // ones. Only a TextSticker receives the text measurer; the rest get null.
    Canvas(
        modifier = modifier
            .size(canvasSize)
            .clipToBounds()
            .pointerInput(selectedSticker, dragHandler)
            .pointerInput(Unit, tapHandler)
    ) {
        // Store canvas size for reference
        canvasSizePx = size

        // Draw all stickers
        stickers?.forEach { sticker ->
            when (sticker) {
                is TextSticker -> sticker.drawSticker(this, textMeasurer)
                else -> sticker.drawSticker(this, null)
            }
        }
    }
}
