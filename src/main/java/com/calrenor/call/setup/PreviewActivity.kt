package com.calrenor.call.setup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Behind /setup/PreviewActivity: shows PreviewFragment with the route's Bundle (the intent extras) as its arguments.
 */
class PreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's content root, so no layout file is needed.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PreviewFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
