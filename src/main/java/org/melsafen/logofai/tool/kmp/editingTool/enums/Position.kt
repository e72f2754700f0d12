/*
 * Three placement constants with no attached data: CENTER, CUSTOM and TOP_START.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class Position {
    CENTER,
    CUSTOM,
    TOP_START
}
