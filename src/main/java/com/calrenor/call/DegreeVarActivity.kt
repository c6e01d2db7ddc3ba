package com.calrenor.call

import com.tool.`in`.CodeActivity

/**
 * Adds no behaviour of its own; it only gives CodeActivity a class under this package.
 */
class DegreeVarActivity : CodeActivity()
