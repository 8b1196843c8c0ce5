// Stand-in for the com.aleyn router library (LRouter): factories that hand out bound instances.
package com.aleyn.router.inject.instance

/** Hands out the instance for [definition]. */
abstract class InstanceFactory<T : Any>(val definition: Definition<T>) {
    abstract fun get(): T
}

/** Makes the instance on the first [get] and returns that same instance ever after. */
class SingleInstanceFactory<T : Any>(definition: Definition<T>) : InstanceFactory<T>(definition) {

    @Volatile
    private var value: T? = null

    override fun get(): T {
        value?.let { return it }
        return synchronized(this) {
            value ?: definition.definition().also { value = it }
        }
    }
}
