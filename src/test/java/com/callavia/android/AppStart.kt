package com.callavia.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.NewsServer
import stubserver.ServerListener
import java.io.File

/**
 * The program's start (README): launches the app from its launcher under Robolectric, with the
 * server stand-in running, lets start-up finish, prints what the screen shows and saves a picture
 * of it to target/start-screen.png. It is not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screen = AppDriver.startApp<Activity>()
        // Gives start-up 5 s of looper time for its requests, timers and animations.
        AppDriver.passTime(5_000)
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        AppDriver.texts(root).forEach { println("  $it") }
        // createBitmap throws for a zero width or height, so the decor view must have been laid
        // out by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and target must already exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val core = JUnitCore()
            // Added before run, so the listener sees the run's start and finish.
            core.addListener(ServerListener())
            val result = core.run(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            NewsServer.stop()
            // The exit code is 0 only when every test passed.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
