package com.calrenor.money

import android.app.Activity
import com.calrenor.shell.ZConfig

/**
 * The app's keys and switches for the money SDK, built once at start-up.
 */
class SdkOptions private constructor() {
    /**
     * A field whose setter is never called keeps its default: an empty string, false or 0.
     */
    var appKey = ""
    var appId = ""
    var baiDuKey = ""
    var appKeyInMoneyDebugEnv = ""
    var ttKey = ""
    var gdtKey = ""
    var bearKey = ""
    var kuaishouKey = ""
    var channel = ""
    var isInDebugMode = false
    var isMoneyReleaseEnv = false
    var isShowHeader = false
    var isShowAdInBalance = false
    var isDefaultHeader = false
    var acVersion = ""
    var appVer = 0
    var appVerName = ""
    // No setter: the app never turns these on.
    val isAlwaysShowLog = false
    val isNeedGuide = false
    /**
     * lateinit: reading it before setDefaultConfig throws, and the Builder does not require that
     * setter.
     */
    lateinit var defaultConfig: ZConfig.DefaultConfig
    /**
     * Null unless the builder sets it.
     */
    var splashFrontActivityClass: Class<out Activity>? = null

    class Builder {
        /**
         * One instance per Builder. build hands out this same object, so a setter called after
         * build still changes the options built.
         */
        private val options = SdkOptions()

        fun setAppKey(v: String) = apply { options.appKey = v }
        fun setAppId(v: String) = apply { options.appId = v }
        fun setBaiDuKey(v: String) = apply { options.baiDuKey = v }
        fun setAppKeyInMoneyDebugEnv(v: String) = apply { options.appKeyInMoneyDebugEnv = v }
        fun setTtKey(v: String) = apply { options.ttKey = v }
        fun setGdtKey(v: String) = apply { options.gdtKey = v }
        fun setBearKey(v: String) = apply { options.bearKey = v }
        fun setKuaishouKey(v: String) = apply { options.kuaishouKey = v }
        fun setChannel(v: String) = apply { options.channel = v }
        fun setInDebugMode(v: Boolean) = apply { options.isInDebugMode = v }
        fun setMoneyReleaseEnv(v: Boolean) = apply { options.isMoneyReleaseEnv = v }
        fun setShowHeader(v: Boolean) = apply { options.isShowHeader = v }
        fun setIsShowAdInBalance(v: Boolean) = apply { options.isShowAdInBalance = v }
        fun setDefaultHeader(v: Boolean) = apply { options.isDefaultHeader = v }
        fun setAcVersion(v: String) = apply { options.acVersion = v }
        fun setAppVer(v: Int) = apply { options.appVer = v }
        fun setAppVerName(v: String) = apply { options.appVerName = v }
        fun setDefaultConfig(v: ZConfig.DefaultConfig) = apply { options.defaultConfig = v }
        fun splashFrontActivityClass(v: Class<out Activity>) = apply { options.splashFrontActivityClass = v }
        fun build() = options
    }
}
