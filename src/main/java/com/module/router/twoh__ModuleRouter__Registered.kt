/*
 * Registers fourteen /2h route paths with LRouter, each naming its activity by a fully qualified
 * class string. In initDefinition it also saves singleton factories with Core for the
 * INewCommonService and INewUser interfaces. The interceptor, autowiring and initializer hooks are
 * empty. Neither registerRouter nor initDefinition reads what the other stores, so within this
 * class their call order does not matter.
 */
package com.module.router

import androidx.annotation.Keep
import com.aleyn.annotation.IRouterModule
import com.aleyn.router.LRouter
import com.aleyn.router.core.RouteMeta
import com.aleyn.router.inject.Core
import com.aleyn.router.inject.instance.Definition
import com.aleyn.router.inject.instance.Kind
import com.aleyn.router.inject.instance.SingleInstanceFactory
import com.edu.common.model.api.service.INewCommonService
import com.edu.common.model.api.service.INewUser
import app.service.CommonServiceImpl
import app.service.UserServiceImpl

/**
 * These activities live under com.edu.twohour, a different package from the com.brilaza.twohour
 * activities that twohour__ModuleRouter__Registered registers.
 */
@Keep
class twoh__ModuleRouter__Registered : IRouterModule {

    companion object {
        @JvmStatic
        val INSTANCE = twoh__ModuleRouter__Registered()
    }

    override fun addInterceptor() {
    }

    override fun injectAutowired(obj: Any?) {
    }

    @Keep
    override fun initDefinition() {
        // Each Definition takes the interface class, a null second argument, a factory lambda and
        // Kind.SINGLETON. The lambda is only stored, so CommonServiceImpl is not constructed until
        // the saved SingleInstanceFactory invokes it.
        Definition(INewCommonService::class, null, {
            CommonServiceImpl()
        }, Kind.SINGLETON).also { Core.saveFactory(SingleInstanceFactory(it)) }
        // INewUser is paired with UserServiceImpl here, while twohour__ModuleRouter__Registered
        // registers IOldUser with OldUserAdapter in the same way.
        Definition(INewUser::class, null, {
            UserServiceImpl()
        }, Kind.SINGLETON).also { Core.saveFactory(SingleInstanceFactory(it)) }
    }


    override fun registerInitializer() {
    }

    override fun registerRouter() {
        LRouter.registerRoute(
            RouteMeta(
                "/2h/auth",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.AuthActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/CheckCamera",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.CheckCameraActivity"
            )
        )
        // The path has no digit but the class is FaceDetectActivity4, so the target cannot be
        // worked out from the path name alone.
        LRouter.registerRoute(
            RouteMeta(
                "/2h/faceDetect",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectActivity4"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/faceDetectSave",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectSaveLiveActivity"
            )
        )
        // signInFaceDetect2 and signInFaceDetect3 open FaceDetectSignInActivity and
        // FaceDetectSignInLiveActivity; the trailing digits exist only in the paths.
        LRouter.registerRoute(
            RouteMeta(
                "/2h/signInFaceDetect2",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectSignInActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/signInFaceDetect3",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectSignInLiveActivity"
            )
        )
        // The numbers are offset: /2h/faceDetectTest opens FaceDetectTest2Activity and
        // /2h/faceDetectTest2 opens FaceDetectTest4Activity.
        LRouter.registerRoute(
            RouteMeta(
                "/2h/faceDetectTest",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectTest2Activity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/faceDetectTest2",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.FaceDetectTest4Activity"
            )
        )
        // /2h/main and /2h/main2 lead to separate classes, MainActivity and MainNewActivity, so
        // editing one entry leaves the other route unchanged.
        LRouter.registerRoute(
            RouteMeta(
                "/2h/main",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.MainActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/main2",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.MainNewActivity"
            )
        )
        // /2h/reg opens the com.edu.twohour RegActivity, whereas
        // systemJX__ModuleRouter__Registered maps /systemjx/reg to a RegActivity in
        // com.brilaza.systemjx, so the short class name alone does not identify the target.
        LRouter.registerRoute(
            RouteMeta(
                "/2h/reg",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.RegActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/server",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.ServerActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/setting",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.SettingActivity"
            )
        )
        LRouter.registerRoute(
            RouteMeta(
                "/2h/userinfo",
                "",
                0,
                "com.edu.twohour.mvvm.ui.activity.UserInfoActivity"
            )
        )
    }
}
