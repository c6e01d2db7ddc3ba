package com.calrenor.call.home.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrenor.base.util.getDp
import com.calrenor.call.R

/**
 * A row of category names that scrolls with the pager and marks the tab the pager settles on.
 */
class CustomTabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    interface TabListener {
        fun onTabSelect(index: Int)
        fun onViewSelect(index: Int, view: View)
    }

    private val tabs = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private var mListener: TabListener? = null
    private var mPosition = 0
    private var mOffset = 0f

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabs, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setTabListener(listener: TabListener) {
        mListener = listener
    }

    fun getTabName(index: Int): String = (tabs.getChildAt(index) as? TextView)?.text?.toString() ?: ""

    /** Appends a tab per name, then marks the selected one. */
    fun setTabData(names: List<String>) {
        names.forEach { name ->
            val index = tabs.childCount
            tabs.addView(TextView(context).apply {
                text = name
                gravity = Gravity.CENTER
                setPadding(12.getDp(), 0, 12.getDp(), 0)
                setOnClickListener { mListener?.onTabSelect(index) }
            }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        setSelectIndex()
    }

    /** The pager is at position plus offset (0 to 1 of the way to the next page): the row follows it. */
    fun setOffset(position: Int, offset: Float) {
        mPosition = position
        mOffset = offset
        val tab = tabs.getChildAt(position) ?: return
        scrollTo((tab.left + tab.width * offset - (width - tab.width) / 2f).toInt(), 0)
    }

    /** Marks the tab nearest the pager's position as selected. */
    fun setSelectIndex() {
        val selected = mPosition + Math.round(mOffset)
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as TextView).apply {
                setTextColor(ContextCompat.getColor(context, if (i == selected) R.color.white else R.color.white_90))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.67f)
            }
        }
        tabs.getChildAt(selected)?.let { mListener?.onViewSelect(selected, it) }
    }
}
