/*
 * Exposes one no-argument callback, so it signals completion only and passes no result along.
 */
package epic.mychart.custominterfaces;

/**
 * This interface will be used to listen for when we need to notify other tasks from onPostExecute that we finished loading something
 */
public interface ILoadingListener
{
    void finishedLoading();
}
