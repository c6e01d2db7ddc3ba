package com.calrenor.base.base

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the content view, then calls init(). Key presses are offered to the registered key
 * listeners first; one returning true consumes the key.
 */
abstract class BaseActivity : AppCompatActivity() {
    private val keyListeners = mutableListOf<(KeyEvent) -> Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        init()
    }

    protected abstract fun getLayoutId(): Int

    protected open fun setContentView() {
        setContentView(getLayoutId())
    }

    protected abstract fun init()

    // Listeners are compared by equality, so a bound reference like this::onKey unregisters itself.
    fun registerKeyListener(listener: (KeyEvent) -> Boolean) {
        keyListeners.add(listener)
    }

    fun unregisterKeyListener(listener: (KeyEvent) -> Boolean) {
        keyListeners.remove(listener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return keyListeners.any { it(event) } || super.onKeyDown(keyCode, event)
    }
}
