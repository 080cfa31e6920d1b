package epic.mychart.utilities;

import android.os.AsyncTask;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.custominterfaces.ServiceStreamWriter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.WebServiceResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * WPAsyncTask: class Task used for communicating with server through and Async Task
 */
public class WPAsyncTask<T> extends AsyncTask<Object, Integer, T> {

    /**
     * -1 marks a request with no patient. post() derives hasUserIndex from ptNdx > -1.
     */
    public static final int NO_PATIENT_INDEX = -1;
    /**
     * Separates the header name from its values, and each value from the next.
     */
    private static final String COMMUNITY_LINK_STATUS_ORG_DELIMITER = "~";

    /**
     * Each value carries a suffix. The chosen value is passed to DataConnector in doInBackground.
     * The 2010 value has an empty suffix and is the default.
     */
    public enum Namespace {
        MyChart_2010_Service(""),
        MyChart_2011_Service("_2011"),
        MyChart_2012_Service("_2012"),
        MyChart_2013_Service("_2013"),
        MyChart_2014_Service("_2014"),
        MyChart_2015_Service("_2015"),
        MyChart_2016_Service("_2016"),
        MyChart_2017_Service("_2017"),
        MyChart_2018_Service("_2018"),
        MyChart_2019_Service("_2019"),
        MyChart_2020_Service("_2020"),
        MyChart_2021_Service("_2021"),
        MyChart_2022_Service("_2022");

        private String value;

        Namespace(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    /**
     * Each public request method sets exactly one of these, and doInBackground switches on it.
     */
    private enum RequestMethod {
        getObject,
        getList,
        login,
        get,
        getPatientAccesses,
        getUrl,
        post,
        postBackground,
        postDataStream,
        postJson,
        getImageFromUrl,
        getPhoneBook,
        getCustomStrings,
        getUrlWithTimeout,
        downloadFile
    }

    private String serviceName;
    private String[] serviceArgs;
    private Class<? extends WPObject> type;
    private String startTag;
    private int ptNdx;
    private String username, password, body, deviceID;
    private String url;
    private String urlArray[];
    private int requestTimeout;
    private String serverUrl;
    private String deviceId;
    /**
     * Takes effect only when an activity was given. Showing and dismissing are both gated on it,
     * so it should not change while the task runs.
     */
    private boolean showDialog = true;
    private String dialogText = "";
    /**
     * Held weakly so that a running task does not keep a finished activity alive. Every use checks
     * get() for null.
     */
    private WeakReference<MyChartActivity> activity;
    private final WPAsyncListener<T> listener;
    private boolean hasUserIndex;
    private DataConnector dataConnector;
    private ServiceStreamWriter dataStreamWriter;
    /**
     * setNamespace must be called before a request method, because those methods start the task at
     * once and doInBackground reads this on a worker thread.
     */
    private Namespace namespace = Namespace.MyChart_2010_Service;
    /**
     * Filled in onPostExecute only when the task type is WebServiceResponse.
     */
    private List<OrganizationInfo> communityLinkStatus = new ArrayList<>();
    /**
     * Used only to decide whether the result gets wrapped in a WebServiceResponse.
     */
    private Class<T> taskType;

    /**
     * Enum that identifies which DataConnector method will be called
     */
    private RequestMethod method;

    /**
     * Created by the first background request and shared by all background tasks afterward.
     */
    private static ThreadPoolExecutor sCustomThreadPoolExecutor = null;

    /**
     * Gets an executor with the same pool sizes and keep-alive time as AsyncTask's
     * thread pool executor, but with an unbounded work queue.
     *
     * @return the custom executor
     */
    private static Executor getCustomThreadPoolExecutor() {
        if (sCustomThreadPoolExecutor == null) {
            // Copies the pool settings of AsyncTask's own executor. The cast needs that executor
            // to be a ThreadPoolExecutor.
            ThreadPoolExecutor threadPoolExecutor = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
            int corePoolSize = threadPoolExecutor.getCorePoolSize();
            int maxConcurrentThreadCount = threadPoolExecutor.getMaximumPoolSize();
            long keepAliveTimeMilliSeconds = threadPoolExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS);

            // With an unbounded queue, tasks wait instead of being rejected. A ThreadPoolExecutor
            // only grows past corePoolSize when its queue is full, so the pool stays at the core
            // size.
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

            sCustomThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxConcurrentThreadCount,
                    keepAliveTimeMilliSeconds, TimeUnit.MILLISECONDS, workQueue);
        }

        return sCustomThreadPoolExecutor;
    }

    /**
     * Instantiates a new WPAsyncTask.
     *
     * @param activity the activity that creates the task
     * @param listener the listener handles the task completing
     */
    public WPAsyncTask(MyChartActivity activity, WPAsyncListener<T> listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * Instantiates a new WPAsyncTask with a custom loading text.
     *
     * @param activity   the activity that creates the task
     * @param dialogText the text to display in the loading dialog while the task is running
     * @param listener   the listener handles the task completing
     */
    public WPAsyncTask(MyChartActivity activity, String dialogText, WPAsyncListener<T> listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        this.dialogText = dialogText;
    }

    /**
     * Instantiates a new WPAsyncTask that will not attempt to show a loading dialog.
     *
     * @param listener the listener handles the task completing
     */
    public WPAsyncTask(WPAsyncListener<T> listener) {
        // Without an activity, no dialog is shown and failures are not passed to handleFailedTask.
        this.listener = listener;
    }

    /**
     * Adds a webservice request which will gets an object from a specific  url
     * for the current patient.
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     * @param serverUrl   the unique server url
     */
    public void getObject(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag,
                          String serverUrl) {
        getObject(serviceName, serviceArgs, type, startTag, Session.getPatientIndex(), serverUrl);
    }

    /**
     * Adds a webservice request to the queue for the getObject method
     * <p>
     * preconditions: patient index is the current patient and the server url is this users'
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     */
    public void getObject(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag) {
        getObject(serviceName, serviceArgs, type, startTag, Session.getPatientIndex());
    }

    /**
     * Adds a webservice request which will get an object from the current server
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     * @param ptNdx       the patient index
     */
    public void getObject(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag,
                          int ptNdx) {
        // A null serverUrl means the current server.
        getObject(serviceName, serviceArgs, type, startTag, ptNdx, null);
    }

    /**
     * Adds a webservice request which will get an object from a specific  url
     * <p>
     * preconditions: the server url is this users' for the given patient
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     * @param ptNdx       the patient index
     * @param serverUrl   the unique server url
     */
    public void getObject(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag,
                          int ptNdx, String serverUrl) {
        // Each request method starts the task, and an AsyncTask runs only once. Use one instance
        // per request; a second request method call throws IllegalStateException.
        this.serviceName = serviceName;
        this.serviceArgs = serviceArgs;
        this.serverUrl = serverUrl;
        this.type = type;
        this.startTag = startTag;
        this.ptNdx = ptNdx;
        this.method = RequestMethod.getObject;

        executeTask(this, false);
    }

    /**
     * Gets an object. This allows you to declare whether it needs a user index.
     *
     * @param serviceName the service function name
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start tag in the XML
     * @param hasUserIndex the user index flag
     */
    public void getObject(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag, boolean hasUserIndex) {
        getObject(serviceName, serviceArgs, type, startTag, hasUserIndex ? Session.getPatientIndex() : NO_PATIENT_INDEX, null);
    }

    /**
     * Gets a List of type extends WPObject from the server service defined
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     */
    public void getList(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag) {
        // Defaults to sending the user index.
        getList(serviceName, serviceArgs, type, startTag, true);
    }

    /**
     * Gets a List of type extends WPObject from the server service defined
     *
     * @param serviceName name of the webservice
     * @param serviceArgs the service url arguments
     * @param type        the type of object
     * @param startTag    the start xml tag
     * @param hasUserIndex the user index flag
     */
    public void getList(String serviceName, String[] serviceArgs, Class<? extends WPObject> type, String startTag, boolean hasUserIndex) {
        this.serviceName = serviceName;
        this.serviceArgs = serviceArgs;
        this.type = type;
        this.startTag = startTag;
        this.method = RequestMethod.getList;
        this.hasUserIndex = hasUserIndex;
        execute();
    }

    /**
     * Gets the phonebook from the given server
     */
    public void getPhoneBook() {
        method = RequestMethod.getPhoneBook;
        execute();
    }

    /**
     * Logs in the user
     *
     * @param username username used to login
     * @param password password used to login
     * @param deviceID the device ID
     * @param body     the request body
     */
    public void login(String username, String password, String deviceID, String body) {
        this.username = username;
        this.password = password;
        this.deviceID = deviceID;
        this.method = RequestMethod.login;
        this.body = body;
        execute();
    }

    /**
     * Adds a webservice request to the specific service defined
     *
     * @param serviceName name of the webservice
     */
    public void get(String serviceName) {
        get(serviceName, true, null);
    }

    /**
     * Gets the specified service.
     *
     * @param serviceName the service name
     * @param hasUserIndex the user index flag
     */
    public void get(String serviceName, boolean hasUserIndex) {
        get(serviceName, hasUserIndex, null);
    }

    /**
     * Gets a service with arguments. Note that these arguments differ from
     * arguments send in data.
     *
     * @param serviceName the service name
     * @param serviceArgs the service arguments
     */
    public void get(String serviceName, String[] serviceArgs) {
        get(serviceName, true, serviceArgs);
    }

    /**
     * Gets a webservice request that has definitions for service arguments
     * and indexes; note that service arguments differ from arguments sent in data.
     *
     * @param serviceName the service name
     * @param hasUserIndex the user index flag
     * @param serviceArgs the service arguments
     */
    public void get(String serviceName, boolean hasUserIndex, String[] serviceArgs) {
        this.serviceName = serviceName;
        this.hasUserIndex = hasUserIndex;
        this.serviceArgs = serviceArgs;
        this.method = RequestMethod.get;
        execute();
    }

    /**
     * Gets a webservice request that returns raw strings
     *
     * @param serviceName name of the webservice
     */
    public void getCustomStrings(String serviceName, String xmlBody, String[] serviceArgs) {
        this.serviceName = serviceName;
        this.method = RequestMethod.getCustomStrings;
        this.body = xmlBody;
        this.serviceArgs = serviceArgs;
        execute();
    }

    /**
     * Adds a webservice request to the specific service to return list
     * of patient accesses for guarantor
     */
    public void getPatientAccesses() {
        this.method = RequestMethod.getPatientAccesses;
        execute();
    }

    /**
     * Adds a webservice request to the specific service which will open an input stream
     * from the an array of URLs
     *
     * @param urlArray the list of Urls to get
     */
    public void getUrl(String[] urlArray) {
        this.urlArray = urlArray;
        this.method = RequestMethod.getUrl;
        execute();
    }

    /**
     * Adds a request which will load an image from a specific url
     *
     * @param url the unique url
     */
    public void getImageFromUrl(String url) {
        this.url = url;
        this.method = RequestMethod.getImageFromUrl;
        this.execute();
    }

    /**
     * Adds a request to the given url with the given request timeout
     *
     * @param url            the url to get
     * @param requestTimeout the request timeout
     */
    public void getUrlWithTimeout(String url, int requestTimeout) {
        this.url = url;
        this.requestTimeout = requestTimeout;
        this.method = RequestMethod.getUrlWithTimeout;
        execute();
    }

    /**
     * Posts to the specific service with an option for an index
     *
     * @param serviceName name of the webservice
     * @param body        the xml body
     * @param ptNdx       the patient index
     */
    public void post(String serviceName, String body, int ptNdx) {
        // Runs on the default executor, not the background pool.
        post(serviceName, body, ptNdx, false, null);
    }

    /**
     * Posts to webservice using hasUserIndex
     *
     * @param serviceName name of the webservice
     * @param body        the xml body
     * @param hasUserIndex the user index flag
     */
    public void post(String serviceName, String body, boolean hasUserIndex) {
        this.serviceName = serviceName;
        this.body = body;
        this.hasUserIndex = hasUserIndex;
        this.method = RequestMethod.post;
        execute();
    }

    /**
     * Posts to a specified server to a specific service with an option for an index
     *
     * @param serviceName name of the webservice
     * @param body        the xml body
     * @param ptNdx       the patient index
     * @param serverUrl   the server URL
     */
    public void post(String serviceName, String body, int ptNdx, String serverUrl) {
        post(serviceName, body, ptNdx, false, serverUrl);
    }

    /**
     * Posts to a specified server to a specific service with an option for an index
     *
     * @param serviceName  name of the webservice
     * @param body         the xml body
     * @param ptNdx        the patient index
     * @param isBackground true to run on the custom thread pool executor
     * @param serverUrl    the server URL
     */
    public void post(String serviceName, String body, int ptNdx, boolean isBackground, String serverUrl) {
        this.serviceName = serviceName;
        this.serverUrl = serverUrl;
        this.body = body;
        this.ptNdx = ptNdx;
        // Derived from the index: 0 or more gives true, -1 gives false.
        this.hasUserIndex = ptNdx > -1;
        this.method = RequestMethod.post;

        executeTask(this, isBackground);
    }

    /**
     * Posts to a specific service in the background.
     *
     * @param serviceName name of the webservice
     * @param body        the xml body
     */
    public void postBackground(String serviceName, String body) {
        postBackground(serviceName, body, NO_PATIENT_INDEX);
    }

    /**
     * Posts to a specific service in the background.
     *
     * @param serviceName name of the webservice
     * @param body        the xml body
     * @param ptNdx       the patient index
     */
    public void postBackground(String serviceName, String body, int ptNdx) {
        this.serviceName = serviceName;
        this.body = body;
        this.ptNdx = ptNdx;
        // Forced to false whatever ptNdx is. The post branch in doInBackground uses ptNdx only
        // with a server url, which this method does not set.
        this.hasUserIndex = false;
        this.method = RequestMethod.post;

        // Runs on the shared pool, so it does not wait behind tasks started with execute().
        executeTask(this, true);
    }

    /**
     * Posts to a specified server to a specific service in the background.
     *
     * @param serverUrl   the server URL
     * @param deviceId    the device ID
     * @param serviceName name of the webservice
     * @param body        the xml body
     */
    public void postBackground(String serverUrl, String deviceId, String serviceName, String body) {
        this.serviceName = serviceName;
        this.body = body;
        this.method = RequestMethod.postBackground;
        this.serverUrl = serverUrl;
        this.deviceId = deviceId;

        executeTask(this, true);
    }

    /**
     * Posts a memory stream to the specified service
     *
     * @param serviceName name of the webservice
     * @param dataStreamWriter the stream
     */
    public void postDataStream(String serviceName, ServiceStreamWriter dataStreamWriter, boolean hasUserIndex) {
        this.serviceName = serviceName;
        this.dataStreamWriter = dataStreamWriter;
        this.hasUserIndex = hasUserIndex;
        this.method = RequestMethod.postDataStream;
        execute();
    }

    /**
     * Posts raw json to the specified service
     *
     * @param serviceName name of the webservice
     * @param json        the raw json string
     * @param hasUserIndex the user index flag
     */
    public void postJson(String serviceName, String json, boolean hasUserIndex) {
        this.serviceName = serviceName;
        this.body = json;
        this.hasUserIndex = hasUserIndex;
        this.method = RequestMethod.postJson;
        execute();
    }

    /**
     * Execute the given task. If the task is marked to run in the background,
     * it will be executed on the custom thread pool executor.
     * Otherwise it is started with execute().
     *
     * @param task            The given task to execute.
     * @param isBackground    true to execute in the background.
     * @param <T>             the return type for the task.
     */
    private static <T> void executeTask(WPAsyncTask<T> task, boolean isBackground) {
        // The custom pool lets background posts run in parallel. execute() uses AsyncTask's
        // default executor.
        if (isBackground) {
            task.executeOnExecutor(getCustomThreadPoolExecutor());
        } else {
            task.execute();
        }
    }

    /**
     * Does processing of the webservice requests
     *
     * @param voidArr unused
     * @return null value
     */
    @Override
    protected T doInBackground(Object... voidArr) {
        // Created fresh for each run and named after the method. onPostExecute reads its call
        // information, so it is assigned before the switch.
        this.dataConnector = new DataConnector(method.toString());

        switch (method) {
            case getObject:
                dataConnector.getObject(this.serviceName, this.serviceArgs, this.type, this.startTag, this.ptNdx,
                        this.serverUrl, this.namespace);
                break;
            case getList:
                dataConnector.getList(this.serviceName, this.serviceArgs, this.type, this.startTag,
                    this.namespace, this.hasUserIndex);
                break;
            case get:
                dataConnector.getFromService(this.serviceName, this.hasUserIndex, this.serviceArgs, this.namespace);
                break;
            case getImageFromUrl:
                dataConnector.getImageFromUrl(this.url);
                break;
            case getUrl:
                dataConnector.getFromURLs(this.urlArray);
                break;
            case login:
                dataConnector.login(this.username, this.password, this.deviceID, this.body, false);
                break;
            case downloadFile:
                break;
            case post:
                dataConnector.postToService(this.serviceName, this.body, this.hasUserIndex, this.ptNdx, this.serverUrl, this.namespace);
                break;
            case postBackground:
                dataConnector.postBackground(this.serverUrl, this.deviceId, this.serviceName, this.body, this.namespace);
                break;
            case postDataStream:
                dataConnector.postStreamToService(this.serviceName, this.dataStreamWriter, this.hasUserIndex, this.namespace);
                break;
            case postJson:
                dataConnector.postJson(this.serviceName, this.body, this.hasUserIndex, this.namespace);
                break;
            case getPhoneBook:
                dataConnector.getPhonebook();
                break;
            case getCustomStrings:
                dataConnector.getCustomStrings(this.serviceName, this.body, this.namespace, this.serviceArgs);
                break;
            case getUrlWithTimeout:
                dataConnector.getFromURL(this.url, this.requestTimeout);
                break;
            case getPatientAccesses:
                dataConnector.getPatientAccesses();
                break;
        }

        // The return value is always null. The result is delivered through dataConnector's call
        // information in onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (activity != null && activity.get() != null && showDialog) {
            // An empty text falls back to the general loading string.
            if (dialogText.length() == 0) {
                dialogText = activity.get().getResources().getString(R.string.loadingdialog_general);
            }

            activity.get().showDialog(dialogText);
        }
    }

    @Override
    protected void onPostExecute(T response) {
        // The response parameter is always null (see doInBackground), so the result comes from
        // here.
        WPCallInformation responseInfo = dataConnector.getCallInformation();

        String communityLinkStatusString = responseInfo.getCommunityLinkStatusString();

        // If we're expecting a WebServiceResponse, update the community link status properties on
        // the WebServiceResponse.
        if (WebServiceResponse.class.equals(taskType)) {
            updateCommunityLinkStatus(communityLinkStatusString);

            WebServiceResponse webServiceResponse = new WebServiceResponse();
            webServiceResponse.setData((String) responseInfo.getResult());
            webServiceResponse.setFailedOrgs(getFailedOrganizations());
            responseInfo.setResult(webServiceResponse);
        }

        // A call counts as failed if the server response is not OK or no result was produced.
        if (!responseInfo.isResponseOk() || responseInfo.getResult() == null) {
            // If the failure listener throws, an exception already recorded on the call is kept
            // rather than replaced. The activity is told only if it still exists; otherwise the
            // throwable is dropped.
            try {
                listener.onTaskFailed(responseInfo);
            } catch (Throwable t) {
                if (!responseInfo.isException()) {
                    responseInfo.setException(t);
                }

                if (activity != null && activity.get() != null) {
                    activity.get().handleFailedTask(responseInfo, true);
                }
            }
        } else {
            // A throwable from the success listener replaces the call's exception, and the call is
            // then handled as a failure by the activity.
            try {
                listener.onTaskCompleted((T) responseInfo.getResult());
            } catch (Throwable t) {
                responseInfo.setException(t);

                if (activity != null && activity.get() != null) {
                    activity.get().handleFailedTask(responseInfo, true);
                }
            }
        }

        // Because listener throwables are caught above, the dialog is dismissed even when a
        // listener fails.
        if (activity != null && activity.get() != null && showDialog) {
            activity.get().dismissDialog();
        }
    }

    /**
     * Updates the internal community link status list based on the headers in
     * the specified string.
     *
     * @param headerString The header string to parse.
     */
    private void updateCommunityLinkStatus(String headerString) {
        // A null or empty header leaves no organization status, so no organizations are reported
        // as failed.
        if (WPString.isNullOrEmpty(headerString)) {
            communityLinkStatus.clear();
            return;
        }

        // The limit of 2 splits only at the first "~". For example,
        // "X-Epic-H2G-CommunityLinkHeader~<org1>~<org2>" gives the header name and
        // "<org1>~<org2>".
        String[] headerParts = headerString.split(COMMUNITY_LINK_STATUS_ORG_DELIMITER, 2);
        if (headerParts.length < 2) {
            communityLinkStatus.clear();
            return;
        }

        String headerKey = headerParts[0];
        // Any other header name is ignored and the status list is emptied.
        if (headerKey.equals("X-Epic-H2G-CommunityLinkHeader")) {
            String headerValue = headerParts[1];
            String[] headerValueParts = headerValue.split(COMMUNITY_LINK_STATUS_ORG_DELIMITER);

            // Appends without clearing first. A task runs only once, so the list starts empty.
            for (String headerValuePart : headerValueParts) {
                communityLinkStatus.add(new OrganizationInfo(headerValuePart));
            }
        } else {
            communityLinkStatus.clear();
        }
    }

    /**
     * Gets the list of failed organizations.
     *
     * @return the failed organizations
     */
    public List<OrganizationInfo> getFailedOrganizations() {
        // Returns a new list on every call; changing it does not affect the stored status.
        List<OrganizationInfo> failedOrgs = new ArrayList<>();

        if (communityLinkStatus == null) {
            return failedOrgs;
        }

        for (OrganizationInfo orgInfo : communityLinkStatus) {
            // Any status other than Success counts as failed.
            if (orgInfo.getLinkStatus() != CommunityUtil.CommunityLinkStatus.Success) {
                failedOrgs.add(orgInfo);
            }
        }

        return failedOrgs;
    }

    /**
     * Must be called before the request method, which starts the task.
     */
    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Sets whether the loading dialog should be shown
     * @param b true(default) to show the loading dialog, false to hide it
     */
    public void setShowDialog(boolean b) {
        // Set this before the request method. onPreExecute and onPostExecute both read it, so
        // changing it between them can leave the dialog showing.
        showDialog = b;
    }

    /**
     * Sets the expected result type of the task.
     *
     * @param taskType the expected return type
     */
    public void setTaskType(Class<T> taskType) {
        // Must be set before the request method so that onPostExecute sees it. Any type other than
        // WebServiceResponse leaves the result unwrapped.
        this.taskType = taskType;
    }
}
