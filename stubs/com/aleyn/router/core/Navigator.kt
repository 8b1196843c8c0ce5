// Stand-in for the com.aleyn router library (LRouter): the builder that LRouter.build returns.
package com.aleyn.router.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.aleyn.router.LRouter

/**
 * Collects the extras for one route and starts it. A path that is not registered, or whose class
 * is missing, is logged and dropped: navigation then returns without starting anything.
 */
class Navigator internal constructor(val path: String, bundle: Bundle?) {

    val extras: Bundle = bundle ?: Bundle()

    private var launcher: ActivityResultLauncher<Intent>? = null

    fun withString(key: String, value: String?): Navigator {
        extras.putString(key, value)
        return this
    }

    fun withBoolean(key: String, value: Boolean): Navigator {
        extras.putBoolean(key, value)
        return this
    }

    /** Starts the route through [launcher] (so its result comes back there) instead of startActivity. */
    fun withActivityLaunch(launcher: ActivityResultLauncher<Intent>?): Navigator {
        this.launcher = launcher
        return this
    }

    /**
     * Looks the path up and starts its activity from [context]; a null context uses the application
     * given to [LRouter.init], with FLAG_ACTIVITY_NEW_TASK.
     */
    fun navigation(context: Context?, callback: NavCallback?) {
        val meta = LRouter.findRoute(path)
        if (meta == null) {
            Log.w(TAG, "There is no route matching the path [$path]")
            callback?.onLost(this)
            return
        }
        val ctx = context ?: LRouter.application
        if (ctx == null) {
            Log.w(TAG, "No context for [$path]: LRouter.init has not been called")
            callback?.onLost(this)
            return
        }
        val target = try {
            Class.forName(meta.className, false, ctx.classLoader)
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "Route [$path]: class ${meta.className} not found")
            callback?.onLost(this)
            return
        }
        val intent = Intent(ctx, target).putExtras(extras)
        try {
            val resultLauncher = launcher
            if (resultLauncher != null) {
                resultLauncher.launch(intent)
            } else {
                if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "Route [$path]: activity ${meta.className} cannot be started", e)
            callback?.onLost(this)
            return
        }
        callback?.onArrival(this)
    }

    private companion object {
        const val TAG = "LRouter"
    }
}
