package com.calrenor.call.home.event

class HomeTabSelectEvent(val index: Int)
