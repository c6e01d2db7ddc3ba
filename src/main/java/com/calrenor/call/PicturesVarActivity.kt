package com.calrenor.call

import com.tool.`in`.BaiduActivity

/**
 * Adds no behaviour of its own; it only gives BaiduActivity a class under this package.
 */
class PicturesVarActivity : BaiduActivity()
