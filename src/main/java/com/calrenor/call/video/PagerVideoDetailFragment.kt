/*
 * Shows one video in a vertical pager: it plays the video on a loop, reports viewing milestones,
 * and handles the lock, like, collect, mute and preview actions. The fragment reads its page
 * index, video data and parent id from its arguments, then builds the player. A state observer on
 * the player moves it from loading the cover and source to preparing, and then pauses it again on
 * start unless this page is allowed to play. EventBus messages about page selection, home
 * visibility and play or pause requests, along with the resume and pause callbacks, decide when
 * playback may run. The mute state lives in the shared VideoConfig, so all pages follow the same
 * setting.
 */
package com.calrenor.call.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.apollo.log.ALog
import com.bumptech.glide.Glide
import com.calrenor.base.base.BaseActivity
import com.calrenor.base.util.MainHandler
import com.calrenor.base.util.getDp
import com.calrenor.base.util.setVisible
import com.calrenor.call.R
import com.calrenor.call.config.VideoConfig
import com.calrenor.call.databinding.FragmentPagerVideoDetailBinding
import com.calrenor.call.home.HomeFragment
import com.calrenor.call.home.HomeHiddenChangeEvent
import com.calrenor.call.home.IHomeTab
import com.calrenor.call.video.event.VideoChangeEvent
import com.calrenor.call.video.event.VideoPlayerEvent
import com.calrenor.call.video.model.UnlockVideoManager
import com.calrenor.call.video.model.VideoModel
import com.calrenor.call.video.protocol.VideoStatisticsProtocol
import com.calrenor.call.video.proxy.HttpVideoProxy
import com.calrenor.core.arounter.ARouterUtils
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import com.calrenor.money.RewardVideoHelper
import com.calrenor.shell.AdId

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.salient.artplayer.conduction.PlayerState
import org.salient.artplayer.conduction.ScaleType
import org.salient.artplayer.player.SystemMediaPlayer
import org.salient.artplayer.ui.CallVideoView
import org.salient.artplayer.ui.PlayerListener

class PagerVideoDetailFragment : Fragment(), View.OnClickListener {

    private val TAG = "PagerVideoDetail"
    /**
     * Page position in the pager; it stays -1 until onViewCreated reads it from the arguments.
     */
    private var mVideoIndex: Int = -1
    private var mIsHomeTab = true
    /**
     * Set when the selection moves to another page, so the next start of this page plays from the
     * beginning instead of resuming.
     */
    private var mReset = false
    /**
     * Index of the page selected in the parent pager; playback is allowed only while it equals
     * mVideoIndex.
     */
    private var mCurrentSelectIndex = 0
    private var mVideoModel: VideoModel? = null
    /**
     * One-shot flags for statistic types 4, 5 and 6 and for the shown record. They are never
     * cleared, so each fires at most once for each fragment instance.
     */
    private var isEvent4Upload = false
    private var isEvent5Upload = false
    private var isEvent6Upload = false
    /**
     * Progress from the previous callback, kept to spot the drop that happens when the looping
     * video restarts.
     */
    private var lastProgress = 0f
    private var isShowUpload = false
    /**
     * True while the video has lockStatus 1 and UnlockVideoManager has no unlock for it; a
     * successful reward ad in onClick clears it.
     */
    private var isLocked = false
    var isLike = false
    var isCollected = false
    var mHomeTab: IHomeTab? = null
    /**
     * Identifies the parent pager, so VideoChangeEvents from other pagers are ignored.
     */
    private var mParentFragmentId: Long = 0
    /**
     * True only between onResume and onPause, so a player that starts while the fragment is not
     * resumed is paused at once.
     */
    private var canPlay = false

    @SuppressLint("FragmentLiveDataObserve")
    private val playerStateObserver = Observer<PlayerState> { event: PlayerState ->
        ALog.d(TAG, "index:" + mVideoIndex + " PlayerState: " + event.javaClass.canonicalName)
        when (event) {
            PlayerState.IDLE -> {
                mVideoModel?.apply {
                    ALog.d(TAG, "setupVideo:" + this.visitUrl)
                    // The cover image is loaded before the source, so it shows while the video is
                    // still preparing.
                    Glide.with(requireContext()).load(this.visitUrl).into(requireView().findViewById<CallVideoView>(
                        R.id.video_view).getCover())

                    var url = this.movUrl
                    // When the proxy is available, the player reads the video through the proxy
                    // URL. Otherwise it uses movUrl directly.
                    HttpVideoProxy.getProxy(requireContext())?.let {
                        url = it.getProxyUrl(this.movUrl)
                    }
                    ALog.d(TAG, "setupVideo url:" + url)
                    val mediaPlayer = requireView().findViewById<CallVideoView>(R.id.video_view).getMediaPlayer()
                    // The data source is set only on a SystemMediaPlayer, which is the type
                    // setupVideo creates.
                    if (mediaPlayer is SystemMediaPlayer) {
                        mediaPlayer.setLooping(true)
                        mediaPlayer.setDataSource(requireContext(), Uri.parse(url));
                    }
                }
            }
            PlayerState.INITIALIZED -> {
                // Once the source is set, prepare is called; the player then moves through
                // PREPARING and into STARTED.
                requireView().findViewById<CallVideoView>(R.id.video_view).prepare()
            }
            PlayerState.PREPARING -> {
                // Locked pages keep the lock overlay, so the loading animation is neither shown
                // nor stopped for them.
                if (!isLocked) {
                    requireView().findViewById<Group>(R.id.loading_group).setVisibility(View.VISIBLE)
                    requireView().findViewById<LottieAnimationView>(R.id.loading_view).playAnimation()
                }
            }
            // Every start passes through here, and the checks below pause the player again unless
            // this page should be playing. For example, a neighbour page that is prepared ahead of
            // time has mCurrentSelectIndex != mVideoIndex, so it is paused as soon as it starts.
            PlayerState.STARTED -> {
                if (!isLocked) {
                    requireView().findViewById<Group>(R.id.loading_group).setVisibility(View.GONE)
                    requireView().findViewById<LottieAnimationView>(R.id.loading_view).pauseAnimation()
                }
                if (mIsHomeTab) {
                    mHomeTab?.let {
                        if (!it.isSelect() || HomeFragment.HOME_HIDDEN) {
                            pausePlayer()
                        }
                    }
                }
                if (mCurrentSelectIndex != mVideoIndex || isLocked) {
                    pausePlayer()
                }
                if (!canPlay) {
                    pausePlayer()
                }
                // The volume is applied again on every start, so a mute change made on another
                // page takes effect here too.
                updateVideoVolume()
            }
            // On error only the selected page, or a page whose home tab is visible, rebuilds its
            // player, so off-screen pages do not retry again and again. The rebuild waits a
            // second, so a video that keeps failing (offline, say) is retried at that pace.
            PlayerState.ERROR -> {
                if (mCurrentSelectIndex == mVideoIndex
                    || mIsHomeTab && mHomeTab?.isSelect() == true && !HomeFragment.HOME_HIDDEN
                ) {
                    MainHandler.post(1000L) { if (view != null) setupVideo() }
                }
            }
            PlayerState.PAUSED -> {
            }
            else -> {}
        }

    }

    /**
     * Looks up the platform's status bar height by resource name and returns 0 when the resource
     * is missing.
     */
    fun getStateBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this)
        val dataBinding: FragmentPagerVideoDetailBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_pager_video_detail, container, false);
        return dataBinding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            mVideoIndex = it.getInt("KEY_INDEX")
            mVideoModel = it.getParcelable("KEY_DATA")
            mIsHomeTab = it.getBoolean("KEY_IS_IN_HOME_TAB")
            // Initial selection of the parent pager, 0 when absent. After this, VideoChangeEvent
            // keeps it up to date.
            mCurrentSelectIndex = it.getInt("KEY_INIT_INDEX", 0)
            mParentFragmentId = it.getLong("KEY_TAG")

            mVideoModel?.let {
                view.findViewById<TextView>(R.id.text_author).text = it.authorName.toString()

                VideoStatisticsProtocol.normalStatistics(it.vid, 2)
                // An empty title falls back to the remark, so the title line is never blank when a
                // remark exists.
                if (TextUtils.isEmpty(it.title)) {
                    view.findViewById<TextView>(R.id.text_title).text = it.remark
                } else {
                    view.findViewById<TextView>(R.id.text_title).text = it.title
                }
                isLocked = it.lockStatus == 1 && !UnlockVideoManager.isUnlock(it.vid)
                requireView().findViewById<Group>(R.id.detail_lock_group).setVisible(isLocked)
                // A locked page shows the lock group and hides the loading group. An unlocked page
                // does the reverse.
                requireView().findViewById<Group>(R.id.loading_group).setVisible(!isLocked)
            }
            updateModuleState()
            ALog.i(TAG, "onCreateView:" + mVideoIndex)
        }
        requireView().findViewById<CallVideoView>(R.id.video_view).setScaleType(ScaleType.SCALE_CENTER_CROP)
        requireView().findViewById<Button>(R.id.video_btn_continue).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.collect_btn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.like_btn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.sound_btn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.preview_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.detail_lock_btn).setOnClickListener(this)

        updateVideoVolume()
        // Outside the home tab, the page fills the activity, so the controls are moved below the
        // status bar.
        if (!mIsHomeTab) {
            layoutInActivity()
        }
        // Reports playback milestones (3 seconds, 50%, finished, shown) once per video
        requireView().findViewById<CallVideoView>(R.id.video_view).setListener(object : PlayerListener() {
            override fun onPlayProgressChanged(progress: Float, position: Long) {
                if (mVideoModel == null) {
                    return
                }
                val videoModel = mVideoModel!!
                if (!isEvent4Upload) {
                    val currentPosition = requireView().findViewById<CallVideoView>(R.id.video_view).getCurrentPosition()
                    // getCurrentPosition is in milliseconds, so type 4 fires once playback passes
                    // 3000 ms.
                    if (currentPosition > 3000) {
                        isEvent4Upload = true
                        VideoStatisticsProtocol.normalStatistics(videoModel.vid, 4)
                        ALog.e(TAG, "3秒播放")
                    }
                }

                if (!isEvent5Upload) {
                    if (progress > 0.5f) {
                        isEvent5Upload = true
                        VideoStatisticsProtocol.normalStatistics(videoModel.vid, 5)
                        ALog.e(TAG, "50%播放")
                    }
                }

                // Progress jumping back after passing 80% means the loop restarted
                if (!isEvent6Upload) {
                    // For example, progress 0.97 followed by 0.02 reports type 6. Dropping from
                    // 0.6 to 0.1 after a seek does not, because lastProgress was not above 0.8.
                    if (progress < lastProgress && lastProgress > 0.8f) {
                        isEvent6Upload = true
                        VideoStatisticsProtocol.normalStatistics(videoModel.vid, 6)
                        ALog.e(TAG, "完播")
                    }
                }

                lastProgress = progress
                if (!isShowUpload && requireView().findViewById<CallVideoView>(R.id.video_view).getCurrentPosition() > 0) {
                    mVideoModel?.let {
                        isShowUpload = true
                        OperationStatUtil.get().record("铃声视频_展示", "", StatObject("value", it.vid))
                    }
                }
            }
        })
        // The player is built only when video data arrived in the arguments. Without it the view
        // stays empty.
        mVideoModel?.apply {
            setupVideo()
        }
    }

    private fun layoutInActivity() {
        this.apply {
            // Moving the guideline end to 0 stretches the content to the right edge. The sound
            // button's top margin of 12 plus the status bar height keeps it clear of the system
            // bar.
            requireView().findViewById<Guideline>(R.id.guide_line_vertical_end_55)?.setGuidelineEnd(0)
            requireView().findViewById<ImageView>(R.id.sound_btn).apply {
                val lp = layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = 12.getDp() + getStateBarHeight()
            }
        }

    }

    /**
     * The label is chosen from the isCollected field. The passed model only serves as the receiver
     * for the lookup.
     */
    fun updateCollectCount(videoModel: VideoModel) {
        videoModel.apply {
            requireView().findViewById<TextView>(R.id.collect_text)?.apply {
                text = if (isCollected) "已收藏" else "未收藏"
            }
        }
    }

    fun updateLikeText(videoModel: VideoModel) {
        videoModel.apply {
            requireView().findViewById<TextView>(R.id.like_text)?.apply {
                // The like count is shown one higher while isLike is set. For example, likeCount
                // 9999 with isLike gives 10000, which toNum turns into "1.0w".
                text = toNum(likeCount + if (isLike) 1 else 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        canPlay = true
        ALog.d(TAG, "onResume:" + mVideoIndex)
        (requireActivity() as? BaseActivity)?.registerKeyListener(this::onVolumeKeyEvent)
        updateModuleState()
        startPlayer()
    }

    /**
     * Pressing either volume key while the video is muted unmutes it and records the event. The
     * method returns false, so the event is not reported as consumed.
     */
    fun onVolumeKeyEvent(keyEvent: KeyEvent): Boolean {
        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (VideoConfig.isCloseVolume) {
                    VideoConfig.isCloseVolume = false
                    updateVideoVolume()
                    OperationStatUtil.get().record("取消静音_点击", "", StatObject("source", "音量键"))
                }
            }
            else -> {}
        }

        return false
    }

    private fun updateModuleState() {
        mVideoModel?.apply {
            // The record state is loaded off the main thread for this fragment. It runs on every
            // resume as well as at view creation.
            GlobalScope.launch {
                loadRecordState(this@PagerVideoDetailFragment)
            }

        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun setupVideo() {
        // Configure the player.
        if (requireView().findViewById<CallVideoView>(R.id.video_view).getMediaPlayer() == null) {
            val player = SystemMediaPlayer()
            player.playerStateLD.observe(requireActivity(), playerStateObserver)
            requireView().findViewById<CallVideoView>(R.id.video_view).setMediaPlayer(player)
        }
        requireView().findViewById<CallVideoView>(R.id.video_view).reset()
    }

    override fun onPause() {
        super.onPause()
        // Cleared before pausing, so a STARTED state that arrives while the page is in the
        // background pauses again.
        canPlay = false
        ALog.d(TAG, "onPause:" + mVideoIndex)

        (requireActivity() as? BaseActivity)?.unregisterKeyListener(this::onVolumeKeyEvent)
        pausePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ALog.i(TAG, "onDestroyView:" + mVideoIndex)
        EventBus.getDefault().unregister(this)
        // The observer is removed before the stop and release calls, so the state changes they
        // cause do not reach the IDLE branch and reload the source.
        requireView().findViewById<CallVideoView>(R.id.video_view).getMediaPlayer()?.getPlayerStateLD()?.removeObserver(playerStateObserver)
        requireView().findViewById<CallVideoView>(R.id.video_view).stop()
        requireView().findViewById<CallVideoView>(R.id.video_view).release()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeHiddenChangeEvent?) {
        event?.apply {
            ALog.d(TAG, "onMessageEvent:" + event.isHide)
            if (event.isHide) {
                pausePlayer()
            } else {
                startPlayer()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoPlayerEvent?) {
        event?.apply {
            ALog.d(TAG, "onMessageEvent:" + event.type + " videoIndex:" + mVideoIndex)
            // A pause request reaches every page, while a play request starts only the page whose
            // index equals target.
            if (event.type == VideoPlayerEvent.TYPE_PAUSE) {
                pausePlayer()
            } else if (event.type == VideoPlayerEvent.TYPE_ERROR) {
                if (requireView().findViewById<CallVideoView>(R.id.video_view).getPlayerState() == PlayerState.ERROR) {
                }
            } else if (event.type == VideoPlayerEvent.TYPE_PLAY) {
                if (event.target == mVideoIndex) {
                    startPlayer()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoChangeEvent?) {
        event?.apply {
            // Events from another pager share the same bus, so only those carrying this fragment's
            // parent id are used.
            if (event.fragmentId != mParentFragmentId) {
                return
            }
            mCurrentSelectIndex = event.index
            ALog.d(TAG, "onMessageEvent mCurrentSelctIndex:" + mCurrentSelectIndex + " videoIndex：" + mVideoIndex)
            // When another page is selected, the cover is shown again and mReset makes the next
            // start replay from 0. Pausing happens elsewhere, through the STARTED check or a pause
            // event.
            if (mCurrentSelectIndex != mVideoIndex) {
                mReset = true
                requireView().findViewById<CallVideoView>(R.id.video_view).getCover().setVisible(true)
            }
        }
    }

    /**
     * Reads the shared mute flag and sets both the player volume and the sound button icon to
     * match it.
     */
    private fun updateVideoVolume() {
        if (VideoConfig.isCloseVolume) {
            requireView().findViewById<CallVideoView>(R.id.video_view).setVolume(0)
            requireView().findViewById<ImageView>(R.id.sound_btn).setImageResource(R.drawable.detail_sound_off)
        } else {
            requireView().findViewById<CallVideoView>(R.id.video_view).setVolume(1)
            requireView().findViewById<ImageView>(R.id.sound_btn).setImageResource(R.drawable.detail_sound_on)
        }
    }

    private fun pausePlayer() {
        requireView().findViewById<CallVideoView>(R.id.video_view).pause()
    }

    /**
     * A locked page never starts. In the home tab, playback also needs the tab to be selected, the
     * player not already playing and the home screen not hidden, so a null mHomeTab blocks
     * playback there. Outside the home tab, only the lock applies.
     */
    private fun startPlayer() {
        if (isLocked) {
            return
        }
        if (mIsHomeTab) {
            if (mHomeTab?.isSelect() == true && !requireView().findViewById<CallVideoView>(R.id.video_view).isPlaying() && !HomeFragment.HOME_HIDDEN) {
                startPlayerInner();
            }
        } else {
            startPlayerInner()
        }
    }

    private fun startPlayerInner() {
        // After a page change, seeking to 0 and replaying restarts the video. Otherwise start
        // resumes from where the player paused.
        if (mReset) {
            requireView().findViewById<CallVideoView>(R.id.video_view).seekTo(0)
            requireView().findViewById<CallVideoView>(R.id.video_view).replay()
        } else {
            requireView().findViewById<CallVideoView>(R.id.video_view).start()
        }
        mReset = false
        mVideoModel?.apply {
            // Statistic type 3 is reported on every start or resume of the selected page, not once
            // per video; the other pages are paused as soon as they start.
            if (mCurrentSelectIndex == mVideoIndex) VideoStatisticsProtocol.normalStatistics(mVideoModel!!.vid, 3)
        }
    }

    private fun gotoPreview() {
        if (!isAdded || activity == null) {
            return
        }
        arguments?.apply {
            // The current volume is written into the fragment's own arguments bundle, which is
            // then passed whole to the preview screen, together with the video data already in it.
            this.putInt("KEY_CURRENT_VIDEO_VOLUME", requireView().findViewById<CallVideoView>(R.id.video_view).getAudioManager().getVolume())
            ARouterUtils.navigation("/setup/PreviewActivity", this)
            mVideoModel?.apply {
                OperationStatUtil.get().record("铃声视频_预览_点击", "", StatObject("value", vid))
            }
        }

    }


    override fun onClick(v: View?) {
        // The unlock button is checked first, because every other control below is blocked while
        // the video is locked.
        if(v == requireView().findViewById<TextView?>(R.id.detail_lock_btn)){
            RewardVideoHelper().showRewardVideoAd(requireActivity(), AdId.COMMON_VIDEO) { result ->
                if (result && mVideoModel != null) {
                    UnlockVideoManager.unlock(mVideoModel!!.vid)
                    isLocked = false
                    requireView().findViewById<Group>(R.id.detail_lock_group).setVisible(isLocked)
                    startPlayer()
                    Toast.makeText(getActivity(), "成功解锁优质视频", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(getActivity(), "解锁失败", Toast.LENGTH_SHORT).show()
                }
            }


            return
        }
        if(isLocked){
            Toast.makeText(getActivity(), "请先观看广告解锁视频", Toast.LENGTH_SHORT).show()
            return
        }
        if (v == requireView().findViewById<Button>(R.id.video_btn_continue)) {
            startPlayer()
        } else if (v == requireView().findViewById<ImageView>(R.id.collect_btn)) {
            // Tapping again cancels the collect: the icon, label and remote record are updated,
            // and status 0 is sent.
            if (isCollected) {
                isCollected = false
                requireView().findViewById<ImageView>(R.id.collect_btn).setImageResource(R.drawable.detail_collect_uncheck)

                mVideoModel?.let {
                    updateCollectCount(it)
                    GlobalScope.launch {
                        cancelCollectRecord(it)
                    }
                }
                collect(0)
            } else {
                isCollected = true
                mVideoModel?.let {
                    // The count is raised locally before the record is saved in the background, so
                    // the screen does not wait for the save to finish.
                    it.collectCount = it.collectCount + 1
                    updateCollectCount(it)
                    GlobalScope.launch {
                        collectRecord(it)
                    }
                }

                collect(1)
                // The static icon is hidden while the Lottie animation plays, and the
                // animation-end listener shows it again as checked.
                requireView().findViewById<ImageView>(R.id.collect_btn).setVisibility(View.INVISIBLE)
                requireView().findViewById<LottieAnimationView>(R.id.collect_btn_ani).setVisible(true)
                requireView().findViewById<LottieAnimationView>(R.id.collect_btn_ani).playAnimation()
                // The listener of an earlier tap is removed first, so only this one runs when the
                // animation ends.
                requireView().findViewById<LottieAnimationView>(R.id.collect_btn_ani).removeAllAnimatorListeners()
                requireView().findViewById<LottieAnimationView>(R.id.collect_btn_ani).addAnimatorListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<LottieAnimationView>(R.id.collect_btn_ani).setVisible(false)
                        requireView().findViewById<ImageView>(R.id.collect_btn).setVisible(true)
                        requireView().findViewById<ImageView>(R.id.collect_btn).setImageResource(R.drawable.detail_collect_check)
                    }
                })
                Toast.makeText(getActivity(), "已收藏,在 【我的】 - \"我收藏的来电秀\" 查看", Toast.LENGTH_SHORT).show()
            }
        } else if (v == requireView().findViewById<ImageView>(R.id.like_btn)) {
            // Likes work like collects: a tap toggles isLike, sends status 1 or 0 through praise,
            // refreshes the count text and saves the record in the background.
            if (isLike) {
                isLike = false
                requireView().findViewById<ImageView>(R.id.like_btn).setImageResource(R.drawable.detail_like_uncheck)
                praise(0)
                mVideoModel?.let {
                    updateLikeText(it)
                    GlobalScope.launch {
                        likeCancelRecord(it)
                    }
                }

            } else {
                isLike = true
                praise(1)
                mVideoModel?.let {
                    updateLikeText(it)
                    GlobalScope.launch {
                        likeRecord(it)
                    }
                }

                requireView().findViewById<ImageView>(R.id.like_btn).setVisibility(View.INVISIBLE)
                requireView().findViewById<LottieAnimationView>(R.id.like_btn_ani).setVisible(true)
                requireView().findViewById<LottieAnimationView>(R.id.like_btn_ani).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.like_btn_ani).removeAllAnimatorListeners()
                requireView().findViewById<LottieAnimationView>(R.id.like_btn_ani).addAnimatorListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<LottieAnimationView>(R.id.like_btn_ani).setVisible(false)
                        requireView().findViewById<ImageView>(R.id.like_btn).setVisible(true)
                        requireView().findViewById<ImageView>(R.id.like_btn).setImageResource(R.drawable.detail_like_check)
                    }
                })
            }
        } else if (v == requireView().findViewById<ImageView>(R.id.sound_btn)) {
            // The mute flag is global in VideoConfig, so toggling it here also sets the starting
            // volume of other pages.
            VideoConfig.isCloseVolume = !VideoConfig.isCloseVolume
            updateVideoVolume()
            if (VideoConfig.isCloseVolume) {
                OperationStatUtil.get().record("静音_点击", "")
            } else {
                OperationStatUtil.get().record("取消静音_点击", "", StatObject("source", "取消按钮"))
            }
        } else if (v == requireView().findViewById<ImageView>(R.id.preview_btn)) {
            gotoPreview()
        }
    }

    /**
     * Status 1 marks a collect and status 0 cancels it. The third argument is 1 here and 0 in
     * praise, which is the only difference between the two calls.
     */
    private fun collect(status: Int) {
        mVideoModel?.let {
            VideoStatisticsProtocol.callLike(it.vid, status, 1, null)
        }
    }

    private fun praise(status: Int) {
        mVideoModel?.let {
            VideoStatisticsProtocol.callLike(it.vid, status, 0, null)
        }
    }

    /**
     * Numbers below 10000 are shown as they are. Larger ones are divided by 10000 and shown with
     * one decimal and a "w" suffix, so 12345 becomes "1.2w".
     */
    private fun toNum(num: Int): String {
        return if (num < 10000) {
            "" + num
        } else String.format("%.1f", num / 10000f) + "w"
    }

}
