package epic.mychart.webapp;

/**
 * A listener when a web service call is complete.
 */
public interface OnWebServiceCompleteListener<T>
{
    /**
     * The method that is triggered when a web service is complete.
     * @param webServiceResponse The response object from the web service. Null if failed.
     */
    void onWebServiceComplete(T webServiceResponse);
}
