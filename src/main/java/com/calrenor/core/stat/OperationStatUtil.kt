package com.calrenor.core.stat

import com.apollo.log.ALog
import java.util.concurrent.ConcurrentHashMap

/**
 * Records user-operation stat events: each is logged, and counted per event name.
 */
class OperationStatUtil private constructor() {
    private val counts = ConcurrentHashMap<String, Int>()

    fun record(event: String, id: String, vararg objects: StatObject) {
        ALog.i(TAG, "$event [$id] " + objects.joinToString { "${it.key}=${it.value}" })
        // merge is atomic on a ConcurrentHashMap, so events recorded from several threads are all
        // counted.
        counts.merge(event, 1, Int::plus)
    }

    /**
     * Answers 0 for an event that was never recorded.
     */
    fun count(event: String): Int = counts[event] ?: 0

    companion object {
        private const val TAG = "OperationStat"
        private val instance = OperationStatUtil()

        fun get(): OperationStatUtil = instance
    }
}
