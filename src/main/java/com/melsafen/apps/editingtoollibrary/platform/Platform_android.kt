/*
 * Names the platform and decodes encoded image bytes into a Compose ImageBitmap.
 */
package com.melsafen.apps.editingtoollibrary.platform

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

fun platform() = "Android"


    fun byteArrayToImageBitmap(bytes: ByteArray): ImageBitmap {
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Undecodable bytes yield null from decodeByteArray, so the !! throws.
        return bitmap!!.asImageBitmap()
    }
