/*
 * Provides a hostless lifecycle owner that moves itself to RESUMED.
 */
package com.mibevo.lmi.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.mibevo.lmi.Scheduler

class CustomLifecycleOwner : LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * LifecycleRegistry requires main-thread state changes; until this step runs, the state stays
     * INITIALIZED.
     */
    init {
        // Move the owner to RESUMED state on the main thread
        Scheduler.runOnMainThread {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

}
