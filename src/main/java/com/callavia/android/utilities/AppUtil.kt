/*
 * Helps with app-level window and task state. One helper checks whether a given activity class is
 * the root of any of this app's tasks. The other two switch a window into and out of immersive
 * fullscreen. Both branch on API level the same way, so each undoes the settings the other applies
 * on that level.
 */
package com.callavia.android.utilities

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

fun hasActivityRunning(context: Context, name: String): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Only each task's base activity is compared, by the full class name held in its
    // ComponentName; activities started on top of it are not seen.
    return (activityManager.appTasks
        .filter { taskInfo -> taskInfo.taskInfo != null }
        .filter { taskInfo -> taskInfo.taskInfo.baseActivity != null }
        .filter { taskInfo -> taskInfo.taskInfo.baseActivity?.packageName == context.packageName }
        .any { taskInfo -> taskInfo.taskInfo.baseActivity?.className == name })

}

fun Window.setFullscreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Lets content extend into the display cutout on the short edges.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(false)
        insetsController!!.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        // Hidden bars reappear temporarily on a swipe from the edge.
        insetsController!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}

fun Window.exitFullscreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(true)
        insetsController!!.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        insetsController!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
        // Assigning VISIBLE clears every system UI flag on the decor view, not only the ones set
        // above.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
