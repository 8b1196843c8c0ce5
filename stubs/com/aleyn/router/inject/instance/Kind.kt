// Stand-in for the com.aleyn router library (LRouter): how a bound instance is kept.
package com.aleyn.router.inject.instance

enum class Kind {
    /** One shared instance, made on first use. */
    SINGLETON,

    /** A new instance on each lookup. */
    FACTORY,
}
