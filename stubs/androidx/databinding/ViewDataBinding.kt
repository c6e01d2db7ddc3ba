// Stand-in for androidx.databinding.ViewDataBinding (androidx.databinding is not served): a binding
// holding the root view of its layout, read as getRoot() or as root.
package androidx.databinding

import android.view.View

/**
 * Unlike the androidx class, which is abstract, this one is built from the root view alone.
 */
open class ViewDataBinding(private val rootView: View) {
    val root: View
        // Renamed on the JVM, where it would clash with getRoot().
        @JvmName("rootProperty") get() = rootView

    fun getRoot(): View = rootView
}
