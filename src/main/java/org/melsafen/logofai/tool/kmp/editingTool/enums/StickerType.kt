/*
 * Three sticker kinds with no attached data: TEXT, IMAGE, and NONE.
 */
package org.melsafen.logofai.tool.kmp.editingTool.enums

enum class StickerType {
    TEXT,
    IMAGE,
    NONE
}
