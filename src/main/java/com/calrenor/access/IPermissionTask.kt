package com.calrenor.access

interface IPermissionTask {
    fun requestPermission()

    fun checkPermission(): Boolean
}
