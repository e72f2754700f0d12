/*
 * Each direction carries a signed 10-unit angle step, where LEFT subtracts 10 and RIGHT adds 10.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class RotateDirection(val angleDelta: Float) {
    LEFT(-10f),
    RIGHT(10f)
}
