// Stand-in for androidx.databinding.DataBindingUtil (androidx.databinding is not served): inflates
// a layout and wraps its root in the binding class the data-binding compiler would generate for it.
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val content = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
        return bind(content.getChildAt(0), layoutId)
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean
    ): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        // When attached, inflate returns the parent and the layout's root is its last child.
        return bind(if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else view, layoutId)
    }

    /**
     * The generated binding of a layout is named after it: layout call_show of package p gives
     * p.databinding.CallShowBinding. A layout with no such class gets a plain ViewDataBinding.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewDataBinding> bind(root: View, layoutId: Int): T {
        val res = root.resources
        val name = res.getResourceEntryName(layoutId).split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }
        return try {
            Class.forName("${res.getResourcePackageName(layoutId)}.databinding.${name}Binding")
                .getConstructor(View::class.java).newInstance(root) as T
        } catch (e: ClassNotFoundException) {
            // The library returns null for a layout with no generated binding; this stub returns a
            // plain binding.
            ViewDataBinding(root) as T
        }
    }
}
