/*
 * Registers the /common/contract and /common/privacy routes with LRouter; every other
 * IRouterModule hook has an empty body.
 */
package com.module.router

import androidx.annotation.Keep
import com.aleyn.annotation.IRouterModule
import com.aleyn.router.LRouter
import com.aleyn.router.core.RouteMeta

@Keep
class common__ModuleRouter__Registered : IRouterModule {

    companion object {
        @JvmStatic
        val INSTANCE = common__ModuleRouter__Registered()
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
        // The target activity is given as a class-name string, not a class reference, so this
        // module compiles without depending on com.edu.common.ui.activity and a typo in the name
        // is not caught by the compiler.
        LRouter.registerRoute(
            RouteMeta(
                "/common/contract",
                "",
                0,
                "com.edu.common.ui.activity.ContractActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/common/privacy",
                "",
                0,
                "com.edu.common.ui.activity.PrivacyActivity"
            )
        )

    }
}
