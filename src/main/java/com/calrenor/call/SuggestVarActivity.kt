package com.calrenor.call

import com.tool.`in`.ToolsActivity

/**
 * Adds no behaviour of its own; it only gives ToolsActivity a class under this package.
 */
class SuggestVarActivity : ToolsActivity()
