package com.calrenor.core.arounter

import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.apollo.log.ALog
import com.calrenor.call.CallMainActivity
import com.calrenor.call.guide.GuideActivity
import com.calrenor.call.setup.PreviewActivity
import com.calrenor.call.web.WebViewActivity

/**
 * The app's page router: opens the activity registered under a path, with the given extras.
 */
object ARouterUtils {
    private const val TAG = "ARouterUtils"
    private val routes = mapOf(
        "/guide/GuideActivity" to GuideActivity::class.java,
        "/c/a/CallMainActivity" to CallMainActivity::class.java,
        "/web/WebViewActivity" to WebViewActivity::class.java,
        "/setup/PreviewActivity" to PreviewActivity::class.java
    )
    /**
     * Null before init and after destroy; navigation then only logs an error.
     */
    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    fun destroy() {
        app = null
    }

    fun navigation(path: String) = navigation(path, Bundle())

    /**
     * For a single string extra, such as "url" for /web/WebViewActivity.
     */
    fun navigation(path: String, key: String, value: String) =
        navigation(path, Bundle().apply { putString(key, value) })

    /**
     * An unknown path, or no application yet, only logs an error, and nothing is started.
     */
    fun navigation(path: String, bundle: Bundle) {
        val context = app
        val target = routes[path]
        if (context == null || target == null) {
            ALog.e(TAG, "no route to $path")
            return
        }
        // Started from the application context, so the activity needs a task of its own.
        context.startActivity(Intent(context, target).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
