/*
 * Face rectangle given by integer edges, plus a mutable detection confidence.
 */
package com.norlanex.engine

import androidx.annotation.Keep

@Keep
data class FaceBox(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    var confidence: Float
)
