package com.calrenor.call.setup

import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.video.model.VideoModel
import com.calrenor.core.sp.SPUtil
import com.google.gson.Gson

/**
 * The call show settings, one per caller group (usingKey): -1 all callers, -2 strangers, -3 contacts.
 * effect: 1 video with voice, 2 video only.
 */
object CallUtil {
    const val USING_ALL = -1L
    const val USING_STRANGER = -2L
    const val USING_CONTACT = -3L
    const val EFFECT_VIDEO_ONLY = 2

    class CallProperty(val video: VideoModel, val effect: Int)

    /**
     * Example: usingKey -2 is stored under "call_property_-2".
     */
    private fun spKey(usingKey: Long) = "call_property_$usingKey"

    /**
     * Stores the video and effect for the group; a null model clears the group's setting.
     */
    fun setCallProperty(model: VideoModel?, usingKey: Long, effect: Int) {
        // An empty string stands for no setting; getCallProperty reads it back as null.
        SPUtil.get().putString(spKey(usingKey), if (model == null) "" else Gson().toJson(CallProperty(model, effect)))
    }

    fun getCallProperty(usingKey: Long): CallProperty? {
        // Gson returns null for the empty default, so an unset or cleared group gives null.
        return Gson().fromJson(SPUtil.get().getString(spKey(usingKey), ""), CallProperty::class.java)
    }

    /**
     * The setting for a caller: the contacts or the strangers one as the number is in the contacts or not,
     * else the all-callers one (also when that can't be told: no number or no contacts permission).
     */
    fun getCallProperty(context: Context, number: String): CallProperty? {
        // null means the group can't be told. Then, or when the group has no setting, the
        // all-callers one is used.
        val groupProperty = when (isContact(context, number)) {
            true -> getCallProperty(USING_CONTACT)
            false -> getCallProperty(USING_STRANGER)
            null -> null
        }
        return groupProperty ?: getCallProperty(USING_ALL)
    }

    private fun isContact(context: Context, number: String): Boolean? {
        if (number.isBlank() || !CallShowPermission.checkContactsPermission(context)) {
            return null
        }
        // The number goes in as an encoded path segment of the lookup URI.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        // A null cursor counts as a stranger; use closes the cursor.
        return context.contentResolver.query(uri, arrayOf(BaseColumns._ID), null, null, null)?.use { it.count > 0 } ?: false
    }
}
