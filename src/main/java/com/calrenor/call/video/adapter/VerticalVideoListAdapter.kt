package com.calrenor.call.video.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.androidkun.callback.PullToRefreshListener
import com.calrenor.call.home.IHomeTab
import com.calrenor.call.video.PagerVideoDetailFragment
import com.calrenor.call.video.model.VideoNetData

/**
 * One video page per video of a list fragment. refreshListener is the list's pull-to-refresh
 * listener; the list loads its next page itself when its last page is selected.
 */
class VerticalVideoListAdapter(
    private val fragment: Fragment,
    refreshListener: PullToRefreshListener,
    private val isHomeTab: Boolean
) : FragmentStateAdapter(fragment) {
    /**
     * The list fragment fills this list directly; the adapter must be notified after a change.
     */
    val mVideoList = ArrayList<VideoNetData.Video>()
    private var mFragmentId = 0L
    private var mInitIndex = 0

    fun setFragmentId(fragmentId: Long) {
        mFragmentId = fragmentId
    }

    /** The page selected when the list opens. */
    fun setInitIndex(index: Int) {
        mInitIndex = index
    }

    fun isEmpty(): Boolean = mVideoList.isEmpty()

    override fun getItemCount(): Int = mVideoList.size

    /**
     * Arguments are fixed at creation: later setInitIndex or setFragmentId calls don't reach pages
     * already created.
     */
    override fun createFragment(position: Int): Fragment = PagerVideoDetailFragment().apply {
        arguments = Bundle().apply {
            putInt("KEY_INDEX", position)
            putParcelable("KEY_DATA", mVideoList[position])
            putBoolean("KEY_IS_IN_HOME_TAB", isHomeTab)
            putInt("KEY_INIT_INDEX", mInitIndex)
            putLong("KEY_TAG", mFragmentId)
        }
        // Null when the owning fragment is not an IHomeTab.
        mHomeTab = fragment as? IHomeTab
    }
}
