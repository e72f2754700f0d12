/*
 * Data holder for one color entry; only colorType has no default value, and id is the only mutable
 * field.
 */
package com.melsafen.apps.editingtoollibrary.tool.models

data class ColorModel(
    val image: Int? = null,
    val color: String = "",
    val colorType: String,
    val startColor: String = "",
    val endColor: String = "",
    var id: Int = 0,
    val pattern_preview_img: String = ""
)
