/*
 * Keeps one shared AudioCentral alive while any token holds it: obtain registers a token and
 * builds the central from the application context on first use, and release tears it down once no
 * tokens remain.
 */
package com.mibevo.lmi.audio

import android.content.Context

internal object AudioCentralManager {

    private val tokens = ArrayList<Any>()

    private var central: AudioCentral? = null

    fun obtain(context: Context, token: Any): AudioCentral {
        synchronized(tokens) {
            tokens.add(token)
            return central ?: AudioCentral(context.applicationContext).also {
                central = it
            }
        }
    }

    fun release(token: Any) {
        synchronized(tokens) {
            // remove drops a single occurrence, so a token passed to obtain twice needs two
            // release calls; an unknown token changes nothing.
            if (tokens.remove(token) && tokens.isEmpty()) {
                central?.release()
                central = null
            }
        }
    }

}
