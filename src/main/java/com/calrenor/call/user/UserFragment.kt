package com.calrenor.call.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.calrenor.base.base.BaseFragment
import com.calrenor.call.R
import com.calrenor.call.video.collectedVideos

/**
 * The "my" tab: the collected videos and the user and privacy agreements.
 */
class UserFragment : BaseFragment() {

    override fun getLayoutId(): Int? = R.layout.fragment_user

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.user_collect)?.setOnClickListener {
            // The stored collects are read on each click, so the empty check follows the latest
            // state.
            if (collectedVideos().isEmpty()) {
                Toast.makeText(activity, R.string.user_collect_empty, Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(requireContext(), CollectVideoActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.user_agreement)?.setOnClickListener(UserAgreementClickListener)
        view.findViewById<View>(R.id.user_privacy)?.setOnClickListener(PrivacyAgreementClickListener)
    }
}
