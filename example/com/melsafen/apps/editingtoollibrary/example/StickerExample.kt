// The library's example: the caller's part, a desktop window whose StickerCanvas shows the FRONT
// side of a StickerEditorViewModel. A tap selects a sticker, a drag moves the selected one.
package com.melsafen.apps.editingtoollibrary.example

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.singleWindowApplication
import com.melsafen.apps.editingtoollibrary.tool.core.ImageSticker
import com.melsafen.apps.editingtoollibrary.tool.core.Sticker
import com.melsafen.apps.editingtoollibrary.tool.core.StickerCanvas
import com.melsafen.apps.editingtoollibrary.tool.core.TextSticker
import com.melsafen.apps.editingtoollibrary.tool.enums.CanvasSide
import com.melsafen.apps.editingtoollibrary.viewModel.StickerEditorViewModel

fun main() = singleWindowApplication(title = "Sticker canvas example") {
    StickerExample(exampleViewModel())
}

/** A text sticker and an image sticker (a plain green square made here) on the FRONT side. */
fun exampleViewModel() = StickerEditorViewModel().apply {
    addSticker(TextSticker().apply { text = "Tap me, then drag"; setPosition(40f, 60f) }, CanvasSide.FRONT)
    val square = ImageBitmap(80, 80)
    Canvas(square).drawRect(Rect(0f, 0f, 80f, 80f), Paint().apply { color = Color(0xFF2E7D32) })
    addSticker(ImageSticker(square).apply { setPosition(60f, 160f) }, CanvasSide.FRONT)
}

@Composable
fun StickerExample(viewModel: StickerEditorViewModel) {
    var selectedSticker by remember { mutableStateOf<Sticker?>(null) }
    StickerCanvas(
        modifier = Modifier,
        stickers = viewModel.getStickersList(CanvasSide.FRONT),
        selectedSticker = selectedSticker,
        canvasSize = 400.dp,
        onStickerSelected = { selectedSticker = it },
        onDragStart = {},
        onDragEnd = {}
    )
}
