/*
 * A click listener that lets only one onExecute run at a time and drops clicks that arrive while
 * it is locked. In automatic mode the lock is released as soon as onExecute returns; in manual
 * mode it stays held until unlock is called.
 */
package epic.mychart.customobjects;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LockingClickListener implements View.OnClickListener
{
    private final AtomicBoolean isLocked = new AtomicBoolean(false);
    private final boolean isManual;

    public LockingClickListener(boolean isManual)
    {
        this.isManual = isManual;
    }

    public LockingClickListener()
    {
        this(false);
    }

    @Override
    public void onClick(View view)
    {
        // getAndSet makes the check and the lock one atomic step, so two near-simultaneous clicks
        // cannot both get through.
        boolean curLocked = isLocked.getAndSet(true);
        if (!curLocked) {
            onExecute(view);
            if (!isManual) {
                unlock();
            }
        }
    }

    public void unlock() {
        isLocked.set(false);
    }

    abstract public void onExecute(View view);

}
