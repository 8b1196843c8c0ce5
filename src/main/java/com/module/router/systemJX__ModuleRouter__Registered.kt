/*
 * Registers six route paths with LRouter, mixing /host and /systemjx prefixes, and each path
 * points at an activity by its fully qualified class-name string. Every other IRouterModule hook
 * is left empty, so registerRouter is the only method here with an effect.
 */
package com.module.router

import androidx.annotation.Keep
import com.aleyn.annotation.IRouterModule
import com.aleyn.router.LRouter
import com.aleyn.router.core.RouteMeta

@Keep
class systemJX__ModuleRouter__Registered : IRouterModule {

    companion object {
        @JvmStatic
        val INSTANCE = systemJX__ModuleRouter__Registered()
    }

    override fun addInterceptor() {
    }

    override fun injectAutowired(obj: Any?) {
    }

    @Keep
    override fun initDefinition() {
    }


    override fun registerInitializer() {
    }

    override fun registerRouter() {
        // /host/checkVersion is the one route here whose class sits in com.brilaza.twohour rather
        // than com.brilaza.systemjx, so a path prefix does not tell which package holds the
        // activity.
        LRouter.registerRoute(
            RouteMeta(
                "/host/checkVersion",
                "",
                0,
                "com.brilaza.twohour.mvvm.ui.activity.CheckVersionActivity"
            )
        )
        // Two login screens exist: this /host/login LoginActivity in com.brilaza.systemjx, and the
        // com.brilaza.twohour LoginActivity that twohour__ModuleRouter__Registered maps to
        // /twohour/login.
        LRouter.registerRoute(
            RouteMeta(
                "/host/login",
                "",
                0,
                "com.brilaza.systemjx.mvvm.ui.activity.LoginActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/host/logoff",
                "",
                0,
                "com.brilaza.systemjx.mvvm.ui.activity.LogoffActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/systemjx/main",
                "",
                0,
                "com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/host/MapPlaceChoose",
                "",
                0,
                "com.brilaza.systemjx.mvvm.ui.activity.MapActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/systemjx/reg",
                "",
                0,
                "com.brilaza.systemjx.mvvm.ui.activity.RegActivity"
            )
        )
    }
}
