// Stand-in for the com.aleyn router library (LRouter): the result callback of a navigation.
package com.aleyn.router.core

/** Told whether a navigation found its route. Both methods do nothing unless overridden. */
interface NavCallback {
    /** The path is not registered or its class is missing; nothing was started. */
    fun onLost(navigator: Navigator) {}

    /** The activity was started (or handed to the launcher). */
    fun onArrival(navigator: Navigator) {}
}
