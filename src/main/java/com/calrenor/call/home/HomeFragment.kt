package com.calrenor.call.home

import android.animation.Animator
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.calrenor.base.base.BaseFragment
import com.calrenor.base.util.getDp
import com.calrenor.base.util.setVisible
import com.calrenor.call.R
import com.calrenor.call.home.adapter.HomeViewPagerAdapter
import com.calrenor.call.home.event.HomeTabSelectEvent
import com.calrenor.call.home.model.Category
import com.calrenor.call.home.model.CategoryList
import com.calrenor.call.home.view.CustomTabLayout
import com.calrenor.call.protocol.IListener
import com.calrenor.call.video.protocol.CategoryListProtocol
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus

/**
 * Hosts the home screen: it fetches the category list, fills the ViewPager2 adapter and the custom
 * tab layout with it, keeps the two in step in both directions, and then runs the one-time slide
 * tips. Selection and visibility are published through the companion statics and EventBus posts.
 */
class HomeFragment : BaseFragment() {

    /**
     * Null until onViewCreated creates it, so initTabData reaches the adapter only through safe
     * calls.
     */
    private var mAdapter: HomeViewPagerAdapter? = null
    /**
     * Written only by onPageSelected, and used there to look up the tab name for the stat record.
     */
    private var mCurrentIndex = 0

    override fun getLayoutId(): Int? {
        return R.layout.fragment_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //在状态栏下方填充满状态栏大小
        setStatusBar(statusBar)


        // Status bar height, plus the tab bar dimension, plus 10f.getDp(). It lives in the
        // companion object, so the value outlives this view and is recomputed each time the view
        // is created.
        HOME_TAB_HEIGHT = stateBarHeight + resources.getDimension(R.dimen.home_tab_height) + 10f.getDp()

        mAdapter = HomeViewPagerAdapter(this)
        view_pager.adapter = mAdapter
        // Keeps up to three pages built on each side of the current page.
        view_pager.offscreenPageLimit = 3 //预加载页数

        // Paired with the unregister in onDestroyView; the callback object is reused across view
        // recreations, so skipping that step would leave it attached to an old pager.
        view_pager.registerOnPageChangeCallback(mOnPageChangeCallback)


        //加载tab 数据
        getTabData()

        // Two directions of sync: this listener moves the pager when a tab is tapped, and
        // mOnPageChangeCallback moves the tab indicator when the pager is swiped.
        tablayout.setTabListener(object : CustomTabLayout.TabListener {
            override fun onTabSelect(index: Int) {
                // The true argument gives a smooth scroll; onPageSelected then posts
                // HomeTabSelectEvent for the new index.
                view_pager.setCurrentItem(index, true)
            }

            override fun onViewSelect(index: Int, view: View) {
                if (view is TextView) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23f)
                }

                val tabName = tablayout.getTabName(index)
                // An empty name skips both the stat record and the HOME_SELECT_TAB update. The
                // type field is "全屏" only for index 0.
                if (tabName.isNotEmpty()) {
                    OperationStatUtil.get().record(
                        "首页_分类_点击", "",
                        StatObject("source", tabName),
                        StatObject("type", if (index == 0) "全屏" else "列表"),
                    )
                    HOME_SELECT_TAB = tabName
                }


            }
        })


    }

    private fun handleTabSelect(textView: TextView, isSelect: Boolean) {
        if (isSelect) {
            textView.setTextColor(resources.getColor(R.color.white))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.67f)
        } else {
            textView.setTextColor(resources.getColor(R.color.white_90))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.67f)
        }
    }

    /**
     *  获取默认tab
     */
    private fun getDefaultTabData(): ArrayList<Category> {
        // Any read or parse error yields an empty list, which initTabData then ignores, so no tabs
        // are shown.
        return try {
            // initTabData rewrites this key with every non-empty list it receives. The fallback is
            // therefore the last list that was set, and the built-in JSON is used only when
            // nothing has been stored yet.
            val defaultData = SPUtil.get().getString(
                "HOME_DEFAULT_TAB",
                "[{\"id\":\"581844391954493440\",\"sort\":1,\"status\":0,\"categoryName\":\"风景\",\"categoryNameEn\":\"scenery\"},{\"id\":\"581843423376453632\",\"sort\":2,\"status\":0,\"categoryName\":\"劲舞\",\"categoryNameEn\":\"dance\"}]"
            )
            // The TypeToken asks for a List, which Gson builds as an ArrayList, so the typed call
            // returns the list directly.
            val type = object : TypeToken<List<Category?>>() {}.type
            Gson().fromJson<ArrayList<Category>>(defaultData, type)
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * 获取分类列表
     */
    private fun getTabData() {
        // The loading view starts here and is stopped in both callbacks, but only while the view
        // still exists.
        loading_view.playAnimation()
        loading_group.setVisible(true)
        CategoryListProtocol().query(object : IListener<CategoryList> {
            override fun onSuccess(data: CategoryList?) {
                // The reply can arrive after the fragment's view is gone (left its activity, or
                // replaced onto the back stack). Touching the views then would fail, so the result
                // is dropped.
                if (view == null) {
                    return
                }

                Log.d(TAG, "getTabData onSuccess")
                // There are three paths: null data or null categories goes to the fallback through
                // run, an empty list also goes to the fallback, and only a non-empty list is used
                // as received.
                data?.categories?.let {
                    if (it.size > 0) {
                        initTabData(it)
                    } else {
                        initTabData(getDefaultTabData())
                    }
                } ?: run {
                    initTabData(getDefaultTabData())
                }

                loading_view.pauseAnimation()
                loading_group.setVisible(false)
                // The tips run only after the tabs are set, and the vertical tip leads into the
                // horizontal one.
                showVerticalSlideTips()
            }

            // On failure the fallback tabs are set, and the loading ends and the slide tips follow
            // as on success.
            override fun onFailure(message: String?) {
                if (view == null) {
                    return
                }
                Log.d(TAG, "getTabData onFailure")
                initTabData(getDefaultTabData())
                loading_view.pauseAnimation()
                loading_group.setVisible(false)
                showVerticalSlideTips()
            }
        })
    }

    /**
     * 首页垂直滑动引导
     */
    private fun showVerticalSlideTips() {
        val showVerticalTips =
            SPUtil.get().getBoolean(SpKey.KEY_HOME_VERTICAL_TIPS, false)
        // Once the vertical tip has been seen, the chain goes straight on to the horizontal tip.
        if (showVerticalTips) {
            showHorizontalSlideTips()
            return
        }

        slide_vertical_tips_group.setVisible(true)
        // Returning false leaves the touch unconsumed, so the gesture still reaches the views
        // underneath while the tip is dismissed.
        slide_vertical_tips_bg.setOnTouchListener { view, event ->
            slide_vertical_tips.cancelAnimation()
            slide_vertical_tips_group.setVisible(false)
            SPUtil.get().putBoolean(SpKey.KEY_HOME_VERTICAL_TIPS, true)
            showHorizontalSlideTips()
            false
        }
        slide_vertical_tips.playAnimation()
        slide_vertical_tips.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // A tip that plays to its end counts as seen, just like one dismissed by touch, and
            // hands over to the horizontal tip.
            override fun onAnimationEnd(animation: Animator?) {
                SPUtil.get().putBoolean(SpKey.KEY_HOME_VERTICAL_TIPS, true)
                slide_vertical_tips.cancelAnimation()
                slide_vertical_tips_group.setVisible(false)
                showHorizontalSlideTips()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })

    }


    /**
     * 首页水平滑动引导
     */
    private fun showHorizontalSlideTips() {
        val showHorizontalTips =
            SPUtil.get().getBoolean(SpKey.KEY_HOME_HORIZONTAL_TIPS, false)
        // This is the last tip in the chain; once its flag is set, nothing more is shown.
        if (showHorizontalTips) {
            return
        }


        slide_horizontal_tips_group.setVisible(true)
        // Dismissing by touch stores the flag first, so the tip stays seen even though the touch
        // passes through.
        slide_horizontal_tips_bg.setOnTouchListener { view, event ->
            SPUtil.get().putBoolean(SpKey.KEY_HOME_HORIZONTAL_TIPS, true)
            slide_horizontal_tips.cancelAnimation()
            slide_horizontal_tips_group.setVisible(false)
            false
        }
        slide_horizontal_tips.playAnimation()
        slide_horizontal_tips.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                SPUtil.get().putBoolean(SpKey.KEY_HOME_HORIZONTAL_TIPS, true)
                slide_horizontal_tips.cancelAnimation()
                slide_horizontal_tips_group.setVisible(false)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
    }

    /**
     *  viewpager 初始化数据
     */
    private fun initTabData(tabList: ArrayList<Category>?) {
        // Null or empty input leaves the adapter, the tabs and the stored fallback untouched.
        if (tabList == null || tabList.size == 0) {
            return
        }

        // Stored as JSON under the same key that getDefaultTabData reads.
        SPUtil.get().putString("HOME_DEFAULT_TAB", Gson().toJson(tabList))

        // The categories are appended to the adapter's list. Tab names are built from the same
        // list in the same order, so tab index i matches page i; a null name becomes "".
        mAdapter?.mCategorys?.addAll(tabList)
        val data = ArrayList<String>()
        tabList.forEach {
            data.add(it.categoryName ?: "")
        }
        tablayout.setTabData(data)

        // Notified only after both the adapter list and the tab labels are in place.
        mAdapter?.notifyDataSetChanged()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        view_pager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Kept in a static and also broadcast, for hide and show transitions that do not destroy
        // the view.
        HOME_HIDDEN = hidden
        EventBus.getDefault().post(HomeHiddenChangeEvent(hidden))
    }


    /**
     * Initialised with the fragment instance, so it already exists when onViewCreated registers
     * it.
     */
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Posted for every selection, before the fields below are updated.
            EventBus.getDefault().post(HomeTabSelectEvent(position))
            mCurrentIndex = position
            HOME_SELECT_TAB_INDEX = position
            val tabName = tablayout.getTabName(mCurrentIndex)
            // Only page 0 records the display stat, so the type field there is always "全屏".
            if (position == 0) {
                if (tabName.isNotEmpty()) {
                    OperationStatUtil.get().record(
                        "首页_展示", "",
                        StatObject("source", tabName),
                        StatObject("type", if (mCurrentIndex == 0) "全屏" else "列表"),
                    )
                }
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Forwards the scroll fraction to the tab layout; for example, position 1 with an
            // offset of 0.5 is halfway from tab 1 to tab 2.
            tablayout.setOffset(position, positionOffset)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // Once scrolling settles, the tab layout applies its final selection.
                tablayout.setSelectIndex()
            }
        }
    }

    /**
     * These are shared across the whole process rather than held per instance, and the last
     * fragment to write a value wins.
     */
    companion object {
        var HOME_TAB_HEIGHT = 0f
        var HOME_HIDDEN = false
        /**
         * Mirrors mCurrentIndex for code that cannot reach the fragment.
         */
        var HOME_SELECT_TAB_INDEX = 0
        /**
         * Set only by tab taps that have a non-empty name; swiping does not change it.
         */
        var HOME_SELECT_TAB: String = ""


    }
}
