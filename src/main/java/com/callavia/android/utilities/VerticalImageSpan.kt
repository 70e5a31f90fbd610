/*
 * getSize stretches the line's font metrics so the image fits around the text's middle, and draw
 * shifts the canvas so the image's middle lands on that same point.
 */
package com.callavia.android.utilities

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An ImageSpan drawn centred on the middle of the text line rather than on its baseline.
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            // Ascent is negative, so with ascent -40 and descent 10 the centre is -15, and a
            // 30-pixel image gets ascent -30 and descent 0.
            val centre = (font.ascent + font.descent) / 2
            fm.ascent = centre - bounds.height() / 2
            fm.descent = fm.ascent + bounds.height()
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val font = paint.fontMetricsInt
        canvas.save()
        canvas.translate(x, (y + (font.ascent + font.descent) / 2 - drawable.bounds.height() / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
