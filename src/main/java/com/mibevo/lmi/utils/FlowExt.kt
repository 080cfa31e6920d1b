/*
 * Launches collection in scope, passing each value to block; an upstream error quietly ends
 * collection rather than failing the scope.
 */
package com.mibevo.lmi.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

fun <T> Flow<T>.collectInScope(scope: CoroutineScope, block: (value: T) -> Unit) {
    scope.launch {
        catch {
            // Errors from the upstream flow are ignored
        }.collect { value -> block(value) }
    }
}
