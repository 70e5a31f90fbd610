package com.callavia.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app under Robolectric as a user would: starts the launcher, follows the activities
 * it starts, and lets the main looper run while the app's background requests finish.
 */
object AppDriver {
    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Launches the activity of [intent] and takes it through create, start and resume. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits for the next activity the app starts and launches it. */
    fun <T : Activity> follow(timeoutMs: Long = 10_000): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        check(waitFor(timeoutMs) { next = app.nextStartedActivity; next != null }) { "no activity was started" }
        return launch(next!!)
    }

    /** Starts the app from the manifest's launcher and returns the screen it opens after start-up. */
    fun <T : Activity> startApp(data: String? = null): T {
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        data?.let { launcher.data = android.net.Uri.parse(it) }
        launch<Activity>(launcher)
        return follow(20_000)
    }

    /** Points the running server stand-in at [dir]: it is the system class loader's, not the sandbox's copy. */
    fun useData(dir: java.nio.file.Path) {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.NewsServer")
            .getMethod("useData", java.nio.file.Path::class.java).invoke(null, dir)
    }

    /** The texts of the visible text views under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
