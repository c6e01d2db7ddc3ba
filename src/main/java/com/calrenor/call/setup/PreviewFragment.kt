/*
 * Plays a looping video preview of the VideoModel passed in the arguments, under a pulsing accept
 * button, a back button and a row of two setup buttons that are added in code to the inflated
 * ConstraintLayout. onViewCreated builds these views, reads the arguments and attaches a
 * SystemMediaPlayer. Its state LiveData drives playerStateObserver: IDLE loads the cover and data
 * source, INITIALIZED calls prepare, and STARTED or PAUSED are brought back in line with isPlay.
 * Lifecycle callbacks and PreviewVideoEvent messages set isPlay through startPlayer and
 * pausePlayer, while runSetup decides whether the lifecycle callbacks may touch the player at all.
 */
package com.calrenor.call.setup

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.calrenor.base.base.BaseFragment
import com.calrenor.call.R
import com.calrenor.call.config.VideoConfig
import com.calrenor.call.databinding.CallShowBinding
import com.calrenor.call.setup.event.PreviewVideoEvent
import com.calrenor.call.video.model.VideoModel
import com.calrenor.call.video.proxy.HttpVideoProxy
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.salient.artplayer.conduction.PlayerState
import org.salient.artplayer.conduction.ScaleType
import org.salient.artplayer.player.SystemMediaPlayer
import org.salient.artplayer.ui.CallVideoView

class PreviewFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created in addButtonAnimation and restarted by its own end listener; onDestroyView removes
     * that listener and then cancels it.
     */
    private var mBeatAnimator: Animator? = null
    private var mVideoModel: VideoModel? = null
    /**
     * Wanted playback state, written before each start or pause call so that later state callbacks
     * from the player pull playback back to it.
     */
    private var isPlay = false
    /**
     * True from a TYPE_PAUSE event until the next TYPE_PLAY event.
     */
    private var runSetup = false
    /**
     * Stays -1 only when there is no arguments bundle; a bundle without KEY_INDEX gives 0 from
     * getInt.
     */
    private var mIndex = -1

    override fun getLayoutId(): Int? {
        return R.layout.call_show
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: CallShowBinding = DataBindingUtil.inflate(
            inflater, R.layout.call_show, container, false
        )
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // addSettingButton anchors its row below R.id.calling_accept with ConstraintLayout
        // constraints, so any other root type is rejected here.
        if (view is ConstraintLayout) {
            addSettingButton(view)
            addBackButton(view)
            addButtonAnimation(view)
        } else {
            throw RuntimeException("效果预览页面布局出错了！")
        }
        requireView().findViewById<CallVideoView>(R.id.video_view).scaleType = ScaleType.SCALE_CENTER_CROP
        val bundle = arguments
        if (bundle != null) {
            mIndex = bundle.getInt("KEY_INDEX")
            // May stay null, and then the IDLE branch of the observer loads nothing.
            mVideoModel = bundle.getParcelable("KEY_DATA")
        }
        // Must run after mVideoModel is read, because resetting the player leads to the IDLE
        // branch, which reads the model.
        setupVideo()
        OperationStatUtil.get().record("铃声视频_预览", "")
    }

    private fun addButtonAnimation(view: View) {
        mBeatAnimator = AnimatorInflater.loadAnimator(context, R.animator.answer_btn_anim)
        if (mBeatAnimator != null) {
            mBeatAnimator!!.addListener(object : AnimatorListenerAdapter() {
                // The listener restarts the animator when it ends, so the beat never stops until
                // onDestroyView removes it and cancels.
                override fun onAnimationEnd(animation: Animator) {
                    // 动画结束后重新开始，保持按钮跳动
                    animation.start()
                }
            })
        }
        mBeatAnimator?.setTarget(view.findViewById<View>(R.id.calling_accept))
        // Posting waits until the button has been attached. The 500 ms startDelay stays on the
        // animator, so each restart from the end listener also waits 500 ms, which leaves a pause
        // between beats.
        view.findViewById<View>(R.id.calling_accept).post(Runnable {
            if (mBeatAnimator != null) {
                mBeatAnimator!!.startDelay = 500
            }
            if (mBeatAnimator != null) {
                mBeatAnimator!!.start()
            }
        })
    }

    private fun setupVideo() {
        // Creates the player only once per view. The observer is tied to the activity's lifecycle
        // rather than the view's, which is why onDestroyView removes it by hand.
        if (requireView().findViewById<CallVideoView>(R.id.video_view).mediaPlayer == null) {
            // 加载一个播放器
            val mediaPlayer = SystemMediaPlayer()
            mediaPlayer.playerStateLD
                .observe(requireActivity(), playerStateObserver)
            requireView().findViewById<CallVideoView>(R.id.video_view)
                .mediaPlayer = mediaPlayer
        }
        // Puts the player back to a fresh state; the initial load and the recovery after ERROR
        // both go through this call.
        requireView().findViewById<CallVideoView>(R.id.video_view).reset()
    }

    /**
     * Walks the player forward one state at a time: IDLE sets the data source, INITIALIZED
     * prepares, and from then on only startPlayer makes it play.
     */
    private val playerStateObserver: Observer<PlayerState?> = object : Observer<PlayerState?> {
        override fun onChanged(t: PlayerState?) {
            when (t) {
                PlayerState.IDLE -> if (mVideoModel != null) {
                    //封面
                    Glide.with(requireContext()).load(mVideoModel!!.visitUrl).into(
                        requireView().findViewById<CallVideoView>(R.id.video_view)
                            .cover
                    )
                    // Falls back to the raw movUrl when getProxy returns null.
                    var url = mVideoModel!!.movUrl
                    //url转换为代理URL
                    val httpProxyCacheServer = HttpVideoProxy.getProxy(
                        requireContext()
                    )
                    if (httpProxyCacheServer != null) url =
                        httpProxyCacheServer.getProxyUrl(mVideoModel!!.movUrl)
                    val mediaPlayer =
                        requireView().findViewById<CallVideoView>(R.id.video_view).mediaPlayer
                    // Looping and the data source are set only on a SystemMediaPlayer; any other
                    // player type gets neither.
                    if (mediaPlayer is SystemMediaPlayer) {
                        mediaPlayer.setLooping(true)
                        mediaPlayer.setDataSource(requireContext(), Uri.parse(url))
                    }
                    // VideoConfig.isCloseVolume is read on every IDLE, so a change takes effect on
                    // the next load or reset.
                    if (VideoConfig.isCloseVolume) {
                        requireView().findViewById<CallVideoView>(R.id.video_view).setVolume(0)
                    } else {
                        requireView().findViewById<CallVideoView>(R.id.video_view).setVolume(1)
                    }
                }
                PlayerState.INITIALIZED -> requireView().findViewById<CallVideoView>(R.id.video_view).prepare()
                // Nothing starts playback on its own after preparing; onResume or a TYPE_PLAY
                // event has to call startPlayer.
                PlayerState.PREPARED -> {}
                // This covers a start that finishes after pausePlayer has already set isPlay to
                // false.
                PlayerState.STARTED ->                     //不属于播放状态时立即暂停
                    if (!isPlay) {
                        requireView().findViewById<CallVideoView>(R.id.video_view).pause()
                    }
                // Runs setupVideo again, which keeps the current player and resets it, so loading
                // starts over from IDLE.
                PlayerState.ERROR -> setupVideo()
                PlayerState.PAUSED ->                     //处于播放状态时恢复播放
                    if (isPlay) {
                        requireView().findViewById<CallVideoView>(R.id.video_view).start()
                    }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While a setup screen opened from this page is active, coming back to the foreground
        // leaves the player paused.
        if (!runSetup) {
            startPlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!runSetup) {
            pausePlayer()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(previewVideoEvent: PreviewVideoEvent) {
        // A TYPE_PAUSE event sets runSetup, which makes onResume and onPause leave the player
        // alone until a TYPE_PLAY event clears it, so returning from a setup screen does not
        // restart playback by itself.
        if (previewVideoEvent.type == PreviewVideoEvent.TYPE_PLAY) {
            runSetup = false
            startPlayer()
        } else if (previewVideoEvent.type == PreviewVideoEvent.TYPE_PAUSE) {
            runSetup = true
            pausePlayer()
        }
    }

    private fun pausePlayer() {
        isPlay = false
        requireView().findViewById<CallVideoView>(R.id.video_view).pause()
    }

    private fun startPlayer() {
        isPlay = true
        requireView().findViewById<CallVideoView>(R.id.video_view).start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        requireView().findViewById<CallVideoView>(R.id.video_view)
            .stop()
        val mediaPlayer = requireView().findViewById<CallVideoView>(R.id.video_view)
            .mediaPlayer
        mediaPlayer?.playerStateLD?.removeObservers(requireActivity())
        SetupCallShow.clearAllDialog()
        if (mBeatAnimator != null) {
            mBeatAnimator!!.removeAllListeners()
            mBeatAnimator!!.cancel()
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.preview_fast_setting_bt) {
            // The fragment is itself registered on the bus with ThreadMode.MAIN, so a post from
            // the main thread reaches onMessageEvent right away and pauses playback before the
            // setup screen opens.
            EventBus.getDefault().post(PreviewVideoEvent(PreviewVideoEvent.TYPE_PAUSE))
            // Requires the fragment to still be attached and a model to be present; otherwise only
            // the pause and the stat are recorded.
            if (isAdded && mVideoModel != null) {
                activity?.let {
                    SetupCallShow.gotoDefaultSetup(
                        it, mVideoModel!!
                    )
                }
            }
            // Both buttons log the same event, and the source value tells them apart.
            OperationStatUtil.get().record("来电秀预览_设置", "", StatObject("source", "第一页"))
        } else if (viewId == R.id.preview_custom_setting_bt) {
            EventBus.getDefault().post(PreviewVideoEvent(PreviewVideoEvent.TYPE_PAUSE))
            if (isAdded && mVideoModel != null) {
                activity?.let {
                    SetupCallShow.gotoCustomSetup(
                        it, mVideoModel!!
                    )
                }
            }
            OperationStatUtil.get().record("来电秀预览_设置", "", StatObject("source", "第二页"))
        }
    }

    private fun addSettingButton(constraintLayout: ConstraintLayout) {
        val settingRow = LayoutInflater.from(constraintLayout.context)
            .inflate(R.layout.item_fragment_preview, constraintLayout, false)
        val layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        // Places the row 26 dp below the accept button and stretches it across the parent.
        layoutParams.topToBottom = R.id.calling_accept
        layoutParams.topMargin = constraintLayout.context.dp2px(26f)
        constraintLayout.addView(settingRow, layoutParams)
        settingRow.findViewById<View>(R.id.preview_fast_setting_bt).setOnClickListener(this)
        settingRow.findViewById<View>(R.id.preview_custom_setting_bt).setOnClickListener(this)
    }

    private fun addBackButton(constraintLayout: ConstraintLayout) {
        val backButton = TextView(constraintLayout.context)
        val arrow = constraintLayout.context.getDrawable(R.drawable.ic_left_arrow)
        if (arrow != null) {
            // setCompoundDrawables draws nothing without bounds; the drawable's minimum size is
            // used for them.
            arrow.setBounds(0, 0, arrow.minimumWidth, arrow.minimumHeight)
        }
        backButton.setCompoundDrawables(arrow, null, null, null)
        backButton.compoundDrawablePadding = constraintLayout.context.dp2px(4f)
        backButton.text = "返回"
        backButton.textSize = 17f
        backButton.setTextColor(Color.WHITE)
        val layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.marginStart = constraintLayout.context.dp2px(10f)
        // Adds stateBarHeight to a 12 dp margin, pushing the button down by that height.
        layoutParams.topMargin = constraintLayout.context.dp2px(12f) + stateBarHeight
        constraintLayout.addView(backButton, layoutParams)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isAdded) {
                    // Finishes the whole host activity rather than popping only this fragment.
                    activity?.finish()
                }
            }
        })
    }

    /**
     * applyDimension scales by the screen density and toInt truncates, so for example 26 dp at a
     * density of 2.75 gives 71.5, which becomes 71 px.
     */
    private fun Context.dp2px(dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal, this.resources.displayMetrics
        ).toInt()
    }
}
