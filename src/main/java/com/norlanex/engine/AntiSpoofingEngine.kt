/*
 * Holds one LiveDetector for the engine's lifetime. init loads its model through the AssetManager
 * and reports success only when loadModel returns 0. detectLive passes a YUV frame, its size, its
 * rotation and a face box straight through for a float score, and destroy releases the detector.
 */
package com.norlanex.engine

import android.content.res.AssetManager
import androidx.annotation.Keep
import org.json.JSONException
import java.io.IOException

@Keep
class AntiSpoofingEngine(private var assetManager: AssetManager) {
    @Keep
    private var liveDetector: LiveDetector = LiveDetector()

    @Keep
    fun destroy() {
        liveDetector.destroy()
    }

    @Keep
    fun detectLive(
        yuv: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        faceBox: FaceBox
    ): Float {
        return liveDetector.detect(
            yuv,
            width,
            height,
            rotation,
            faceBox
        )
    }

    @Keep
    @Throws(IOException::class, JSONException::class)
    fun init(): Boolean {
        return liveDetector.loadModel(assetManager) == 0
    }
}
