package com.calrenor.call.bean

/**
 * A phone state change: state is a TelephonyManager.CALL_STATE_* value, number is empty when unknown.
 */
data class CallBean(val state: Int, val number: String)
