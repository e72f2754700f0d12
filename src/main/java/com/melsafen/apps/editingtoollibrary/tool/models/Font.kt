/*
 * Data holder pairing a name string with a Compose FontFamily.
 */
package com.melsafen.apps.editingtoollibrary.tool.models

import androidx.compose.ui.text.font.FontFamily

data class Font(
    val name: String,
    val fontFamily: FontFamily,
)
