package com.calrenor.money.ad

/**
 * The switch whose id is this one, or null for an id the app does not know.
 */
internal fun findFun(id: String): AuditFun? = AuditFun.values().firstOrNull { it.id == id }
