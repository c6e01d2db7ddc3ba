/*
 * Shows one onboarding page whose layout id and button action come in through the constructor. The
 * layout id chooses the page-specific text setup and the stat label. The no-arg constructor gives
 * id 0 and an empty action, for which onViewCreated sets nothing up. onResume records a show stat
 * at most once per instance.
 */
package com.calrenor.call.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calrenor.base.base.BaseFragment
import com.calrenor.call.R
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject

class GuideFragment(private val resourcesId:Int, private val action: ()->Unit):BaseFragment() {

    /**
     * The framework recreates fragments through this constructor, so a restored page has layout 0
     * and a no-op action.
     */
    constructor() : this(0, {})

    private var isRecorded = false

    override fun getLayoutId(): Int? = resourcesId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (0 == resourcesId){
            return
        }

        // This stays empty for any other layout, so a click still runs the action but records no
        // stat.
        var source = ""

        if (R.layout.fragment_guide_one == resourcesId) {
            val appName = view.context.getString(R.string.shell_app_name)
            val guideOneTitleTv = view.findViewById<TextView>(R.id.guide_one_description_tv)
            guideOneTitleTv.text = view.context.getString(R.string.guide_one_description, appName)
            source = "第一页"
        }else if (R.layout.fragment_guide_two == resourcesId) {
            source = "第二页"
        }

        // The action runs before the click stat, so even a click that finishes the activity still
        // reaches the record call.
        view.findViewById<View>(R.id.guide_next_bt).setOnClickListener {
            action()
            // 埋点
            if (source.isNotEmpty()) {
                OperationStatUtil.get()
                    .record("新手引导_点击", "", StatObject("source", source))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 埋点
        if (!isRecorded) {
            isRecorded = true
            var source = ""
            if (R.layout.fragment_guide_one == resourcesId) {
                source = "第一页"
            }else if (R.layout.fragment_guide_two == resourcesId) {
                source = "第二页"
            }
            if (source.isNotEmpty()) {
                OperationStatUtil.get()
                    .record("新手引导_展示", "", StatObject("source", source))
            }
        }
    }

}
