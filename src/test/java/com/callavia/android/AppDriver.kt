package com.callavia.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity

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

    /** Lets [ms] of clock time pass, in small steps, so the app's threads, timers and animations run. */
    fun passTime(ms: Long) {
        repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(5) }
    }

    /** Launches the activity of [intent] and takes it through create, start and resume. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Recreates [screen] as a rotation does and returns the new instance. */
    fun <T : Activity> rotate(screen: T): T {
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return (ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(screen)) as ActivityController<T>).get()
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

    /** The server stand-in's own data folder. */
    val data: Path = Path.of(System.getProperty("stubserver.data", "stubs/server/data"))

    /** Serves a copy of the data whose profile [edit] changes. */
    fun serveProfileWith(edit: (JsonObject) -> Unit) {
        val dir = Files.createTempDirectory("profile")
        data.toFile().copyRecursively(dir.toFile(), overwrite = true)
        val file = JsonParser.parseString(Files.readString(dir.resolve("profile.json"))).asJsonObject
        edit(file.getAsJsonObject("profile"))
        Files.writeString(dir.resolve("profile.json"), file.toString())
        useData(dir)
    }

    /** Selects the main screen's tab whose tag is [tag]. */
    fun selectTab(screen: Activity, tag: String) {
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == tag }.select()
    }

    /** The first visible text view under [v] that reads [text]. */
    fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the visible [text] under [root] as a user would: on the nearest view that listens for clicks. */
    fun tap(root: View, text: String) {
        check(waitFor { find(root, text) != null }) { "no '$text' in ${texts(root)}" }
        var v: View = find(root, text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** Waits until a visible text under [root] contains [text]. */
    fun shows(root: View, text: String) = waitFor { texts(root).any { text in it } }

    /** The texts of the visible text views under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
