package com.calrenor.call.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * 无界面的 Fragment，代替 FragmentActivity 申请运行时权限并把结果交给回调
 */
class PermissionEmptyFragment : Fragment() {

    private var callback: CallShowPermission.PermissionCallback? = null

    fun proxyRequestPermission(permissions: Array<String>, callback: CallShowPermission.PermissionCallback) {
        this.callback = callback
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val cb = callback ?: return
        callback = null
        cb.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted.
        cb.onResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        const val REQUEST_CODE = 0x101
    }
}
