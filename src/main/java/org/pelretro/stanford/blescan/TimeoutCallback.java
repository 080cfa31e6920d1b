/*
 * Receives an item whose countdown ran out, after the item has been dropped from tracking.
 */
package org.pelretro.stanford.blescan;

/**
 * Told by a {@link TimeoutHandler} when the countdown of one item has run out.
 *
 * @param <T> type of the tracked item
 */
public interface TimeoutCallback<T> {
    void onTimeout(T item);
}
