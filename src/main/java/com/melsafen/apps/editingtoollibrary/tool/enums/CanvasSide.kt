/*
 * Enum with two values, naming the front and back of a canvas.
 */
package com.melsafen.apps.editingtoollibrary.tool.enums

enum class CanvasSide {
    FRONT,
    BACK
}
