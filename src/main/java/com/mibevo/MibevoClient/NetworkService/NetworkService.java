/*
 * Sends HTTP requests through a native service object and routes each asynchronous response back
 * to the Java callback given with that request. httpRequestASync takes a key from an atomic
 * counter, stores a wrapper around the caller's callback under that key, and passes the key to
 * native code as the context. The private responseCB receives a response carrying that context,
 * removes the matching wrapper from the concurrent map and calls it, and the wrapper hands back
 * the caller's own apContext in place of the internal key. The native object is built from CA info
 * or copied from another handle, and dispose, also run by finalize, releases it once.
 */
package com.mibevo.MibevoClient.NetworkService;

public class NetworkService {
    private long objPtr = 0;
    /**
     * Keep Ok as the first constant, because the response header picks its default by position
     * with values()[0].
     */
    public enum NetworkServiceErrorCode {
        MIBEVO_NETWORKSERVICE_ERRORCODE_Ok,
        MIBEVO_NETWORKSERVICE_ERRORCODE_Error,
        MIBEVO_NETWORKSERVICE_ERRORCODE_MandatoryParamsMissing,
        MIBEVO_NETWORKSERVICE_ERRORCODE_BadRequest,
        MIBEVO_NETWORKSERVICE_ERRORCODE_MaxSimultaneousRequestsReached,
        MIBEVO_NETWORKSERVICE_ERRORCODE_HttpRequestTimeOut
    }
    /**
     * Inner (non-static) class, so an instance needs an enclosing service, as in service.new
     * NetworkServiceRequestHeader().
     */
    public class NetworkServiceRequestHeader {
        public String requestContentType = "";
        public String requestMethod = "";
        public String requestNumber = "";
        public String requestPayload = "";
        public String requestUrl = "";
        public String userAuthToken = "";
        public String userAuthUserName = "";
        public String userAuthUserPassword = "";
        public String webProxyUserName = "";
        public String webProxyUserPassword = "";

        @Override
        public boolean equals(Object aoNetworkServiceRequestHeader) {
            // Compares all ten string fields by value. A null field on this side throws
            // NullPointerException, while a null field only on the other side simply makes the
            // result false.
            return aoNetworkServiceRequestHeader instanceof NetworkServiceRequestHeader &&
                    requestContentType.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).requestContentType) &&
                    requestMethod.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).requestMethod) &&
                    requestNumber.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).requestNumber) &&
                    requestPayload.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).requestPayload) &&
                    requestUrl.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).requestUrl) &&
                    userAuthToken.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).userAuthToken) &&
                    userAuthUserName.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).userAuthUserName) &&
                    userAuthUserPassword.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).userAuthUserPassword) &&
                    webProxyUserName.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).webProxyUserName) &&
                    webProxyUserPassword.equals(((NetworkServiceRequestHeader)aoNetworkServiceRequestHeader).webProxyUserPassword);
        }
    }
    public class NetworkServiceResponseHeader {
        /**
         * values()[0] is MIBEVO_NETWORKSERVICE_ERRORCODE_Ok, so a fresh header reports success
         * until errorCode is set.
         */
        public NetworkServiceErrorCode errorCode = NetworkServiceErrorCode.values()[0];
        public String httpResponseContent = "";
        public int httpResponseContentSize;
        public String httpResponseContentType = "";
        public int httpStatusCode;
        public String requestNumber = "";
        public String webProxyIPAddress = "";
        public int webProxyIPPort;

        @Override
        public boolean equals(Object aoNetworkServiceResponseHeader) {
            // errorCode is compared by identity, which is exact for enum constants, the three ints
            // with ==, and the strings by value, as in the request header.
            return aoNetworkServiceResponseHeader instanceof NetworkServiceResponseHeader &&
                    errorCode == (((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).errorCode) &&
                    httpResponseContent.equals(((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).httpResponseContent) &&
                    httpResponseContentSize == (((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).httpResponseContentSize) &&
                    httpResponseContentType.equals(((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).httpResponseContentType) &&
                    httpStatusCode == (((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).httpStatusCode) &&
                    requestNumber.equals(((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).requestNumber) &&
                    webProxyIPAddress.equals(((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).webProxyIPAddress) &&
                    webProxyIPPort == (((NetworkServiceResponseHeader)aoNetworkServiceResponseHeader).webProxyIPPort);
        }
    }
    public interface IHttpRequestASync {
        /**
         * The apContext an implementation receives is the value its caller passed to
         * httpRequestASync, not the internal request key.
         */
        void responseCB(NetworkServiceResponseHeader aoResponseHeader, long apContext);
    }

    /**
     * The callbacks of the requests still waiting for their response, each under the key that its
     * request carries to native code as the context, so each response goes to its own callback.
     */
    private final java.util.Map<Long, IHttpRequestASync> HttpRequestASyncCallbacks = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * incrementAndGet makes the first key 1 and gives each request a distinct key even when calls
     * run at the same time.
     */
    private final java.util.concurrent.atomic.AtomicLong lastRequestKey = new java.util.concurrent.atomic.AtomicLong();

    public NetworkService(NetworkServiceCAInfo CaInfo) { objPtr = constructNative(CaInfo); }
    /**
     * Other is a native handle to another service, and this object owns the copy made from it.
     */
    public NetworkService(long Other) { objPtr = constructCopyNative(Other); }
    protected void dispose() {
        // Zeroing the handle after release lets finalize follow an explicit dispose without
        // destroying the native object again.
        if (objPtr != 0) { destructNative(objPtr); }
        objPtr = 0;
    }
    @Override protected void finalize() throws Throwable {
        try { dispose(); }
        finally { super.finalize(); }
    }
    /**
     * A response whose request has no callback is dropped.
     */
    private void responseCB(NetworkServiceResponseHeader aoResponseHeader, long apContext) {
        // remove rather than get makes each callback fire at most once; a second response with the
        // same key finds nothing and is dropped.
        IHttpRequestASync callback = HttpRequestASyncCallbacks.remove(apContext);
        if(callback != null)
            callback.responseCB( aoResponseHeader, apContext);
    }

    /**
     * Stores aCallback, with the caller's apContext, before starting the request, so a response
     * that comes back at once finds it. A request that is not sent gets no response, so its
     * callback is dropped.
     */
    public NetworkServiceErrorCode httpRequestASync(NetworkServiceRequestHeader aoRequestHeader, IHttpRequestASync aCallback, long apContext) {
        // Example: two threads calling at once get keys 1 and 2, so neither callback can overwrite
        // the other in the map.
        long requestKey = lastRequestKey.incrementAndGet();
        // With a null callback nothing is stored, yet the request is still sent, and responseCB
        // later drops its response.
        if (aCallback != null)
            HttpRequestASyncCallbacks.put(requestKey, (aoResponseHeader, key) -> aCallback.responseCB(aoResponseHeader, apContext));
        NetworkServiceErrorCode errorCode = httpRequestASyncNative(objPtr, aoRequestHeader, requestKey);
        if (errorCode != NetworkServiceErrorCode.MIBEVO_NETWORKSERVICE_ERRORCODE_Ok)
            HttpRequestASyncCallbacks.remove(requestKey);
        return errorCode;
    }

    private native long constructCopyNative(long Other);
    private native long constructNative(NetworkServiceCAInfo CaInfo);
    private native void destructNative(long objPtr);
    private native NetworkServiceErrorCode httpRequestASyncNative(long objPtr, NetworkServiceRequestHeader aoRequestHeader, long apContext);

    public long GetObjectPtr() { return objPtr; }
}
