package com.calrenor.access

/** Keys of the settings-page tasks; runtime permission tasks are keyed by the permission itself. */
object TaskPermission {
    const val ACTION_NOTIFICATION_LISTENER_SETTINGS = "task_notification_listener_settings"
    const val AUTO_STARTUP_SETTINGS = "task_auto_startup_settings"
    const val MANAGE_OVERLAY_PERMISSION = "task_manage_overlay_permission"
    const val LOCK_SHOW_SETTINGS = "task_lock_show_settings"
}
