/*
 * Names features under audit control, and each id is the SPUtil key for that feature's on/off
 * flag.
 */
package com.calrenor.money.ad

enum class AuditFun (val id:String) {
    AD("AD-Switch"),//广告
    DOWNLOAD_TOAST("download-Toast"),//去应用商店提示
    VIDEO("video-Switch"),//视频
    AD_TOAST_SWITCH("AD-Toast-Switch")
    ;
}
