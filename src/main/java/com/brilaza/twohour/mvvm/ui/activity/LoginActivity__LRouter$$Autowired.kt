// Stands in for the autowired injector that the com.aleyn router library (LRouter) would generate
// for LoginActivity; twohour__ModuleRouter__Registered.injectAutowired calls it.
package com.brilaza.twohour.mvvm.ui.activity

object `LoginActivity__LRouter$$Autowired` {

    /**
     * When [obj] is a LoginActivity, sets its autowired fields userId and phone from its intent's
     * string extras of the same names; a field whose extra is absent keeps its value.
     */
    @JvmStatic
    fun autowiredInject(obj: Any?) {
        if (obj !is LoginActivity) return
        val extras = obj.intent?.extras ?: return
        if (extras.containsKey("userId")) obj.userId = extras.getString("userId")
        if (extras.containsKey("phone")) obj.phone = extras.getString("phone")
    }
}
