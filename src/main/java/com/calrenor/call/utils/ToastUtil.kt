package com.calrenor.call.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToast(context: Context?, msg: String?) {
        // A null context shows nothing.
        context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
