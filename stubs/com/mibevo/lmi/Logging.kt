// Stands in for the missing video SDK (com.mibevo.lmi logging): LogLevel, Loggable and
// printLogMessage, written to android.util.Log.
package com.mibevo.lmi

import android.util.Log

enum class LogLevel(val priority: Int) {
    Debug(Log.DEBUG),
    Info(Log.INFO),
    Warning(Log.WARN),
    Error(Log.ERROR)
}

/**
 * A class names its log lines through a companion object: `companion object : Loggable.Tag("Name")`.
 */
interface Loggable {
    val logTag: String

    open class Tag(override val logTag: String) : Loggable
}

private const val LOG_TAG = "MibevoLmi"

fun printLogMessage(level: LogLevel, message: String) {
    Log.println(level.priority, LOG_TAG, message)
}
