/* Part of the stand-in app server (see AppServer.kt): registers the route objects of every part. */
package server

object Routes {
    fun registerAll() {
        CommonRoutes.register()
        StartRoutes.register()
        MineRoutes.register()
        ControlRoutes.register()
        DeviceRoutes.register()
        PayRoutes.register()
        TaskRoutes.register()
    }
}
