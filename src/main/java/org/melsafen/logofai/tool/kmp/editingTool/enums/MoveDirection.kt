/*
 * Each direction carries a fixed 10-unit step along one axis, and UP and LEFT use negative values.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class MoveDirection(val dx: Float, val dy: Float) {
    UP(0f, -10f),
    DOWN(0f, 10f),
    LEFT(-10f, 0f),
    RIGHT(10f, 0f)
}
