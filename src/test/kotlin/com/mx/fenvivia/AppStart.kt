package com.mx.fenvivia

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import testing.AppDriver
import testing.AppTestRunner
import java.io.File

/**
 * The start command (README): creates MainApplication, launches StartActivity against the stand-in server,
 * prints each route it reaches and the bottom tabs of the home screen, and saves target/home.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("route: StartActivity")
        AppDriver.launch()
        var printed = 0
        AppDriver.runUntil(60) {
            AppDriver.routes.drop(printed).forEach { println("route: $it") }
            printed = AppDriver.routes.size
            AppDriver.route() == "/app/index"
        }
        AppDriver.runUntil(3) { false }
        val activity = AppDriver.activities.last()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        (0 until tabs.size()).map { tabs.getItem(it) }.filter { it.isVisible }.forEach { println("tab: ${it.title}") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/home.png")
        assertEquals("/app/index", AppDriver.route())
    }
}
