/*
 * Base class for callbacks that receive an asynchronous call's outcome, typed by the result T the
 * call produces. Subclasses must supply the success handler. The failure handler may be overridden
 * to deal with an expected failure itself.
 */
package epic.mychart.utilities;

import epic.mychart.customobjects.WPCallInformation;

/**
 * Receives the outcome of a {@link WPAsyncTask} on the UI thread: the result of a call that
 * answered OK, or the call information of one that did not.
 * <p>
 * Anything either method throws is caught by the task and handed, with the call information, to
 * the activity's handleFailedTask, which shows the standard error alert.
 */
public abstract class WPAsyncListener<T>
{
    public abstract void onTaskCompleted(T result) throws Throwable;

    /**
     * By default a failure is not handled here: it is thrown on, so the task passes it to the
     * activity that started it, which shows the standard alert for it.
     */
    public void onTaskFailed(WPCallInformation callInformation) throws Throwable
    {
        // The message is built from callInformation's method and url, so callInformation must not
        // be null when this default runs.
        throw new Exception("Unhandled failure of " + callInformation.getMethod() + " " + callInformation.getUrl());
    }
}
