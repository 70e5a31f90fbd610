/*
 * Kotlin extensions for views that find the hosting BaseActivity and put a drawable inline in a
 * TextView's text in place of a given substring.
 */
package com.callavia.android.utilities

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.callavia.android.base.BaseActivity
import dagger.hilt.android.internal.managers.FragmentComponentManager

fun View.activity() = FragmentComponentManager.findActivity(context) as BaseActivity
fun TextView.addImage(atText: String, @DrawableRes imgSrc: Int, imgWidth: Int, imgHeight: Int) {
    val startIndexOfLink = this.text.indexOf(atText)
    // Only the first occurrence of atText gets the image. If it is absent, the text is left
    // untouched.
    if (startIndexOfLink == -1) return
    val spannable = SpannableStringBuilder(this.text)
    val drawable = ContextCompat.getDrawable(context, imgSrc) ?: return
    // mutate() comes before setBounds so that the bounds change does not leak to other drawables
    // that share the same constant state.
    drawable.mutate()
    drawable.setBounds(0, 0, imgWidth, imgHeight)
    val span = VerticalImageSpan(drawable)
    spannable.setSpan(
        span,
        startIndexOfLink, startIndexOfLink + atText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    this.setText(spannable, TextView.BufferType.SPANNABLE)
}
