package com.norlanex.engine

import android.content.res.AssetManager
import androidx.annotation.Keep

/**
 * The anti-spoofing detector of the native "engine" library, which Component loads; its calls are
 * the library's own.
 */
@Keep
class LiveDetector : Component() {
    @Keep
    external override fun createInstance(): Long

    @Keep
    external override fun destroy()

    @Keep
    external fun loadModel(assetManager: AssetManager): Int

    @Keep
    external fun detect(yuv: ByteArray, width: Int, height: Int, rotation: Int, faceBox: FaceBox): Float
}
