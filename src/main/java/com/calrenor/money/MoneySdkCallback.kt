package com.calrenor.money

/**
 * Callback an app may hand to InternalManager.init; the app passes none.
 */
interface MoneySdkCallback
