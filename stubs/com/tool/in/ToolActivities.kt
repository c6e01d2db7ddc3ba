// Stand-in for the com.tool.in activities (outside library, not served by any registry): plain open
// activities the app subclasses under its own package.
package com.tool.`in`

import android.app.Activity

open class DialogActivity : Activity()

open class CodeActivity : Activity()

open class BaiduActivity : Activity()

open class ToolsActivity : Activity()
