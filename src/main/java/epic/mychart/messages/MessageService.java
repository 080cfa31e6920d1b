package epic.mychart.messages;

import android.text.TextUtils;
import android.view.View;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.WebServiceResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.utilities.OrionEpicObjectMappingUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftData;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftDetails;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftNewDraftId;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftsList;

/**
 * Static entry points for message lists, details, attachments, deletion, reply checks and drafts.
 * Results are delivered only through the listener passed in, and every listener may be null, in
 * which case the result is dropped.
 */
public final class MessageService {
    /**
     * Key under which the load-more flag is placed in the WPList extra elements by loadMessages.
     */
    static final String KEY_LOAD_MORE_FOR_ALL_ORGS = ".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS";
    static final String KEY_MESSAGE_FOLDER = ".messages.MessageService#KEY_MESSAGE_FOLDER";
    static final String KEY_LOAD_MORE = "LoadMore";
    static final String KEY_POSITION_INFO = "PositionInfo";
    /**
     * Sentinel next-message ID meaning "load from the first message". Both loadMessages variants
     * substitute it for a null or empty ID on their legacy path.
     */
    public static final String INIT_NEXT_MESSAGE = "-1";

    // Private no-argument constructor to ensure that this class cannot be instantiated.
    private MessageService() {
    }

    /*CLASS METHODS*/

    /**
     * Gets a regular expression pattern for matching MyChart message links.
     * @return A regular expression pattern to use with a regex class
     */
    private static Pattern getLinkMatchPattern() {
        // Matches <a href> elements as well as "epichttp" links; for the latter, any bracketed text
        // contained within the link is added to a capture group.
        return Pattern.compile(
                "(?:<a[^>]+href=(?:'|\")([\\Q$-_.+!*'()&,/:;=?@%[]{}|\\E\\w]+)(?:'|\").*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))",
                Pattern.CASE_INSENSITIVE
        );
    }

    /**
     * Searches the specified message body's HTML and returns true if there are any links in it.
     * @param messageBody A string containing the message
     * @return True if the message contains any hyperlinks, otherwise false
     */
    static boolean messageHasLinks(String messageBody) {
        // messageBody must not be null, since Pattern.matcher rejects a null input. find stops at
        // the first link, and the pattern is compiled again on each call.
        return getLinkMatchPattern().matcher(messageBody).find();
    }

    /**
     * Retrieves a list of messages and passes it to the specified callback.
     *
     * @param nextMessageId The ID of the next message to retrieve; if null or empty, "-1" is used
     *                      to indicate that the first messages should be loaded.
     * @param nextMessages The incremental loading trackers of the organizations to load messages for
     * @param msgFolder The folder whose messages to load
     * @param callback The method to call when the messages are ready to be displayed
     */
    static void loadMessages(String nextMessageId, List<IncrementalLoadingTracker> nextMessages, MessageFolder msgFolder, final OnMessagesLoadListener callback) {
        // If we are retrieving drafts, we do things a little differently.
        if(msgFolder == MessageFolder.DRAFTS) {
            // Let's grab all the user's draft messages and create a list
            // with the latest Orion JSON response. Then we'll parse them
            // to create our return list of "Message" object class.
            OrionApi.getAllMessageDrafts(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {

                    // A null connection error is the only success signal here. The response body
                    // is parsed into a drafts list only in that case.
                    if(result.getConnectionError() == null) {
                        WPList<Message> list = new WPList<>();
                        OrionMessageDraftsList orList = result.getResponseObject().getResponse(new OrionMessageDraftsList());
                        // A null or empty drafts array is still a success. The caller gets
                        // onMessagesLoaded with a WPList whose object list was never set, rather
                        // than onMessagesNotLoaded.
                        if (orList.getMessageDraftsList() != null && orList.getMessageDraftsList().length > 0) {
                            OrionMessageDraftDetails[] details = orList.getMessageDraftsList();
                            ArrayList<Message> messages = new ArrayList<>();

                            // Parse the Orion models into our own.
                            for (OrionMessageDraftDetails d : details)
                                messages.add(OrionEpicObjectMappingUtil.getEpicMessageFromOrionDraftData(d));

                            list.setObjectList(messages);
                        }

                        // Notify our list listeners that we have it!
                        if(callback != null)
                            callback.onMessagesLoaded(list, null, null);
                    }
                    else {
                        // Report the connection error to the listener.
                        if (callback != null) {
                            WPCallInformation wpci = new WPCallInformation();
                            // Only the error code from the connection error is carried into the
                            // WPCallInformation handed to the listener.
                            wpci.setResult(result.getConnectionError().getErrorCode());
                            callback.onMessagesNotLoaded(wpci);
                        }
                    }
                }
            });
        }
        else {
            // First, determine if the H2G 2017 feature is available. If it is then use the
            // new H2Go web service calls.
            boolean isH2GEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
            // On this path nextMessageId is ignored. Paging comes only from the per-organization
            // trackers in nextMessages, which are serialized into the request body.
            if(isH2GEnabled) {
                WPAsyncListener<WebServiceResponse> asyncListener = new WPAsyncListener<WebServiceResponse>() {
                    @Override
                    public void onTaskCompleted(WebServiceResponse result) {
                        // The response is parsed before the callback check, so the parse runs even
                        // when there is no listener.
                        GetMessageListResponse messageListResponse =
                                WPXML.parseObject(result.getData(), "GetMessageListResponse", GetMessageListResponse.class);

                        if(callback != null) {
                            WPList<Message> messageList = new WPList<>();
                            HashMap<String, String> resultHash = new HashMap<>();
                            // The load-more flag is stored in string form under
                            // KEY_LOAD_MORE_FOR_ALL_ORGS in the list's extra elements. Readers
                            // must look it up with the same key and parse it back.
                            resultHash.put(KEY_LOAD_MORE_FOR_ALL_ORGS, messageListResponse.getLoadMoreForAllOrgs().toString());
                            messageList.setExtraElements(resultHash);
                            // The cast requires getMessages to return an ArrayList. Any other List
                            // implementation would throw ClassCastException here, inside the
                            // completion callback.
                            messageList.setObjectList((ArrayList<Message>)messageListResponse.getMessages());
                            // Trackers for the next page and any organizations that failed are
                            // passed through from the response. A caller can show a partial list
                            // while still reporting which organizations did not load.
                            callback.onMessagesLoaded(messageList, messageListResponse.getNextMessagesFromCommunity(), result.getFailedOrgs());
                        }
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation callInformation) {
                        if(callback != null) {
                            callback.onMessagesNotLoaded(callInformation);
                        }
                    }
                };

                // Retrieve the message list for each of the organizations.
                WPAsyncTask<WebServiceResponse> getInboxListTask =
                        new WPAsyncTask<>(asyncListener);
                // The task namespace must match the namespace of the serializer that builds the
                // payload, here the 2017 service.
                getInboxListTask.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);

                try {
                    // showExternal is always true on this path, so the request asks for messages
                    // from external organizations as well.
                    String payload = xmlForGetInboxMessageList(nextMessages, true, msgFolder);
                    getInboxListTask.setTaskType(WebServiceResponse.class);
                    getInboxListTask.post("messages/getInboxMessageList",
                            payload, Session.getPatientIndex());
                } catch (IOException ioEx) {
                    if (callback != null) {
                        callback.onMessagesNotLoaded(new WPCallInformation(ioEx));
                    }
                }
            } else {
                // Ensure that the initial message is set to '-1' if there is no next message Id.
                if (WPString.isNullOrEmpty(nextMessageId)) {
                    // "-1" asks the service for the first page of messages.
                    nextMessageId = INIT_NEXT_MESSAGE;
                }

                WPAsyncTask<WPList<Message>> wfTask = new WPAsyncTask<>(new WPAsyncListener<WPList<Message>>() {
                    @Override
                    public void onTaskCompleted(WPList<Message> list) {
                        // No incremental loading here, so the trackers and failed orgs are null.
                        if (callback != null) {
                            callback.onMessagesLoaded(list, null, null);
                        }
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation callInformation) {
                        if (callback != null) {
                            callback.onMessagesNotLoaded(callInformation);
                        }
                    }
                });

                // The legacy call takes a single positional argument, the next message ID, and
                // parses each Message element of the response.
                wfTask.getList("inboxList", new String[]{nextMessageId}, Message.class,
                    "Message");
            }
        }
    }

    /**
     * Retrieve a message's details and pass the message object to the specified callback.
     *
     * @param currentMessageId The ID of the message whose details to load
     * @param orgId The ID of the organization the message belongs to
     * @param isExternalOrg Whether the organization is external
     * @param isMessageIdEncrypted Whether the message ID is encrypted
     * @param msgFolder The folder containing the message
     * @param callback The method to call when the message details are ready to be displayed
     */
    static void loadMessageDetail(String currentMessageId, String orgId, boolean isExternalOrg, boolean isMessageIdEncrypted, MessageFolder msgFolder, final OnMessageDetailLoadListener callback) {
        Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);

        WPAsyncListener<WebServiceResponse> asyncListener = new WPAsyncListener<WebServiceResponse>() {
            @Override
            public void onTaskCompleted(WebServiceResponse result) {
                Message message =
                        WPXML.parseObject(result.getData(), "MessageDetail", Message.class);
                if (callback != null) {
                    callback.onMessageDetailLoaded(message);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onMessageDetailNotLoaded(callInformation);
                }
            }
        };

        // Retrieve the message detail.
        WPAsyncTask<WebServiceResponse> getMessageDetailTask =
                new WPAsyncTask<WebServiceResponse>(asyncListener);

        try {
            getMessageDetailTask.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
            getMessageDetailTask.setTaskType(WebServiceResponse.class);
            // The namespace and task type are set before posting. If building the XML throws, the
            // post never happens and the listener gets the IOException wrapped in
            // WPCallInformation.
            getMessageDetailTask.post("messages/messageDetail",
                    xmlForMessageDetails(currentMessageId, orgId, isExternalOrg, isMessageIdEncrypted, msgFolder), Session.getPatientIndex());
        } catch (IOException ioEx) {
            if (callback != null) {
                callback.onMessageDetailNotLoaded(new WPCallInformation(ioEx));
            }
        }
    }

    /**
     * Retrieves a list of messages and passes it to the specified callback.
     *
     * @param nextMessageId The ID of the next message to retrieve; if null or empty, "-1" is used
     *                      to indicate that the first messages should be loaded.
     * @param callback The method to call when the messages are ready to be displayed
     */
    public static void loadMessages(String nextMessageId, final OnMessagesLoadListener callback) {
        // Ensure that the initial message is set to '-1' if there is no next message Id.
        if (WPString.isNullOrEmpty(nextMessageId)) {
            // "-1" asks the service for the first page of messages.
            nextMessageId = INIT_NEXT_MESSAGE;
        }

        WPAsyncTask<WPList<Message>> wfTask = new WPAsyncTask<>(new WPAsyncListener<WPList<Message>>() {
            @Override
            public void onTaskCompleted(WPList<Message> list) {
                // No incremental loading here, so the trackers and failed orgs are null.
                if (callback != null) {
                    callback.onMessagesLoaded(list, null, null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onMessagesNotLoaded(callInformation);
                }
            }
        });

        wfTask.getList("inboxList", new String[]{nextMessageId}, Message.class,
            "Message");
    }

    /**
     * Retrieve a message's details and pass the message object to the specified callback.
     *
     * @param currentMessageId The ID of the message whose details to load
     * @param callback The method to call when the message details are ready to be displayed
     */
    public static void loadMessageDetail(String currentMessageId, final OnMessageDetailLoadListener callback) {
        // Retrieve message detail.
        WPAsyncTask<Message> wfTask = new WPAsyncTask<>(new WPAsyncListener<Message>() {
            @Override
            public void onTaskCompleted(Message message) {
                if (callback != null) {
                    callback.onMessageDetailLoaded(message);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onMessageDetailNotLoaded(callInformation);
                }
            }
        });
        // The single argument is the message ID, and the response is parsed from its MessageDetail
        // element.
        wfTask.getObject("messageDetail", new String[]{currentMessageId}, Message.class,
                "MessageDetail");
    }

    static void loadMessageAttachments(String msgId, String orgId, boolean isExternalOrg, final OnMessageAttachmentLoadListener callback) {
        // Retrieve message attachments.
        WPAsyncTask<String> wfTask = new WPAsyncTask<>(new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String attachmentsXml) {
                if (callback != null) {
                    // Parsing happens only when a callback is present. An empty attachment list is
                    // reported through onMessageAttachmentNotLoaded with a default
                    // WPCallInformation, not as a successful load of zero items.
                    WPList<Attachment> attachments = WPXML.parseList(attachmentsXml, "Attachment", Attachment.class);
                    List<Attachment> attachmentList = attachments.getObjectList();
                    if (attachmentList.size() > 0) {
                        callback.onMessageAttachmentLoaded(attachmentList);
                    } else {
                        callback.onMessageAttachmentNotLoaded(new WPCallInformation());
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onMessageAttachmentNotLoaded(callInformation);
                }
            }
        });
        try {
            // Unlike the list and detail calls, no task type is set. The listener receives the raw
            // response string and parses the Attachment elements itself.
            wfTask.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
            wfTask.post("messages/getMessageAttachments", xmlForMessageAttachmentsRequest(msgId, orgId, isExternalOrg), Session.getPatientIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onMessageAttachmentNotLoaded(new WPCallInformation(e));
            }
        }
    }

    /**
     * Deletes the specified message and notifies the specified callback.
     *
     * @param message The message to delete
     * @param activity The activity in which the task is being started
     * @param progressMessage The message to display in the progress dialog
     * @param callback An object containing methods to run once the task has completed
     */
    public static void deleteMessage(Message message, MyChartActivity activity, String progressMessage, final OnMessageDeleteListener callback) {
        WPAsyncTask<String> wfTask = new WPAsyncTask<>(activity, progressMessage, new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (callback != null) {
                    callback.onMessageDeleted(result);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onMessageNotDeleted(callInformation);
                }
            }
        });

        // A progress dialog is shown only when there is an activity to host it and a non-empty
        // message to display. The overload that passes nulls therefore never shows one.
        wfTask.setShowDialog(activity != null && !WPString.isNullOrEmpty(progressMessage));

        try {
            wfTask.post("deleteMessages", xmlForDeleteMessage(message), true);
        } catch (IOException e) {
            callback.onMessageNotDeleted(new WPCallInformation(e));
        }
    }

    /**
     * Deletes the specified message and notifies the specified callback.
     *
     * @param message The message to delete
     * @param callback An object containing methods to run once the task has completed
     */
    public static void deleteMessage(Message message, MessageFolder msgFolder, final OnMessageDeleteListener callback) {
        // Delegates with no activity and no progress message, so this call runs without a progress
        // dialog.
        deleteMessage(message, null, null, callback);
    }

    /**
     * Deletes the specified draft from the user's draft message folder.
     *
     * @param callback : Success or failure.
     */
    public static void deleteDraftMessage(String draftId, final OnDraftDeletedListener callback) {
        deleteDraft(draftId, callback);
    }

    // Orion Draft Message Methods.

    /**
     * Delete a message draft with the draft Public ID (Orion). The callback listener will
     * return a success or failure result.
     */
    private static void deleteDraft(String draftId, final OnDraftDeletedListener callback) {
        // Every draft call except deleteDraftMessageAttachment is scoped to the current user's
        // relationship ID.
        OrionApi.deleteMessageDraft(SHCMiscUtilities.getCurrentUserRelationshipId(), draftId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    if(callback != null)
                        callback.onDraftDeleted();
                }
                else {
                    if(callback != null)
                        callback.onDraftNotDeleted();
                }
            }
        });
    }

    /**
     * Fetches a draft message based on the draft ID that was passed.
     *
     * @param draftId : The Orion message draft ID (publicID).
     * @param callback : The listener to supply the information.
     */
    public static void fetchMessageDraftById(String draftId, final OnFetchDraftListener callback) {
        OrionApi.getMessageDraft(SHCMiscUtilities.getCurrentUserRelationshipId(), draftId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {

                if (result.getConnectionError() == null) {
                    // The draft is parsed only on success. On failure the listener gets no data
                    // and no error detail.
                    OrionMessageDraftData data = result.getResponseObject().getResponse(new OrionMessageDraftData());

                    if (callback != null)
                        callback.onFetchDraftSuccess(data);
                }
                else if (callback != null)
                    callback.onFetchDraftFailed();
            }
        });

    }

    /**
     * Save a message draft on Orion and either generate a new draft or update a previous one.
     * The callback will return a draft message public ID.
     *
     * @param draftDetails : The Orion draft message details, must be attached by the calling method.
     * @param callback : Success with a draft message public ID or Failure.
     */
    public static void saveDraftMessage(OrionMessageDraftDetails draftDetails, final OnDraftSavedListener callback) {
        OrionApi.saveMessageDraft(SHCMiscUtilities.getCurrentUserRelationshipId(), draftDetails, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    try {
                        // We should have a new draft ID in here.
                        JSONObject jo = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                        OrionMessageDraftNewDraftId newId = new OrionMessageDraftNewDraftId();
                        newId.setJSONObject(jo);
                        if (callback != null && !TextUtils.isEmpty(newId.getNewDraftPublicId())) {
                            callback.onDraftSavedSuccess(newId.getNewDraftPublicId());
                        } else if (callback != null) {
                            callback.onDraftSavedFailed();
                        }
                    } catch (JSONException e) {
                        if (callback != null)
                            callback.onDraftSavedFailed();
                    }
                } else {
                    if (callback != null)
                        callback.onDraftSavedFailed();
                }
            }
        });
    }

    /**
     * Sends a draft message to its recipients. The draft details object passed in is sent
     * to Orion as is.
     *
     * @param details : The parsed draft details object.
     * @param callback : Success or failure.
     */
    public static void sendDraftMessage(OrionMessageDraftDetails details, final OnDraftSendListener callback) {
        OrionApi.sendMessageDraft(SHCMiscUtilities.getCurrentUserRelationshipId(), details, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    if(callback != null)
                        callback.onDraftSendSuccess();
                }
                else {
                    if(callback != null)
                        callback.onDraftSendFailed();
                }
            }
        });
    }

    /**
     * Use this method to plug an attachment to a specific draft message.
     *
     * @param filename : The name of the file.
     * @param fileBytes : The file's contents.
     * @param draftPublicId : The draft's public ID.
     * @param callback : What to do after file storage.
     */
    public static void saveDraftMessageAttachment(String filename, String fileBytes, String draftPublicId, final OnDraftAttachmentSavedListener callback) {
        OrionApi.saveMessageDraftAttachment(SHCMiscUtilities.getCurrentUserRelationshipId(), draftPublicId, filename, fileBytes, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    try {
                        // The attachment's public ID is read from the top level of the response.
                        // This differs from saveDraftMessage, which reads its ID from under
                        // "response".
                        JSONObject jo = result.getResponseObject().getOrionResponseJSONObject();
                        String publicId = jo.getString("publicId");
                        if(callback != null)
                            callback.onDraftAttachmentSavedSuccess(publicId);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
                else {
                    if(callback != null)
                        callback.onDraftAttachmentSavedFailed();
                }
            }
        });
    }

    /**
     * Use this method to delete a specific message draft attachment based on the ID specified.
     *
     * @param draftPublicId : The draft's public ID.
     * @param attachmentId : The file's ID.
     * @param callback : Success or failure.
     */
    public static void deleteDraftMessageAttachment(String draftPublicId, String attachmentId, final OnDraftAttachmentDeletedListener callback) {
        // This call takes only the draft and attachment IDs. Unlike the other draft calls, no
        // relationship ID is passed.
        OrionApi.deleteMessageDraftAttachment(draftPublicId, attachmentId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    if (callback != null)
                        callback.onDraftAttachmentDeletedSuccess();
                } else {
                    if (callback != null)
                        callback.onDraftAttachmentDeletedFailed();
                }
            }
        });
    }

    /**
     * Calls the checkMessageReply web service method to determine if replies are allowed to the
     * specified message.
     *
     * @param messageId The ID of the message whose reply ability to check
     * @param callback An object whose methods will run depending on if the user can reply to
     *                 the message
     * @throws IOException If there's an error with reading/writing to the web service communicator
     */
    public static void checkMessageReply(final String messageId, final OnCheckMessageReplyListener callback) throws IOException {
        WPAsyncTask<String> checkReplyTask = new WPAsyncTask<>(new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                // The check lowercases the raw response with Locale.US so the match does not
                // depend on the device locale, then looks for a status element whose value is
                // exactly 1. Any other status, or no status element at all, goes to onCannotReply
                // rather than onServerError.
                if (response.toLowerCase(Locale.US).contains(">1</status>")) {
                    if (callback != null) {
                        callback.onCanReply(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onCannotReply(response);
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                if (callback != null) {
                    callback.onServerError(callInformation);
                }
            }
        });

        // The namespace must match the one used by xmlForCheckMessageReply. Unlike the other calls
        // here, an IOException from building or posting the request is not caught; it propagates
        // to the caller, which is why this method declares it.
        checkReplyTask.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
        checkReplyTask.post("message/checkReply", xmlForCheckMessageReply(messageId), true);
    }

    /**
     * Generates the XML needed to call the deleteMessages method.
     *
     * @param msg The message to delete
     * @return A string containing the XML
     * @throws IOException If anything goes wrong with the serializer
     */
    private static String xmlForDeleteMessage(Message msg) throws IOException {
        // The request uses the 2010 namespace and always wraps exactly one MessageToDelete in the
        // Messages element.
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2010_Service);
        serializer.startDocument();
        serializer.startTag("DeleteMessages");
        {
            serializer.startTag("Messages");
            {
                serializer.startTag("MessageToDelete");
                {
                    serializer.writeTag("MessageID", msg.getId());
                }
                serializer.endTag("MessageToDelete");
            }
            serializer.endTag("Messages");
        }
        serializer.endTag("DeleteMessages");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Generates the XML needed to call the checkMessageReply method.
     *
     * @param messageId The ID of the message to check
     * @return A string containing the XML
     * @throws IOException If anything goes wrong with the serializer
     */
    private static String xmlForCheckMessageReply(String messageId) throws IOException {
        // The 2015 namespace here must match the namespace set on the task in checkMessageReply.
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);

        serializer.startDocument();
        serializer.startTag("CheckMessageReplyRequest");
        {
            serializer.writeTag("MessageID", messageId);
        }
        serializer.endTag("CheckMessageReplyRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * A null tracker list is treated as empty, which produces an empty nextMessages element. Each
     * tracker must have a non-null OrganizationInfo, and its isExternal() value must be non-null
     * for toString. msgFolder must also be non-null.
     */
    private static String xmlForGetInboxMessageList(List<IncrementalLoadingTracker> incrementalLoadingTrackers,  boolean showExternal, MessageFolder msgFolder) throws IOException {
        if (incrementalLoadingTrackers == null) {
            incrementalLoadingTrackers = new ArrayList<>();
        }

        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();
        serializer.startTag("GetMessageListRequest");
        {
            serializer.startTag("nextMessages");
            {
                for (IncrementalLoadingTracker tracker : incrementalLoadingTrackers) {
                    serializer.startTag("IncrementalLoadingTracker");
                    {
                        serializer.startTag("Organization");
                        {
                            // Each tracker sends its organization's ID, name and external flag
                            // alongside the ID of the next item to load.
                            serializer.writeTag("OrganizationID", tracker.getOrganizationInfo().getOrganizationID());
                            serializer.writeTag("OrganizationName", tracker.getOrganizationInfo().getOrganizationName());
                            serializer.writeTag("IsExternal", tracker.getOrganizationInfo().isExternal().toString());
                        }
                        serializer.endTag("Organization");
                        serializer.writeTag("NextItemID", tracker.getNextItemID());
                    }
                    serializer.endTag("IncrementalLoadingTracker");
                }
            }
            serializer.endTag("nextMessages");
            // The folder value is written after the trackers, so an empty tracker list still
            // yields a request that names the folder.
            serializer.writeTag("showExternal", Boolean.toString(showExternal));

            // Add the folder.
            serializer.writeTag("MessageFolder", String.valueOf(msgFolder.getValue()));
        }
        serializer.endTag("GetMessageListRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Tags are written in this fixed order inside GetMessageDetailRequest. IsRTFSupported is
     * always sent as true. msgFolder must be non-null because its numeric value is written out.
     */
    private static String xmlForMessageDetails(String currentMessageId, String orgId, boolean isExternalOrg, boolean isMessageIdEncrypted, MessageFolder msgFolder) throws IOException {
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);

        serializer.startDocument();
        serializer.startTag("GetMessageDetailRequest");
        serializer.writeTag("MessageID", currentMessageId);
        serializer.writeTag("OrganizationID", orgId);
        serializer.writeTag("IsExternal", String.valueOf(isExternalOrg));
        serializer.writeTag("MessageFolder", String.valueOf(msgFolder.getValue()));
        serializer.writeTag("IsMessageIDEncrypted", String.valueOf(isMessageIdEncrypted));
        serializer.writeTag("IsRTFSupported", "true");
        serializer.endTag("GetMessageDetailRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * The request identifies the message by ID together with its organization and external flag,
     * matching how the detail request identifies it.
     */
    private static String xmlForMessageAttachmentsRequest(String msgId, String orgId, boolean isExternalOrg) throws IOException {
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);

        serializer.startDocument();
        serializer.startTag("GetMessageAttachmentsRequest");
        serializer.writeTag("MessageID", msgId);
        serializer.writeTag("OrganizationID", orgId);
        serializer.writeTag("IsExternal", String.valueOf(isExternalOrg));
        serializer.endTag("GetMessageAttachmentsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /*NESTED INTERFACES*/

    /**
     * Defines a method, onMessageSelect, that tells an object that the user has selected a message that
     * should be displayed.
     */
    public interface OnMessageSelectListener {
        /**
         * Called when the user presses and briefly holds on a message.
         * @param message The message that was pressed
         * @param holder The list item that was clicked
         */
        void onMessageLongClicked(Message message, MessageViewHolder holder);
        /**
         * Called when the user selects a message.
         *
         * @param message The message that was selected
         * @param fromElement The element from which the message was selected
         */
        void onMessageSelect(Message message, View fromElement);
    }

    /**
     * Defines a method that is called when a list item's delete cell has become visible.
     */
    public interface OnDeleteCellVisibleListener {
        /**
         * Called when a delete cell has become visible to the user.
         *
         * @param message The message in which the delete cell was shown
         * @param holder The view holder that was swiped
         */
        void onDeleteCellVisible(Message message, MessageFolder msgFolder, MessageViewHolder holder);
    }

    /**
     * Defines the methods that are run on the response to a web service request to load messages.
     */
    interface OnMessagesLoadListener {
        /**
         * Called when the list of messages has been retrieved successfully.
         *
         * @param messages The list of messages that was loaded
         *
         */
        void onMessagesLoaded(WPList<Message> messages, List<IncrementalLoadingTracker> nextMessages, List<OrganizationInfo> failedOrgs);
        /**
         * Called when the messages have not been retrieved for some reason.
         *
         * @param callInformation A custom object containing information about the web service call
         */
        void onMessagesNotLoaded(WPCallInformation callInformation);
    }

    /**
     * Defines the method that is run as soon as the details of a message have been loaded.
     */
    interface OnMessageDetailLoadListener {
        /**
         * Called when the message details have been retrieved successfully.
         *
         * @param details The message that was loaded
         */
        void onMessageDetailLoaded(Message details);
        /**
         * Called when the message details have not been retrieved for some reason.
         *
         * @param callInformation A custom object containing information about the web service call
         */
        void onMessageDetailNotLoaded(WPCallInformation callInformation);
    }

    /**
     * Defines the method that is run as soon as message attachments have been loaded.
     */
    public interface OnMessageAttachmentLoadListener {
        /**
         * Called when the message attachments have been retrieved successfully.
         *
         * @param attachments The list of message attachments loaded
         */
        void onMessageAttachmentLoaded(List<Attachment> attachments);
        /**
         * Called when the list of message attachments has not been retrieved for some reason.
         *
         * @param callInformation A custom object containing information about the web service call
         */
        void onMessageAttachmentNotLoaded(WPCallInformation callInformation);
    }

    /**
     * onMessageDeleted receives the raw response string from the deleteMessages call.
     */
    interface OnMessageDeleteListener {
        void onMessageDeleted(String response);
        void onMessageNotDeleted(WPCallInformation callInformation);
    }

    /**
     * The failure method takes no arguments, so the connection error's code is not passed on.
     */
    interface OnDraftDeletedListener {
        void onDraftDeleted();
        void onDraftNotDeleted();
    }

    interface OnFetchDraftListener {
        void onFetchDraftSuccess(OrionMessageDraftData data);
        void onFetchDraftFailed();
    }

    /**
     * onDraftSavedSuccess is called only with a non-empty public ID.
     */
    interface OnDraftSavedListener {
        void onDraftSavedSuccess(String publicId);
        void onDraftSavedFailed();
    }

    interface OnDraftSendListener {
        void onDraftSendSuccess();
        void onDraftSendFailed();
    }

    /**
     * publicId is the value of the response's top-level "publicId" field.
     */
    interface OnDraftAttachmentSavedListener {
        void onDraftAttachmentSavedSuccess(String publicId);
        void onDraftAttachmentSavedFailed();
    }

    interface OnDraftAttachmentDeletedListener {
        void onDraftAttachmentDeletedSuccess();
        void onDraftAttachmentDeletedFailed();
    }

    /**
     * Defines the methods that are run on the server's response to a web service call asking
     * whether the specified message is allowed to be replied to or not.
     */
    interface OnCheckMessageReplyListener {
        /**
         * Called when the server's response indicates success (1).  Indicates that the user has
         * the ability to reply to the specified message.
         *
         * @param response A string containing the server's response
         */
        void onCanReply(String response);
        /**
         * Called when the server's response indicates that the message can't be replied to.
         *
         * @param response A string containing the server's response
         */
        void onCannotReply(String response);
        /**
         * Called when the web service call failed.
         *
         * @param callInformation A custom object containing information about the web service call
         */
        void onServerError(WPCallInformation callInformation);
    }

    /*NESTED CLASSES*/

    public enum MessageFolder {
        /**
         * These numeric values are what gets written into the MessageFolder tag of the list and
         * detail requests.
         */
        UNKNOWN(-1),
        INBOX(1),
        SENT(2),
        DRAFTS(3);

        private int _value;

        MessageFolder(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any integer not matching a defined folder maps to UNKNOWN instead of throwing. For
         * example, getEnum(3) returns DRAFTS and getEnum(7) returns UNKNOWN.
         */
        public static MessageFolder getEnum(int value) {
            for (MessageFolder v : values())
                if(v.getValue() == value)
                    return v;
            return UNKNOWN;
        }
    }
}
