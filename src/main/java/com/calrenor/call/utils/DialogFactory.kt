package com.calrenor.call.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.annotation.LayoutRes

object DialogFactory {

    /**
     * A title-less dialog showing the layout on a transparent window background.
     */
    fun getDialog(@LayoutRes layoutRes: Int, context: Context): Dialog {
        return Dialog(context).apply {
            // Must come before setContentView; a window feature can't be requested once content is
            // set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layoutRes)
            // Transparent, so only the layout's own background shows.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
