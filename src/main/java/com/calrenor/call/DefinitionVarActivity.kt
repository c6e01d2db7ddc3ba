package com.calrenor.call

import com.tool.`in`.DialogActivity

/**
 * Adds no behaviour of its own; it only gives DialogActivity a class under this package.
 */
class DefinitionVarActivity : DialogActivity()
