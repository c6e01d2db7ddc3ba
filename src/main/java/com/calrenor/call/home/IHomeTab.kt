package com.calrenor.call.home

/**
 * A page of the home pager that knows whether it is the selected tab.
 */
interface IHomeTab {
    fun isSelect(): Boolean
    fun setSelect(select: Boolean)
}
