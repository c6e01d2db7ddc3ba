// Stand-in for the binding class the data-binding compiler would generate from layout fragment_pager_video_detail
// (androidx.databinding is not served); DataBindingUtil finds it by the layout's name.
package com.calrenor.call.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

class FragmentPagerVideoDetailBinding(root: View) : ViewDataBinding(root)
