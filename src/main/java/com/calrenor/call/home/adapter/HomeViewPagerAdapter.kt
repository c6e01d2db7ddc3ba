package com.calrenor.call.home.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.calrenor.call.home.model.Category
import com.calrenor.call.video.VerticalVideoListFragment

/**
 * One video list page per home category.
 */
class HomeViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    val mCategorys = ArrayList<Category>()

    override fun getItemCount(): Int = mCategorys.size

    override fun createFragment(position: Int): Fragment = VerticalVideoListFragment().apply {
        arguments = Bundle().apply {
            putInt("KEY_INDEX", position)
            putLong("KEY_CATEGORY", mCategorys[position].id)
        }
    }
}
