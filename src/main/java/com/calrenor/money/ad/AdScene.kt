package com.calrenor.money.ad

object AdScene {
    object Big {
        /**
         * Scene names that AdIdManager maps to the app's ad ids.
         */
        const val KAIPING = "kaiping" // 启动开屏
        const val KAIPINGQIANTAI = "kaipingqiantai" // 前台开屏
    }
}
