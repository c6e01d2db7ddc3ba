/*
 * Builds an onboarding pager whose pages appear only after privacy consent. init attaches an empty
 * GuideAdapter, then showPrivacy either fills it at once or waits for the dialog's answer.
 * Agreeing stores consent, records a stat and fills the pages, while declining records a stat and
 * ends the process. Every page gets gotoNext as its button action: it advances the pager, and on
 * the last page it routes to the main screen and finishes.
 */
package com.calrenor.call.guide

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.calrenor.base.base.BaseActivity
import com.calrenor.call.R
import com.calrenor.call.guide.adapter.GuideAdapter
import com.calrenor.core.arounter.ARouterUtils
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import com.calrenor.money.PrivacyData
import com.calrenor.money.ad.SDKLib

class GuideActivity : BaseActivity() {

    // The pages hold their button action, which a recreated fragment cannot get back, so no saved
    // page is restored: init builds them anew.
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun init() {
        // 初始化引导页。
        // 初始化viewpager
        val viewPager: ViewPager = findViewById(R.id.guide_view_pager)
        // Starts empty, so nothing shows before consent; showGuide later appends the pages through
        // adapter.list.
        val list: MutableList<Fragment> = mutableListOf()
        viewPager.adapter = GuideAdapter(list, supportFragmentManager)
        // 展示隐私
        showPrivacy(this)
    }

    /**
     * Shows the pages at once when consent was already stored (the screen opened again or
     * recreated); otherwise asks for it first.
     */
    private fun showPrivacy(activity: Activity) {
        if (PrivacyData.isAgree()) {
            // 已经同意了不再提示
            showGuide(findViewById<ViewPager>(R.id.guide_view_pager).adapter as GuideAdapter)
            return
        }
        // Only the listener's answer decides the outcome; the activity does nothing else while the
        // dialog is shown.
        PrivacyDialog(activity, object : PrivacyDialog.ActionListener {
            override fun clickButton(isAgree: Boolean) {
                if (isAgree) {
                    // 用户同意了隐私协议
                    PrivacyData.agreePrivacy()
                    // 埋点
                    OperationStatUtil.get()
                        .record("隐私弹窗_点击", "", StatObject("status", "同意"))
                    // The pager is looked up again because init's local variable is out of scope
                    // in this callback.
                    val viewPager: ViewPager = findViewById(R.id.guide_view_pager)
                    showGuide(viewPager.adapter as GuideAdapter)
                } else {
                    // 用户不同意隐私协议，退出APP
                    // 埋点
                    OperationStatUtil.get()
                        .record("隐私弹窗_点击", "", StatObject("status", "不同意"))
                    // 退出APP
                    SDKLib.getAppStateManager().appExit()
                    // The process is killed right after appExit, so no part of this screen keeps
                    // running once consent is refused.
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
            }

            override fun clickProtocol(protocol: String) {
                // Only these two keys open a page; any other protocol value is ignored.
                when (protocol) {
                    "ServiceProtocol" -> {
                        ARouterUtils.navigation(
                            "/web/WebViewActivity",
                            "url",
                            "https://apk.downloads.example/download/userAgreement.htm"
                        )
                    }
                    "PrivacyProtocol" -> {
                        ARouterUtils.navigation(
                            "/web/WebViewActivity",
                            "url",
                            "https://apk.downloads.example/download/privacyAgreement.htm"
                        )
                    }
                }
            }
        }).show()
        // 埋点
        OperationStatUtil.get().record("隐私弹窗_展示", "")
    }

    /**
     * Pages are appended rather than replaced, so each call adds two, and notifyDataSetChanged
     * makes the pager read the new count.
     */
    private fun showGuide(adapter: GuideAdapter) {
        adapter.list.add(GuideFragment(R.layout.fragment_guide_one, ::gotoNext))
        adapter.list.add(GuideFragment(R.layout.fragment_guide_two, ::gotoNext))
        adapter.notifyDataSetChanged()
    }

    private fun gotoNext() {
        val viewPager: ViewPager = findViewById(R.id.guide_view_pager)
        val currentItem = viewPager.currentItem
        val count = viewPager.adapter?.count ?: 0
        // With two pages, page 0 passes (1 > 0) and scrolls to page 1. Page 1 fails (1 > 1), as
        // does an empty adapter (count 0), so both leave for the main screen.
        if (count - 1 > currentItem) {
            viewPager.setCurrentItem(currentItem + 1, true)
        } else {
            // 最后一页后面的操作是进入主页面
            // 页面是根页面，这里退出页面
            ARouterUtils.navigation("/c/a/CallMainActivity")
            finish()
        }
    }

    private fun gotoPrevious() {
        val viewPager: ViewPager = findViewById(R.id.guide_view_pager)
        val currentItem = viewPager.currentItem
        val count = viewPager.adapter?.count ?: 0
        // With two pages, page 1 steps back to 0. Page 0, or an adapter with no pages, shows the
        // toast instead.
        if (currentItem in 1 until count) {
            viewPager.setCurrentItem(currentItem - 1, true)
        }else {
            Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show()
        }
    }

}
