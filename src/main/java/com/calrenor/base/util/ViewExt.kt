package com.calrenor.base.util

import android.content.res.Resources
import android.view.View

// getDp and dp turn a dp value into px with the screen density.
fun Float.getDp(): Float = this * Resources.getSystem().displayMetrics.density

fun Int.getDp(): Int = (toFloat().getDp() + 0.5f).toInt()

val Int.dp: Int
    // Renamed on the JVM, where it would clash with Int.getDp().
    @JvmName("dpToPx") get() = getDp()

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
