package com.calrenor.call.event

/**
 * Asks the main screen to show its home tab.
 */
class ShowHomeTabEvent
