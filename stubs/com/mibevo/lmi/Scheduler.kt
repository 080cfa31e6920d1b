// Stands in for the missing video SDK (com.mibevo.lmi.Scheduler): runs blocks on the main thread.
package com.mibevo.lmi

import android.os.Handler
import android.os.Looper

object Scheduler {

    /** Handler of the main looper; also used for platform callbacks (display listener). */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** Posts the block to the main thread; it runs later even when called from the main thread. */
    fun runOnMainThread(block: () -> Unit) {
        handler.post(block)
    }
}
