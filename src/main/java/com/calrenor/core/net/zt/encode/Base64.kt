package com.calrenor.core.net.zt.encode

/**
 * The java.util.Base64 encoder form over android.util.Base64, which also exists below API 26.
 */
object Base64 {
    fun getEncoder(): Encoder = Encoder

    object Encoder {
        /**
         * NO_WRAP leaves out line breaks, as java.util.Base64's basic encoder does.
         */
        fun encode(src: ByteArray): ByteArray = android.util.Base64.encode(src, android.util.Base64.NO_WRAP)
    }
}
