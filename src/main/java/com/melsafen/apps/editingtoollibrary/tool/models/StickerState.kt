package com.melsafen.apps.editingtoollibrary.tool.models

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily

import com.melsafen.apps.editingtoollibrary.tool.core.Sticker

import org.melsafen.logofai.tool.kmp.editingTool.enums.ActionType

/**
 * StickerState represents the state of a sticker after a specific action is performed on it.
 *
 * @property actionType The type of action performed on the sticker.
 * @property sticker The sticker object. It may be null.
 * @property previousPosition The position of the sticker before the action was performed.
 * @property newPosition The position of the sticker after the action was performed.
 * @property previousText The text of the sticker before the action was performed.
 * @property newText The text of the sticker after the action was performed.
 * @property previousLetterCase The letter case of the sticker before the action was performed.
 * @property newLetterCase The letter case of the sticker after the action was performed.
 * @property previousBoldState The bold state of the sticker before the action was performed.
 * @property newBoldState The bold state of the sticker after the action was performed.
 * @property previousItalicState The italic state of the sticker before the action was performed.
 * @property newItalicState The italic state of the sticker after the action was performed.
 * @property previousUnderlineState The underline state of the sticker before the action was performed.
 * @property newUnderlineState The underline state of the sticker after the action was performed.
 * @property previousFontFamily The font family of the sticker before the action was performed.
 * @property newFontFamily The font family of the sticker after the action was performed.
 * @property previousFontFile The font file of the sticker before the action was performed.
 * @property newFontFile The font file of the sticker after the action was performed.
 * @property previousScale The scale of the sticker before the action was performed.
 * @property newScale The scale of the sticker after the action was performed.
 * @property previousColorType The color type of the sticker before the action was performed.
 * @property newColorType The color type of the sticker after the action was performed.
 * @property previousColor The color of the sticker before the action was performed.
 * @property newColor The color of the sticker after the action was performed.
 * @property previousBlurRadius The blur radius of the sticker before the action was performed.
 * @property newBlurRadius The blur radius of the sticker after the action was performed.
 * @property previousOpacity The opacity of the sticker before the action was performed.
 * @property newOpacity The opacity of the sticker after the action was performed.
 * @property previousShadowOffset The shadow offset of the sticker before the action was performed.
 * @property newShadowOffset The shadow offset of the sticker after the action was performed.
 * @property previousSpace The space of the sticker before the action was performed.
 * @property newSpace The space of the sticker after the action was performed.
 * @property previousRotation The rotation of the sticker before the action was performed.
 * @property newRotation The rotation of the sticker after the action was performed.
 * @property previousWidth The width of the sticker before the action was performed.
 * @property newWidth The width of the sticker after the action was performed.
 */
data class StickerState(
    val actionType: ActionType,
    val sticker: Sticker? = null,
    val previousPosition: Offset? = null,
    val newPosition: Offset? = null,
    val previousText: String? = null,
    val newText: String? = null,
    val previousLetterCase: Int? = null,
    val newLetterCase: Int? = null,
    val previousBoldState: Boolean? = null,
    val newBoldState: Boolean? = null,
    val previousItalicState: Boolean? = null,
    val newItalicState: Boolean? = null,
    val previousUnderlineState: Boolean? = null,
    val newUnderlineState: Boolean? = null,
    val previousFontFamily: FontFamily? = null,
    val newFontFamily: FontFamily? = null,
    val previousFontFile: String? = null,
    val newFontFile: String? = null,
    val previousScale: Float? = null,
    val newScale: Float? = null,
    val previousColorType: ColorType? = null,
    val newColorType: ColorType? = null,
    val previousColor: String? = null,
    val newColor: String? = null,
    val previousBlurRadius: Float? = null,
    val newBlurRadius: Float? = null,
    val previousOpacity: Float? = null,
    val newOpacity: Float? = null,
    val previousShadowOffset: Offset? = null,
    val newShadowOffset: Offset? = null,
    val previousSpace: Float? = null,
    val newSpace: Float? = null,
    val previousRotation: Float? = null,
    val newRotation: Float? = null,
    val previousWidth: Float? = null,
    val newWidth: Float? = null,
)
