package org.pelretro.stanford.blescan;

/**
 * Add beacon time out, not yet implemented
 */
public class AddBeaconsHandler extends TimeoutHandler<Object>
{
    /**
     * Passes the callback and timeout straight to TimeoutHandler and adds nothing of its own.
     */
    public AddBeaconsHandler(TimeoutCallback<Object> timeoutCallback, long timeout)
    {
        super(timeoutCallback, timeout);
    }
}
