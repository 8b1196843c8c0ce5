/*
 * Registers /twohour/login and /twohour/main with LRouter and saves a singleton factory that
 * builds OldUserAdapter for IOldUser. It also hands injectAutowired calls to the
 * LoginActivity__LRouter$$Autowired helper of the com.brilaza.twohour LoginActivity. Unlike the
 * other router modules, its injectAutowired does work.
 */
package com.module.router

import androidx.annotation.Keep
import com.aleyn.annotation.IRouterModule
import com.aleyn.router.LRouter
import com.aleyn.router.core.RouteMeta
import com.aleyn.router.inject.Core
import com.aleyn.router.inject.instance.Definition
import com.aleyn.router.inject.instance.Kind
import com.aleyn.router.inject.instance.SingleInstanceFactory
import com.brilaza.twohour.mvvm.ui.activity.`LoginActivity__LRouter$$Autowired`
import com.edu.common.model.api.service.IOldUser
import app.session.OldUserAdapter

@Keep
class twohour__ModuleRouter__Registered : IRouterModule {

    companion object {
        @JvmStatic
        val INSTANCE = twohour__ModuleRouter__Registered()
    }

    override fun addInterceptor() {
    }

    override fun injectAutowired(obj: Any?) {
        // Null is ignored, and every other object goes to the LoginActivity helper whatever its
        // type. An Exception thrown there is caught and discarded, so a failed injection reaches
        // the caller with no error and no log.
        if (obj == null) return
        try {
            `LoginActivity__LRouter$$Autowired`.autowiredInject(obj)
        } catch (e: Exception) {
        }
    }

    @Keep
    override fun initDefinition() {
        Definition(IOldUser::class, null, {
            OldUserAdapter()
        }, Kind.SINGLETON).also { Core.saveFactory(SingleInstanceFactory(it)) }
    }


    override fun registerInitializer() {
    }

    override fun registerRouter() {
        LRouter.registerRoute(
            RouteMeta(
                "/twohour/login",
                "",
                0,
                "com.brilaza.twohour.mvvm.ui.activity.LoginActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/twohour/main",
                "",
                0,
                "com.brilaza.twohour.mvvm.ui.activity.MainActivity"
            )
        )
    }
}
