package com.calrenor.call.user

import android.os.Bundle
import com.calrenor.base.base.BaseActivity
import com.calrenor.call.R
import com.calrenor.call.video.VerticalVideoListFragment
import com.calrenor.call.video.collectedVideos

/**
 * The collected videos, in a video list outside the home tab.
 */
class CollectVideoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_collect_video

    override fun init() {
        // After a recreation the fragment is already restored; adding again would stack a second
        // one.
        if (supportFragmentManager.findFragmentById(R.id.collect_content) != null) return
        val fragment = VerticalVideoListFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("KEY_IS_IN_HOME_TAB", false)
            // The collects are read once, when the fragment is first added.
            putParcelableArrayList("KEY_DATA", collectedVideos())
            putInt("KEY_INDEX", 0)
        }
        supportFragmentManager.beginTransaction().add(R.id.collect_content, fragment).commit()
    }
}
