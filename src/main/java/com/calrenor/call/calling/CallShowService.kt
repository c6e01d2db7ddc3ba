package com.calrenor.call.calling

import android.Manifest
import android.content.Context
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.calrenor.call.R
import com.calrenor.call.bean.CallBean
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.permission.compat.CompatPermission
import com.calrenor.call.setup.CallUtil
import com.calrenor.call.video.proxy.HttpVideoProxy
import org.salient.artplayer.conduction.PlayerState
import org.salient.artplayer.conduction.ScaleType
import org.salient.artplayer.player.SystemMediaPlayer
import org.salient.artplayer.ui.CallVideoView

/**
 * The incoming-call overlay (layout call_show) playing the video set for the caller.
 */
object CallShowService {

    private var mCallShowView: View? = null

    private val playerStateObserver = Observer<PlayerState?> { state ->
        val videoView = mCallShowView?.findViewById<CallVideoView>(R.id.video_view) ?: return@Observer
        when (state) {
            PlayerState.INITIALIZED -> videoView.prepare()
            PlayerState.PREPARED -> videoView.start()
            else -> {}
        }
    }

    fun showCallShowView(context: Context, callBean: CallBean) {
        hideCallShowView(context, callBean)
        val ctx = context.applicationContext
        val property = CallUtil.getCallProperty(ctx, callBean.number) ?: return
        if (!CallShowPermission.checkWindowEnablePermission(ctx)) {
            return
        }
        val view = LayoutInflater.from(ctx).inflate(R.layout.call_show, null)
        val videoView = view.findViewById<CallVideoView>(R.id.video_view)!!
        videoView.scaleType = ScaleType.SCALE_CENTER_CROP
        val mediaPlayer = SystemMediaPlayer()
        videoView.mediaPlayer = mediaPlayer
        videoView.reset()
        var url = property.video.movUrl
        val httpProxyCacheServer = HttpVideoProxy.getProxy(ctx)
        if (httpProxyCacheServer != null) url = httpProxyCacheServer.getProxyUrl(property.video.movUrl)
        mediaPlayer.setLooping(true)
        mediaPlayer.setDataSource(ctx, Uri.parse(url))
        videoView.setVolume(if (property.effect == CallUtil.EFFECT_VIDEO_ONLY) 0 else 1)
        view.findViewById<View>(R.id.calling_accept)?.setOnClickListener {
            answerCall(ctx)
            hideCallShowView(ctx, callBean)
        }
        windowManager(ctx).addView(view, WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        ))
        mCallShowView = view
        // Observed once the view is up: INITIALIZED prepares the video, PREPARED starts it.
        mediaPlayer.playerStateLD.observeForever(playerStateObserver)
    }

    fun hideCallShowView(context: Context, callBean: CallBean) {
        val view = mCallShowView ?: return
        mCallShowView = null
        view.findViewById<CallVideoView>(R.id.video_view)?.let {
            it.mediaPlayer?.playerStateLD?.removeObserver(playerStateObserver)
            it.release()
        }
        windowManager(context.applicationContext).removeView(view)
    }

    private fun answerCall(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && CompatPermission.hasSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)
        ) {
            (context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).acceptRingingCall()
        }
    }

    private fun windowManager(context: Context) = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
