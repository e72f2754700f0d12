/*
 * Enum of five color kinds, from original through image background.
 */
package com.melsafen.apps.editingtoollibrary.tool.models

enum class ColorType {
    ORIGINAL,
    SOLID,
    GRADIENT,
    PATTERN,
    IMAGE_BG
}
