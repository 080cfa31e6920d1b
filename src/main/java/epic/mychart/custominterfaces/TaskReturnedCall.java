/*
 * Callback that receives the result object of a background request.
 */
package epic.mychart.custominterfaces;

/**
 * Called back with the data a background request produced.
 */
public interface TaskReturnedCall
{
    void onReturn(Object newData);
}
