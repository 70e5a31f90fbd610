package com.callavia.android.customviews

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Tells a single tap from a double tap: a second tap within [DOUBLE_CLICK_TIME] ms is a double
 * tap, and a single tap is reported only once that time has passed without a second one.
 */
abstract class DoubleClickListener : View.OnClickListener {
    /**
     * Bound to the main looper, so onSingleClick always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val singleClick = Runnable { onSingleClick() }
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // A second tap within 300 ms cancels the pending single tap. Resetting lastClick to 0
        // makes a third tap start a new pair.
        if (now - lastClick < DOUBLE_CLICK_TIME) {
            handler.removeCallbacks(singleClick)
            lastClick = 0
            onDoubleClick()
        } else {
            lastClick = now
            // The single tap is reported after 300 ms unless a second tap removes it first.
            handler.postDelayed(singleClick, DOUBLE_CLICK_TIME)
        }
    }

    abstract fun onSingleClick()

    abstract fun onDoubleClick()

    companion object {
        const val DOUBLE_CLICK_TIME = 300L
    }
}
