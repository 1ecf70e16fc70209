package com.belnetor.ai

import io.dcloud.uts.UTSCallback

/** A JS callback as the host hands it in: records the arguments of each call. */
class Recorder : UTSCallback() {
    val calls = java.util.concurrent.CopyOnWriteArrayList<List<Any?>>()

    override fun invoke(vararg args: Any?) {
        calls.add(args.toList())
    }

    /** The first argument of the last call, as text. */
    val last: String get() = calls.last().firstOrNull().toString()

    /** Waits up to 5 s for a call made on another thread. */
    fun await(): Recorder {
        val end = System.currentTimeMillis() + 5000
        while (calls.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        return this
    }
}
