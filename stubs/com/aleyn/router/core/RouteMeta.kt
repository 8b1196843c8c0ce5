// Stand-in for the com.aleyn router library (LRouter): one registered route.
package com.aleyn.router.core

/** A route: [path] opens the activity named [className]. [type] 0 is an activity. */
data class RouteMeta(
    val path: String,
    val desc: String?,
    val type: Int,
    val className: String,
)
