/*
 * Shared top-level constants: a Kermit logger tagged with APP_TAG, plus string keys for themes,
 * color kinds, adjustment names and undo/redo.
 */
package com.melsafen.apps.editingtoollibrary.tool.utils

import co.touchlab.kermit.Logger

const val APP_TAG = "Logofai-tool-kmp"
/**
 * Built once when this file's top-level values initialize, so every caller logs under the same
 * tag.
 */
val logger: Logger = Logger.withTag(APP_TAG)
const val SYSTEM_DEFAULT_THEME = "System_Default"
const val LIGHT_MODE_THEME = "Light_Mode"
const val DARK_MODE_THEME = "Dark_Mode"
const val COLOR_SOLID = "SOLID"
const val COLOR_GRADIENT = "GRADIENT"
const val COLOR_PATTERN = "PATTERN"
const val ANGLE = "ANGLE"
const val BLUR = "BLUR"
const val OPACITY = "OPACITY"
const val COLOR_PICKER_IMAGE = "color_picker"
const val STROKE_SIZE = "STROKE SIZE"
const val COLOR = "COLOR"
const val TYPE_UNDO = "undo"
const val TYPE_REDO = "redo"
const val LETTER_SPACE = "LETTER SPACE"
const val LINE_SPACE = "LINE SPACE"
