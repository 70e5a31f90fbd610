package com.callavia.android.customviews

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that scales its image to fill the view and crops what is left over at the bottom
 * (and evenly at the sides), so the top of the image always shows.
 */
class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        // Only MATRIX makes the view draw with imageMatrix. Any other scale type ignores the
        // matrix set below.
        scaleType = ScaleType.MATRIX
    }

    /**
     * The scale depends on the view size, so it is recomputed on every frame change.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        updateMatrix()
        return changed
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    private fun updateMatrix() {
        val d = drawable ?: return
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()
        // Skips until the view has a size, and for drawables with no intrinsic size, such as a
        // color, which reports -1.
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || width <= 0 || height <= 0) return
        // The larger ratio fills both sides. For example, a 1000×500 image in a 300×300 view gives
        // max(0.3, 0.6) = 0.6, drawn at 600×300.
        val scale = maxOf(width / d.intrinsicWidth, height / d.intrinsicHeight)
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            // Centers horizontally, here (300 − 600) / 2 = −150. A y of 0 keeps the top edge, so
            // any overflow is cut at the bottom.
            postTranslate((width - d.intrinsicWidth * scale) / 2, 0f)
        }
    }
}
