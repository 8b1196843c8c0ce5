// Stand-in for the com.aleyn router library (LRouter): the interface of a generated route table.
package com.aleyn.annotation

/**
 * One module's generated route table. [com.aleyn.router.LRouter.registerModules] calls
 * [initDefinition] and [registerRouter] once; [com.aleyn.router.LRouter.inject] hands each object
 * to [injectAutowired].
 */
interface IRouterModule {
    fun addInterceptor()

    fun injectAutowired(obj: Any?)

    fun initDefinition()

    fun registerInitializer()

    fun registerRouter()
}
