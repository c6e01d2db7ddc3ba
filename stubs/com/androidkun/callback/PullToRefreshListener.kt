// Stand-in for com.androidkun's pull-to-refresh library (not served): the listener of a list that
// is pulled down to refresh or up to load more.
package com.androidkun.callback

interface PullToRefreshListener {
    fun onRefresh()
    fun onLoadMore()
}
