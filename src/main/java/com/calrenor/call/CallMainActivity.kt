package com.calrenor.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.calrenor.base.base.BaseActivity
import com.calrenor.base.util.ZEventBus
import com.calrenor.call.event.ShowHomeTabEvent
import com.calrenor.call.home.HomeFragment
import com.calrenor.call.user.UserFragment
import com.calrenor.call.view.CallBottomLayout
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.kl.KLNotification
import com.calrenor.money.upgrade.UpgradeHelper
import com.module.newslibrary.KsVideoFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallMainActivity : BaseActivity(), CallBottomLayout.BottomClickListener {
    private val homeFragment = HomeFragment()
    private val ksVideoFragment = KsVideoFragment()
    private val userFragment = UserFragment()

    private var bottomLayout: CallBottomLayout? = null

    /**
     * Returns 0 because setContentView is overridden below and inflates through data binding
     * instead.
     */
    override fun getLayoutId(): Int = 0

    override fun setContentView() {
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_call_main)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            var fromNotice: String? = intent.getStringExtra(KLNotification.KEY_NOTIFICATION_TITLE)
            if (fromNotice != null && fromNotice == getString(R.string.shell_app_name)) {
                // Records one click stat when the launching intent came from the notification
                // whose title matches the app name.
                OperationStatUtil.get().record("\u901a\u77e5\u680f_\u8bbe\u7f6e\u6765\u7535\u79c0_\u70b9\u51fb", "")
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            var fromNotice: String? = intent.getStringExtra(KLNotification.KEY_NOTIFICATION_TITLE)
            // Covers the case where the Activity already exists and the notification intent
            // arrives here instead of in onCreate.
            if (fromNotice != null && fromNotice == getString(R.string.shell_app_name)) {
                OperationStatUtil.get().record("\u901a\u77e5\u680f_\u8bbe\u7f6e\u6765\u7535\u79c0_\u70b9\u51fb", "")
            }
        }
    }

    override fun init() {
        ZEventBus.register(this)
        // Home is added first, so it is the first fragment attached to the content container.
        showFragment(homeFragment)
        bottomLayout = CallBottomLayout(findViewById<View>(R.id.nav_view))
        bottomLayout?.setListener(this)
        UpgradeHelper.INSTANCE.checkUpgrade(true)
    }

    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // 隐藏其他 Fragment
        supportFragmentManager.fragments.forEach {
            if (it != fragment) {
                transaction.hide(it)
            }
        }
        // 显示目标 Fragment
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.nav_content, fragment)
        }
        // Allows commit after state is saved, so a tab switch late in the lifecycle is not lost to
        // an exception; the transaction may be dropped if the process is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Back from any other tab returns to home instead of leaving the Activity.
        if (homeFragment .isHidden){
            bottomLayout?.selectHome()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ZEventBus.unregister(this)
    }


    /**
     * Delivered on the main thread because it touches the bottom layout views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShowHomeTabEvent) {
        bottomLayout?.selectHome()
    }

    override fun onHomeClick() {
        showFragment(homeFragment)
    }

    override fun onVideoClick() {
        showFragment(ksVideoFragment)
    }

    override fun onUserClick() {
        showFragment(userFragment)
    }
}
