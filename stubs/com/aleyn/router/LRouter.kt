// Stand-in for the com.aleyn router library (LRouter): routes by path, a DI lookup and autowired injection.
package com.aleyn.router

import android.app.Application
import android.os.Bundle
import android.util.Log
import com.aleyn.annotation.IRouterModule
import com.aleyn.router.core.Navigator
import com.aleyn.router.core.RouteMeta
import com.aleyn.router.inject.Core
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The router. [init] keeps the application (the context of a navigation started without one);
 * the generated route tables come in through [registerModules], which the app's start calls,
 * since no build plugin hands them over here.
 */
object LRouter {

    private const val TAG = "LRouter"

    private val routes = ConcurrentHashMap<String, RouteMeta>()

    private val modules = CopyOnWriteArrayList<IRouterModule>()

    @Volatile
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    /**
     * Registers route tables: each module's definitions and routes, once per module class. The
     * modules are also kept for [inject].
     */
    @JvmStatic
    fun registerModules(vararg routerModules: IRouterModule) {
        for (module in routerModules) {
            if (modules.any { it.javaClass == module.javaClass }) continue
            modules.add(module)
            module.initDefinition()
            module.registerRouter()
        }
    }

    @JvmStatic
    fun registerRoute(routeMeta: RouteMeta) {
        routes[routeMeta.path] = routeMeta
    }

    /** The route registered for [path], or null. */
    @JvmStatic
    fun findRoute(path: String): RouteMeta? = routes[path]

    /** A navigator for [path], carrying [bundle]'s extras (a new bundle if null). */
    @JvmStatic
    fun build(path: String, bundle: Bundle?): Navigator = Navigator(path, bundle)

    /** The shared instance bound to [clazz] by a module's definitions, or null (logged). */
    @JvmStatic
    fun <T : Any> getByJava(clazz: Class<T>): T? {
        val instance = Core.get(clazz)
        if (instance == null) Log.w(TAG, "No definition for ${clazz.name}")
        return instance
    }

    /** Hands [obj] to every registered module's autowired injector. */
    @JvmStatic
    fun inject(obj: Any?) {
        if (obj == null) return
        for (module in modules) module.injectAutowired(obj)
    }
}
