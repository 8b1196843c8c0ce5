// Stand-in for the com.aleyn router library (LRouter): the tiny DI container behind LRouter.getByJava.
package com.aleyn.router.inject

import com.aleyn.router.inject.instance.InstanceFactory
import java.util.concurrent.ConcurrentHashMap

/** Keeps one factory per (type, qualifier); a later save for the same key replaces the earlier. */
object Core {

    private val factories = ConcurrentHashMap<String, InstanceFactory<*>>()

    private fun key(type: Class<*>, qualifier: String?) = type.name + ":" + (qualifier ?: "")

    fun saveFactory(factory: InstanceFactory<*>) {
        val definition = factory.definition
        factories[key(definition.primaryType.java, definition.qualifier)] = factory
    }

    /** The instance bound to [type], or null when nothing is bound. */
    fun <T : Any> get(type: Class<T>, qualifier: String? = null): T? {
        val factory = factories[key(type, qualifier)] ?: return null
        return type.cast(factory.get())
    }
}
