/*
 * Tracks one pending Runnable per item in a map and posts it to a main-looper Handler to run after
 * timeout milliseconds; start replaces any earlier runnable of the item, and cancel and cancelAll
 * remove them. Items are map keys, so their equals and hashCode decide what counts as the same
 * item. All map access is synchronized on the handler.
 */
package org.pelretro.stanford.blescan;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one countdown per item on the main looper. Starting an item again restarts its countdown;
 * when a countdown runs out, the item is dropped and handed to the callback.
 *
 * @param <T> type of the tracked item
 */
public class TimeoutHandler<T> {
    private final TimeoutCallback<T> callback;
    private final long timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<T, Runnable> pending = new HashMap<>();

    public TimeoutHandler(TimeoutCallback<T> callback, long timeout) {
        this.callback = callback;
        this.timeout = timeout;
    }

    /**
     * Starts, or restarts, the countdown for the item.
     */
    public synchronized void start(final T item) {
        cancel(item);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutHandler.this) {
                    // A runnable that was already running or queued when start or cancel replaced
                    // it finds another entry, or none, and returns, so a stale countdown never
                    // reaches the callback.
                    if (pending.get(item) != this) {
                        return;
                    }
                    pending.remove(item);
                }
                // The callback runs after the lock is released, so a callback that takes other
                // locks never holds this one at the same time.
                callback.onTimeout(item);
            }
        };
        pending.put(item, runnable);
        handler.postDelayed(runnable, timeout);
    }

    public synchronized void cancel(T item) {
        Runnable runnable = pending.remove(item);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public synchronized void cancelAll() {
        for (Runnable runnable : pending.values()) {
            handler.removeCallbacks(runnable);
        }
        pending.clear();
    }
}
