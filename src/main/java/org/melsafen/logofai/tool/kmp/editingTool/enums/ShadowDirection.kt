/*
 * Each direction carries a 3-unit offset along one axis, smaller than MoveDirection's 10-unit
 * step.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class ShadowDirection(val dx: Float, val dy: Float) {
    UP(0f, -3f),
    DOWN(0f, 3f),
    LEFT(-3f, 0f),
    RIGHT(3f, 0f)
}
