package com.calrenor.call.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrenor.base.util.getDp
import com.calrenor.call.R

/**
 * The main screen's bottom bar: home, video and my tabs, added to navView.
 */
class CallBottomLayout(navView: View) {
    interface BottomClickListener {
        fun onHomeClick()
        fun onVideoClick()
        fun onUserClick()
    }

    private var mListener: BottomClickListener? = null
    /**
     * List order fixes the index: 0 home, 1 video, 2 my, matching select.
     */
    private val tabs = listOf(R.string.main_tab_home, R.string.main_tab_video, R.string.main_tab_user).mapIndexed { index, name ->
        TextView(navView.context).apply {
            setText(name)
            gravity = Gravity.CENTER
            setPadding(0, 12.getDp(), 0, 12.getDp())
            // navView must be a ViewGroup; width 0 with weight 1 splits the width equally only in
            // a LinearLayout.
            setOnClickListener { select(index) }
            (navView as ViewGroup).addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    init {
        // Only marks home selected; no listener is set yet, so no callback fires.
        showSelected(0)
    }

    fun setListener(listener: BottomClickListener) {
        mListener = listener
    }

    /**
     * Also fires onHomeClick, as a tap on the tab would.
     */
    fun selectHome() = select(0)

    private fun select(index: Int) {
        showSelected(index)
        when (index) {
            0 -> mListener?.onHomeClick()
            1 -> mListener?.onVideoClick()
            else -> mListener?.onUserClick()
        }
    }

    private fun showSelected(index: Int) = tabs.forEachIndexed { i, tab ->
        tab.isSelected = i == index
        tab.setTextColor(ContextCompat.getColor(tab.context, if (i == index) R.color.white else R.color.main_tab_unselect))
    }
}
