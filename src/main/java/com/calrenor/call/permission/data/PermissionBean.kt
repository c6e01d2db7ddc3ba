/*
 * Holds one permission entry: display data, the permission names or settings action strings it
 * covers, and two optional callbacks that are filled in later to check and request it. Equality
 * and hashing use only icon, title, detail and the array contents. Two entries that differ only in
 * type or callbacks therefore compare equal.
 */
package com.calrenor.call.permission.data

/**
 *
 * 权限项实体
 */
data class PermissionBean(
        val type: Int,//权限类型，见 PermissionBeanFactory.PERMISSION_TYPE_*
        val icon: Int,//权限图标
        val title: String,//权限名称
        val detail: String,//权限描述
        val permissions: Array<String>,//需要申请的权限
        var checkAction: (() -> Boolean)?,
        var applyAction: (() -> Unit)?
) {

    //type 与回调不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PermissionBean

        if (icon != other.icon) return false
        if (title != other.title) return false
        if (detail != other.detail) return false
        // Arrays compare by reference with ==, so contentEquals is needed to compare the
        // permission names element by element.
        if (!permissions.contentEquals(other.permissions)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = icon
        result = 31 * result + title.hashCode()
        result = 31 * result + detail.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals above.
        result = 31 * result + permissions.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PermissionBean(type=$type, icon=$icon, title='$title', detail='$detail', permissions=${permissions.contentToString()}, checkAction=$checkAction, applyAction=$applyAction)"
    }
}
