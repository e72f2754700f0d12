/*
 * Three constants with no attached data, naming where a colour choice applies: TEXT, STROKE or
 * SHADOW.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class ColorApplyType {
    TEXT,
    STROKE,
    SHADOW
}
