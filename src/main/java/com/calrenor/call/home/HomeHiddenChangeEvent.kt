package com.calrenor.call.home

class HomeHiddenChangeEvent(val isHide: Boolean)
