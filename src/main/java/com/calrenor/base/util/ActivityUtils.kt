package com.calrenor.base.util

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.calrenor.base.GlobalApplication

/**
 * Uses the application context so the toast does not hold a reference to the Activity.
 */
fun Activity.toast(text: String) {
    Toast.makeText(GlobalApplication.get(), text, Toast.LENGTH_SHORT).show()
}

fun Activity.isValid(): Boolean {
    // True only while the Activity is neither finishing nor destroyed, so UI work can be skipped
    // otherwise.
    return !isDestroyed && !isFinishing
}

fun Fragment.toast(text: String) {
    Toast.makeText(GlobalApplication.get(), text, Toast.LENGTH_SHORT).show()
}

@JvmName("isActivityValid")
fun isValid(activity: Activity?): Boolean = activity?.isValid() == true
