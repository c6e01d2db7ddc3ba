/*
 * Shows videos as a vertically swiped ViewPager2 list. On the home tab it fetches them page by
 * page from VideoListProtocol. Otherwise it takes a ready list from the fragment arguments.
 * onViewCreated builds the adapter and the page callback, and the first onResume runs doInit.
 * requestData then hands results to handleRequestSuccess or handleRequestError, and selecting the
 * last item asks for the next page. On the home tab, the index last viewed is kept in SP and
 * restored by chaining page requests until that item exists. The fields mPage, mLoading and
 * mPositionInit are shared by these steps, along with static flags in VideoConfig and
 * HomeFragment.
 */
package com.calrenor.call.video

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.androidkun.callback.PullToRefreshListener
import com.apollo.log.ALog
import com.calrenor.base.util.LiveListener
import com.calrenor.base.util.MainHandler
import com.calrenor.base.util.setVisible
import com.calrenor.call.R
import com.calrenor.call.config.VideoConfig
import com.calrenor.call.home.BaseTabFragment
import com.calrenor.call.home.HomeFragment
import com.calrenor.call.protocol.IListener
import com.calrenor.call.utils.ToastUtil
import com.calrenor.call.video.adapter.VerticalVideoListAdapter
import com.calrenor.call.video.event.VideoChangeEvent
import com.calrenor.call.video.event.VideoPlayerEvent
import com.calrenor.call.video.model.VideoNetData
import com.calrenor.call.video.protocol.VideoListProtocol
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import org.greenrobot.eventbus.EventBus

/**
 * 首页视频列表
 */
class VerticalVideoListFragment : BaseTabFragment(), PullToRefreshListener {
    private val TAG = "VerticalVideo"
    /**
     * Videos asked for per request, so restoring a saved index N needs about N / 10 + 1 pages
     * loaded in a row.
     */
    private val PAGE_SIZE = 10
    private lateinit var mAdapter : VerticalVideoListAdapter
    /**
     * Set once the saved home index has been jumped to; until then each successful page may start
     * another request, and errors still notify the adapter.
     */
    private var mPositionInit : Boolean = false
    /**
     * Set in requestData and cleared in both callbacks, so any request made while one is in flight
     * is dropped.
     */
    private var mLoading : Boolean = false
    /**
     * Makes doInit run on the first onResume only, not on every resume.
     */
    private var mInit : Boolean = false
    /**
     * Next page to ask for, 1-based; it advances after every success except an empty page 1.
     */
    var mPage : Int = 1
    /**
     * Index read from SP on the home tab; 0 means the list starts at its top.
     */
    private var mLastPage  : Int = 0
    /**
     * Set false only on the argument path when KEY_PAGE is absent; onPageSelected then never
     * requests more, and the category switch stat depends on it.
     */
    private var mCanLoadMore = true
    private var mIsHomeTab = true
    /**
     * Creation time in milliseconds, given to the adapter and carried by each VideoChangeEvent
     * posted here.
     */
    private var mFragmentId = System.currentTimeMillis()

    //重载方法1:onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vertical_video_list, container, false)
    }
    //重载方法2:onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            // Without arguments this block is skipped, so the fragment stays a home tab and the
            // shared VideoConfig values keep what they held.
            mIsHomeTab = args.getBoolean("KEY_IS_IN_HOME_TAB",true)
            VideoConfig.isCloseVolume = false
            VideoConfig.currentIndex = HomeFragment.HOME_SELECT_TAB_INDEX
        }
        if (mIsHomeTab) {
            //获取首页上次浏览的视频位置:HOME_VIDEO_LAST_INDEX
            mLastPage = SPUtil.get().getInt("HOME_VIDEO_LAST_INDEX",0)
            ALog.d(TAG,"onViewCreated:Page:$mPage mLastPage:$mLastPage")
        } else {
            //打点
            OperationStatUtil.get().record("取消静音_点击","", StatObject("source","切换分类"))
        }
        //新建一个竖直视频列表适配器
        mAdapter = VerticalVideoListAdapter(this@VerticalVideoListFragment,this@VerticalVideoListFragment,mIsHomeTab)
        //将ID标志代入为FragmentId , 默认标志是一个System.currentTimeMillis()
        mAdapter.setFragmentId(mFragmentId)
        //获取viewPager2控制器
        requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
            //设置viewPager2 的滑动方向
            it.orientation = ViewPager2.ORIENTATION_VERTICAL
        }
        requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
            //设置viewPager2的 adapter为 mAdapter 竖直视频列表适配器
            it.adapter = mAdapter
        }
        //viewPager2 (页数限制:1 可见viewPager不隐藏项数)
        requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
            it.offscreenPageLimit = 1
        }
        //页面改变回调注册
        requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                //页面被选中回调 (当前选中页面索引)
                override fun onPageSelected(position: Int) {
                    ALog.d(TAG,"onPageSelected:$position count:"+(mAdapter.itemCount - 1))
                    // With 10 items, selecting position 9 asks for the next page; swiping back
                    // onto it while that request is pending is dropped by the mLoading guard.
                    if (mAdapter != null && mCanLoadMore && mAdapter.itemCount > 0) {
                        //最后一项的索引 = 适配器视频数量 - 1
                        val count = mAdapter.itemCount - 1;
                        //如果选中的是最后一项 , 开始再次请求
                        if (position == count) {
                            //请求数据
                            ALog.d(TAG,"doRequest:$position")
                            requestData()
                        }
                    }
                    //发送事件总线:从位置position 到FragmentID
                    EventBus.getDefault().post(VideoChangeEvent(position,mFragmentId))
                    //将当前位置保存到SP的HOME_VIDEO_LAST_INDEX
                    if (mIsHomeTab) SPUtil.get().putInt("HOME_VIDEO_LAST_INDEX",position)
                    // Counted only after the saved index has been restored, i.e. once
                    // mPositionInit is true.
                    if (mPositionInit && mIsHomeTab) {
                        //首页_铃声视频_切换
                        OperationStatUtil.get().record("首页_铃声视频_切换","")
                    }
                    //分类_铃声视频_切换
                    if (!mIsHomeTab && !mCanLoadMore && HomeFragment.HOME_SELECT_TAB.isNotEmpty()) {
                        OperationStatUtil.get().record("分类_铃声视频_切换","", StatObject("source",HomeFragment.HOME_SELECT_TAB))
                    }
                }
            })
        }
        //加载失败时点击重试
        requireView().findViewById<TextView>(R.id.load_fail_btn).setOnClickListener {
            // Swaps the failure layout for the loading animation and repeats the request for the
            // same mPage.
            requireView().findViewById<View>(R.id.load_fail_layout).setVisible(false)
            requireView().findViewById<Group>(R.id.loading_group).setVisible(true)
            requireView().findViewById<LottieAnimationView>(R.id.loading_view).playAnimation()
            requestData()
        }
    }
    //重载方法3:onResume
    override fun onResume() {
        super.onResume()

        // Keeps the screen awake while this list is resumed; onPause clears the flag again.
        requireActivity().window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ALog.d(TAG,"onResume:$mIndex hidden:$isHidden")
        if (!mInit) {
            // Runs on the first resume, after onViewCreated has built mAdapter: the home tab
            // fetches, other tabs use the arguments.
            doInit()
            mInit = true
        }

        if (mIsHomeTab) {
            // Resets the shared mute flag when a non-zero tab index is current; the stat is
            // recorded only if the flag was set.
            if (VideoConfig.currentIndex != 0 && VideoConfig.isCloseVolume) {
                VideoConfig.isCloseVolume = false
                OperationStatUtil.get().record("取消静音_点击","", StatObject("source","切换分类"))
            }
        }
    }
    private fun doInit() {
        if (mIsHomeTab) {
            requestData()
        } else {
            doInActivity()
        }
    }

    private fun doInActivity() {
        arguments?.let { data->
            val curIndex = data.getInt("KEY_INDEX",0)
            val lastData = data.getParcelableArrayList<VideoNetData.Video>("KEY_DATA")
            // With no KEY_PAGE there is no next page to ask for: the list stays as handed.
            mPage = data.getInt("KEY_PAGE")
            mCanLoadMore = data.containsKey("KEY_PAGE")

            // With no KEY_DATA the loading group stays visible and the list stays empty.
            if (lastData != null) {
                requireView().findViewById<Group>(R.id.loading_group).setVisible(false)
                mAdapter.mVideoList.addAll(lastData)
                requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
                    it.setCurrentItem(curIndex,false)
                }
                // Tells the adapter which item starts selected, matching the item the pager was
                // moved to just before.
                mAdapter.setInitIndex(curIndex)
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    fun requestData() {
        if (mLoading) return
        mLoading = true
        // Passes the category from the base class, the page size and mPage; the callback is
        // wrapped in a LiveListener tied to this fragment's lifecycle.
        VideoListProtocol().query(mCategoryId,PAGE_SIZE,mPage,LiveListener(lifecycle, object : IListener<VideoNetData>{
            override fun onSuccess(data: VideoNetData?) {
                // Cleared before handling so that a chained requestData from handleRequestSuccess
                // is not dropped by the guard.
                mLoading = false
                if (data?.videos != null) {
                    handleRequestSuccess(data)
                } else {
                    // A null body or null list is handled as an error with an empty message, so no
                    // toast is shown.
                    handleRequestError("")
                }
            }

            override fun onFailure(msg: String?) {
                mLoading = false
                handleRequestError(msg?:"")
            }

        }))
    }

    private fun handleRequestSuccess(data: VideoNetData) {
        requireView().findViewById<LottieAnimationView>(R.id.loading_view).let {
            it.pauseAnimation()
        }
        requireView().findViewById<Group>(R.id.loading_group).setVisible(false)
        requireView().findViewById<View>(R.id.load_fail_layout).setVisible(false)

        val videos = data.videos
        if (videos != null) {
            // Page 1 replaces the list, so a retry after a failed first page starts from an empty
            // list.
            if (mPage == 1) mAdapter.mVideoList.clear()
            // An empty first page shows the empty tip and leaves mPage at 1, so a retry asks for
            // page 1 again.
            if (videos.isEmpty() && mPage == 1) {
                requireView().findViewById<TextView>(R.id.load_fail_text_tip)?.let {
                    it.text = resources.getString(R.string.load_empty_video_tip)
                }
                requireView().findViewById<View>(R.id.load_fail_layout)?.setVisible(true)
                requireView().findViewById<TextView>(R.id.load_fail_text_tip)?.setVisible(true)
            } else {
                mAdapter.mVideoList.addAll(videos)
                // After page 1 is stored, the next request asks for page 2.
                mPage++
                if (!mPositionInit && mIsHomeTab) {
                    // Restore the saved index only once the list holds more than mLastPage items;
                    // otherwise the branch below requests the next page, so the list keeps growing
                    // until the saved item exists.
                    if (mAdapter.mVideoList.size > mLastPage && mLastPage >= 0) {
                        mAdapter.notifyDataSetChanged()
                        requireView().findViewById<ViewPager2>(R.id.pullToRefreshViewPager2).let {
                            it.setCurrentItem(mLastPage,false)
                        }
                        // Play and change events go out 1000 ms later, and only if the home screen
                        // is not hidden by then.
                        MainHandler.post(1000L) {
                            if (!HomeFragment.HOME_HIDDEN) {
                                EventBus.getDefault().post(VideoChangeEvent(mLastPage,mFragmentId))
                                EventBus.getDefault().post(VideoPlayerEvent(VideoPlayerEvent.TYPE_PLAY, mLastPage))
                            }
                        }
                        mPositionInit = true
                        VideoConfig.homeFragmentInit = true
                    } else {
                        // With mLastPage 23: page 1 gives 10 items, so page 2 is asked; 20 items,
                        // so page 3 is asked; 30 items exceed 23 and the jump happens. An empty
                        // page ends the chain with only a notify.
                        if (videos.isNotEmpty()) requestData() else mAdapter.notifyDataSetChanged()
                    }
                } else {
                    mAdapter.notifyDataSetChanged()
                }
            }
            ALog.d(TAG,"handleRequestSuccess count:${videos.size} page:${mPage}")
        }
    }

    private fun handleRequestError(msg: String) {
        requireView().findViewById<LottieAnimationView>(R.id.loading_view).let {
            it.cancelAnimation()
        }
        requireView().findViewById<Group>(R.id.loading_group).setVisible(false)
        if (mAdapter != null) {
            // A restore that ends here shows the pages it had stored without notifying.
            if (!mPositionInit) mAdapter.notifyDataSetChanged()
            // An empty list shows the full failure layout with its retry button; otherwise the
            // items stay and only a non-empty message is toasted.
            if (mAdapter.isEmpty()) {
                requireView().findViewById<TextView>(R.id.load_fail_text_tip).let {
                    it.text = resources.getString(R.string.load_fail_video_tip)
                }
                requireView().findViewById<View>(R.id.load_fail_layout).setVisible(true)
                requireView().findViewById<Group>(R.id.load_fail_group).setVisible(true)
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(context,msg)
            }
        }
    }

    //重载方法4:onPause
    override fun onPause() {
        super.onPause()
        ALog.d(TAG,"onPause:$mIndex hidden:$isHidden")
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (mIsHomeTab) {
            // Home tab playback is paused through the event bus whenever this fragment pauses.
            EventBus.getDefault().post(VideoPlayerEvent(VideoPlayerEvent.TYPE_PAUSE))
        }
    }
    //重载方法5:onDestroyView
    override fun onDestroyView() {
        super.onDestroyView()
        // Only logs; the adapter and pager are left as they are.
        ALog.d(TAG,"onDestroyView:$mIndex")

    }
    override fun onLoadMore() {
        // Only logs; next pages are requested from onPageSelected instead.
        ALog.d(TAG,"onLoadMore:$mIndex")
    }

    override fun onRefresh() {
        // Only logs; no reload of page 1 happens here.
        ALog.d(TAG,"onRefresh:$mIndex")
    }

}
