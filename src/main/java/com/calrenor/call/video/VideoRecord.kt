package com.calrenor.call.video

import android.widget.ImageView
import com.calrenor.call.R
import com.calrenor.call.video.model.VideoModel
import com.calrenor.call.video.model.VideoNetData
import com.calrenor.core.sp.SPUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The user's likes (a JSON set of vids) and collects (a JSON list of videos, newest first), kept
// in SPUtil. The record functions run off the main thread, so they are synchronized.
private const val KEY_LIKED = "VIDEO_LIKED_VIDS"
private const val KEY_COLLECTED = "VIDEO_COLLECTED"
private val gson = Gson()

/**
 * Read from SPUtil on each call; nothing is cached.
 */
private fun likedVids(): MutableSet<String> =
    gson.fromJson(SPUtil.get().getString(KEY_LIKED, "[]"), object : TypeToken<MutableSet<String>>() {}.type)

/** The collected videos, newest first. */
fun collectedVideos(): ArrayList<VideoNetData.Video> =
    gson.fromJson(SPUtil.get().getString(KEY_COLLECTED, "[]"), object : TypeToken<ArrayList<VideoNetData.Video>>() {}.type)

/** Shows this video's stored like and collect state on the page. */
suspend fun VideoModel.loadRecordState(fragment: PagerVideoDetailFragment) {
    // The reads run on the caller's dispatcher; only the view work moves to the main thread.
    val liked = likedVids().contains(vid)
    val collected = collectedVideos().any { it.vid == vid }
    withContext(Dispatchers.Main) {
        // The page's view may be gone by then; nothing is updated in that case.
        val view = fragment.view ?: return@withContext
        fragment.isLike = liked
        fragment.isCollected = collected
        view.findViewById<ImageView>(R.id.like_btn)?.setImageResource(if (liked) R.drawable.detail_like_check else R.drawable.detail_like_uncheck)
        view.findViewById<ImageView>(R.id.collect_btn)?.setImageResource(if (collected) R.drawable.detail_collect_check else R.drawable.detail_collect_uncheck)
        fragment.updateLikeText(this@loadRecordState)
        fragment.updateCollectCount(this@loadRecordState)
    }
}

@Synchronized
fun likeRecord(videoModel: VideoModel) {
    // A set, so liking twice stores the vid once.
    SPUtil.get().putString(KEY_LIKED, gson.toJson(likedVids() + videoModel.vid))
}

@Synchronized
fun likeCancelRecord(videoModel: VideoModel) {
    SPUtil.get().putString(KEY_LIKED, gson.toJson(likedVids() - videoModel.vid))
}

@Synchronized
fun collectRecord(videoModel: VideoModel) {
    // Any earlier copy is dropped first. Example: collecting B over [A, B, C] stores [B, A, C].
    val videos = collectedVideos().filter { it.vid != videoModel.vid }
    SPUtil.get().putString(KEY_COLLECTED, gson.toJson(listOf(videoModel) + videos))
}

@Synchronized
fun cancelCollectRecord(videoModel: VideoModel) {
    SPUtil.get().putString(KEY_COLLECTED, gson.toJson(collectedVideos().filter { it.vid != videoModel.vid }))
}
