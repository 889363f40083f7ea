package com.share.utils

import java.util.concurrent.atomic.AtomicInteger

object NotificationID {
    private val counter = AtomicInteger(0)

    /**
     * A new id on every read.
     */
    val id: Int
        get() = counter.incrementAndGet()
}
