// Stand-in for the com.aleyn router library (LRouter): a binding of a type to the lambda that makes it.
package com.aleyn.router.inject.instance

import kotlin.reflect.KClass

/** Binds [primaryType] (with an optional [qualifier]) to [definition], kept as [kind] says. */
class Definition<T : Any>(
    val primaryType: KClass<T>,
    val qualifier: String?,
    val definition: () -> T,
    val kind: Kind,
)
