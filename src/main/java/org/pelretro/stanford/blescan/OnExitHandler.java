/*
 * Specializes TimeoutHandler to Beacon items, passing the callback and timeout interval straight
 * to the superclass.
 */
package org.pelretro.stanford.blescan;

public class OnExitHandler extends TimeoutHandler<Beacon> {

    public OnExitHandler(TimeoutCallback<Beacon> callback, long timeoutInterval) {
        super(callback, timeoutInterval);
    }
}
