/*
 * Base for home tab fragments that track whether their own tab is selected. onViewCreated
 * registers the fragment on the default EventBus and reads its index and category from the
 * arguments. onDestroyView unregisters, so the subscription spans the view's lifetime. Each
 * HomeTabSelectEvent, delivered on the main thread, marks the fragment selected only when the
 * event's index matches mIndex.
 */
package com.calrenor.call.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.calrenor.call.home.event.HomeTabSelectEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页的Fragment基类
 * 提供index和catgeoryId需要的参数
 * 详见 IHomeTab
 */
open class BaseTabFragment : Fragment(), IHomeTab {

    var mCategoryId: Long = 0
        protected set
    /**
     * Stays -1 when no arguments are set.
     */
    protected var mIndex: Int = -1

    private var mSelect = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        arguments?.let {
            // If the bundle lacks a key, getInt and getLong return 0, not -1.
            mIndex = it.getInt("KEY_INDEX")
            mCategoryId = it.getLong("KEY_CATEGORY")
        }
    }

    override fun isSelect(): Boolean = mSelect

    override fun setSelect(select: Boolean) {
        this.mSelect = select
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeTabSelectEvent?) {
        event?.apply {
            // For example, an event with index 2 selects the tab whose mIndex is 2 and deselects
            // all other registered tabs.
            setSelect(event.index == mIndex)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

}
