package com.calrenor.base.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.apollo.log.ALog

/**
 * Subclasses supply a layout id, or null to fall back to the default Fragment view creation.
 */
abstract class BaseFragment : Fragment() {
    protected val TAG = "BaseFragment_" + javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        // Inflating with attachToRoot false leaves attaching the view to the FragmentManager.
        return if (layoutId != null) {
            inflater.inflate(layoutId, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    protected abstract fun getLayoutId(): Int?

    protected fun setStatusBar(view: View) {
        val params = view.layoutParams
        // Assumes the view already has layout params, since they are read and changed before being
        // set back.
        params.height = stateBarHeight
        view.layoutParams = params
    }

    override fun onResume() {
        super.onResume()
        ALog.d(TAG, "onResume " + isHidden + " " + hashCode())
        // Treats resume and pause as visibility changes too, so subclasses get one callback both
        // for tab switches and for leaving the screen; skipped while hidden so a hidden tab gets
        // no spurious call.
        if (!isHidden) {
            onHiddenChanged(false)
        }
    }

    override fun onPause() {
        super.onPause()
        ALog.d(TAG, "onPause " + isHidden + " " + hashCode())
        if (!isHidden) {
            onHiddenChanged(true)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        ALog.d(TAG, "onHiddenChanged: $hidden ${hashCode()}")
    }

    val stateBarHeight: Int
        /**
         * get the height of the system status bar, or 0 if it is not available
         */
        get() {
            // Looks up the platform dimension by name, and a result of 0 means it was not found.
            val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    open fun onBackClick(): Boolean {
        return false
    }
}
