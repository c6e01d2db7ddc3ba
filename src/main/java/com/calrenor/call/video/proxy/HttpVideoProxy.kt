package com.calrenor.call.video.proxy

import android.content.Context
import android.net.Uri
import com.apollo.log.ALog
import java.io.File
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import kotlin.concurrent.thread

/**
 * A small video cache in place of the video-cache library: a video is played from its URL until a
 * background download has put a copy in the cache folder, and from that copy afterwards.
 */
class HttpVideoProxy private constructor(private val dir: File) {
    private val loading = Collections.synchronizedSet(HashSet<String>())

    fun getProxyUrl(url: String?): String? {
        if (url == null) return null
        // The file name is the URL's MD5 in hex, so one URL always maps to the same file.
        val file = File(dir, BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toByteArray())).toString(16))
        if (file.exists()) return Uri.fromFile(file).toString()
        // add is false while this URL is downloading, so each URL has one download at a time.
        if (loading.add(url)) {
            thread(isDaemon = true) {
                // Written to a temporary name first, so a half-done download is never handed out.
                val tmp = File(dir, file.name + ".tmp")
                try {
                    dir.mkdirs()
                    URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    tmp.renameTo(file)
                } catch (e: Exception) {
                    ALog.e(TAG, e)
                    tmp.delete()
                }
                // Removed after success or failure, so a failed URL is tried again on the next
                // call.
                loading.remove(url)
            }
        }
        // Until the copy is complete, the caller plays straight from the network URL.
        return url
    }

    companion object {
        private const val TAG = "HttpVideoProxy"
        private var proxy: HttpVideoProxy? = null

        @Synchronized
        fun getProxy(context: Context): HttpVideoProxy {
            val dir = File(context.applicationContext.cacheDir, "video-cache")
            // The instance is replaced only when the cache folder path differs.
            return proxy?.takeIf { it.dir == dir } ?: HttpVideoProxy(dir).also { proxy = it }
        }
    }
}
