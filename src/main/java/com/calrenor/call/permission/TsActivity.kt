package com.calrenor.call.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * 透明页：在设置页之上显示 "hint_dialog_key" 所指权限的示意弹窗
 */
class TsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permission = intent.getStringExtra("hint_dialog_key") ?: return finish()
        CallShowPermission.setTopHintDialogActivity(this, permission)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The hint dialog's action brings this page back to the top once the dialog is closed: it is done.
        finish()
    }
}
