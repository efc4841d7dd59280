package testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import server.AppServer

/**
 * Robolectric's runner with the stand-in server started once, outside the sandbox: the package `server` is
 * shared by the runner and the tests, so a test reads and sets the server's own state; the app reaches it
 * through the one server setting (the system property app.server.url that configs.Server reads).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.").build()

    companion object {
        init {
            System.setProperty("app.server.url", AppServer.url)
        }
    }
}
