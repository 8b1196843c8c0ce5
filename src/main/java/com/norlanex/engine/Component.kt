/*
 * Each construction of a subclass tries System.loadLibrary("engine"). Success sets the shared
 * libraryFound flag, while an UnsatisfiedLinkError is printed, not thrown, and leaves the flag
 * unchanged.
 */
package com.norlanex.engine

import androidx.annotation.Keep

@Keep
abstract class Component {
    @Keep
    companion object {
        const val tag = "Component"
        var libraryFound = false
    }

    init {
        try {
            System.loadLibrary("engine")
            libraryFound = true
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
    }

    @Keep
    abstract fun createInstance(): Long

    @Keep
    abstract fun destroy()
}
