// Stand-in for the binding class the data-binding compiler would generate from layout call_show
// (androidx.databinding is not served); DataBindingUtil finds it by the layout's name.
package com.calrenor.call.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

class CallShowBinding(root: View) : ViewDataBinding(root)
