package com.callavia.android.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages hold zoomable images: a pinch can hand it a pointer index it no longer
 * tracks, and that touch is dropped instead of crashing.
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * An invalid pointer index from a pinch throws here. Returning false leaves the event with the
     * child page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = try {
        // Returning false reports the touch as not handled, so the gesture is dropped.
        super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
