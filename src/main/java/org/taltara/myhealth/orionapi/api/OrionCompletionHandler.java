package org.taltara.myhealth.orionapi.api;

/**
 * The result's connection error is null unless one was set on it.
 */
public interface OrionCompletionHandler {

    /**
     * A handler called when an OrionCall has been completed
     */
    void onOrionCallCompleted(OrionAPIResult callResult);

}
