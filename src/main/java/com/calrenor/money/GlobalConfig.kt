package com.calrenor.money

/**
 * The SDK options InternalManager copies out in the main process.
 */
object GlobalConfig {
    var isDebugMode = false
    /**
     * When this is true, SideManager turns logging on even with debug off.
     */
    var alwaysShowLog = false
    var moneyReleaseEnv = false
    var acVersion = ""
    var showHeader = false
    var defaultHeader = false
    var needGuide = false
}
