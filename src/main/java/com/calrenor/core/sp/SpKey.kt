/*
 * Collects the string keys for sp entries as compile-time constants in one object, so every reader
 * and writer of an entry uses the same literal.
 */
package com.calrenor.core.sp

/**
 * sp的所有的key
 */
object SpKey {
    const val USER_ONLINE_TIME = "user_online_time"
    const val KEY_INSTALL_VERSION = "install_version"
    const val KEY_CREATETIME = "key_createTime"//创建时间
    const val KEY_LOGIN_SUCCEED_TIME = "key_login_succeed_time"//成功登录的时间
    const val KEY_APPID = "key_appId"//APPID
    const val KEY_OAID = "key_oaid"//设备id
    const val KEY_UK = "key_uk"//UKID
    const val KEY_USERID = "key_userid"//用户ID
    /**
     * The key is the string literal, not the constant name, so KEY_TOKEN reads and writes under
     * key_t; changing a literal points the code at a different entry.
     */
    const val KEY_TOKEN = "key_t"//用户Token
    const val KEY_THIRDPARTTYPE = "key_thirdPartType"//第三方登录方式
    const val KEY_ACTIVEDAY = "key_activeDay"//激活日期
    const val KEY_FIRST_ACTIVITY = "key_first_activity"//第一次启动时打开的 Activity Class Name


    //ABTest 用户分组
    const val AB_TEST_USER_TYPE = "ab_test_user_type"
    /**
     * The literal is spelled pricvacy_agree, and entries are matched by this exact spelling.
     */
    const val PRIVACY_AGREE = "pricvacy_agree"//用户是否同意过隐私协议
    /**
     * The constant's name ends in ON while its literal is privacy_switch_off; code that uses the
     * constant gets the literal.
     */
    const val PRIVACY_SWITCH_ON = "privacy_switch_off"// 隐私政策开关
    /**
     * Unlike the other keys, this literal ends in an underscore.
     */
    const val KEY_BAN_FUNCTION = "key_ban_function_"//限制功能的key
    const val KEY_REPORT_EVENT_TYPE_6 = "key_report_event_type_6"//是否上报
    const val PERMISSION_SHOW = "permission_show"//权限申请弹框是否展示过了
    const val PERMISSION_SHOW_NO_SHOW = "permission_no_show"//不在显示权限申请弹框
    const val PERMISSION_SHOW_TIME = "permission_show_time"//权限申请弹框展示次数前台使用
    const val KEY_ACCESSIBILITY_AUTO_PERMISSION =
        "key_accessibility_auto_permission"//需要打开无障碍权限的 包名
    const val KEY_APP_LAUNCH_COUNT = "key_app_launch_count" //APP启动次数
    const val KEY_USER_PIC = "key_user_pic" //用户头像
    const val KEY_USER_NAME = "key_user_name" //用户名

    const val FOREGROUND_LIVE_TIME = "foreground_live_time" // 前台存活时间

    const val KEY_HOME_HORIZONTAL_TIPS = "key_home_horizontal_tips" // 横幅提醒展示时间
    const val KEY_HOME_VERTICAL_TIPS = "key_home_vertical_tips" // 竖版提示展示时间

    const val KEY_ACTIVATED_TYPE = "key_activated_type" // KL激活类型

}
