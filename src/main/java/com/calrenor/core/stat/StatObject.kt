package com.calrenor.core.stat

/**
 * One property of a stat event.
 */
data class StatObject(val key: String, val value: Any?)
