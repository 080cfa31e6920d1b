/*
 * Loads one message's details and attachments for a details screen and publishes each result
 * through LiveData as a pair: the data on success, or error information on failure. Inbox messages
 * load through MessageService, and sent messages load through OrionApi. The sent details fetched
 * there are kept in a field that the sent-attachment load later reads, so details must load before
 * sent attachments. For inbox messages, open scheduling ticket IDs are sent for encryption, and
 * the plain-to-encrypted map is published on a third LiveData. getMessageDetails creates the
 * details and ticket LiveData and starts the load, and getMessageAttachments must run before
 * loadMessageAttachments.
 */
package epic.mychart.messages;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptData;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessage;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageAttachment;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageDetails;

public class MessageDetailsFragmentViewModel extends ViewModel {
    /**
     * Details result: first holds the message on success, second carries the error information on
     * failure.
     */
    private MutableLiveData<Pair<Message,WPCallInformation>> mMessageDetailsLiveData;
    private MutableLiveData<Pair<List<Attachment>, WPCallInformation>> mMessageAttachmentsLiveData;

    /**
     * Maps each plain scheduling ticket ID to its encrypted form. It receives null when there is
     * nothing to encrypt or when the encryption call has a connection error, and only
     * getMessageDetails creates it.
     */
    private MutableLiveData<HashMap<String,String>> mSchedulingTicketIdsLiveData;
    /**
     * Sent details from the last sent load. loadSentMessageAttachments builds attachments from
     * this field, so it stays null until a sent details load has returned details.
     */
    private OrionSentMessageDetails mOrionSentMessageDetails;

    public MessageDetailsFragmentViewModel() {
    }

    /**
     * Only the first call creates the LiveData and starts a load. Later calls return the same
     * object even with a different message ID, org or folder, so one view model serves one
     * message.
     */
    public LiveData<Pair<Message, WPCallInformation>> getMessageDetails(String messageId, String orgId, MessageService.MessageFolder messageFolder) {
        if (mMessageDetailsLiveData == null) {
            mMessageDetailsLiveData = new MutableLiveData<>();
            mSchedulingTicketIdsLiveData = new MutableLiveData<>();
            loadMessageDetails(messageId, orgId , messageFolder);
        }
        return mMessageDetailsLiveData;
    }

    public LiveData<Pair<List<Attachment>, WPCallInformation>> getMessageAttachments() {
        if (mMessageAttachmentsLiveData == null) {
            mMessageAttachmentsLiveData = new MutableLiveData<>();
        }
        return mMessageAttachmentsLiveData;
    }

    /**
     * Folders other than INBOX and SENT start no load and publish nothing.
     */
    public void loadMessageDetails(String messageID, String orgId, MessageService.MessageFolder messageFolder) {
        if(messageFolder == MessageService.MessageFolder.INBOX) {
            loadInboxMessageDetails(messageID, orgId);
        } else if (messageFolder == MessageService.MessageFolder.SENT) {
            loadSentMessageDetails(messageID);
        }
    }

    private void loadInboxMessageDetails(String messageID, String orgId) {
        MessageService.loadMessageDetail(messageID, orgId, false, false, MessageService.MessageFolder.INBOX, new MessageService.OnMessageDetailLoadListener() {
            @Override
            public void onMessageDetailLoaded(Message message) {
                // Details are published before the ticket work, so observers can render the
                // message while the encryption call is still running.
                mMessageDetailsLiveData.setValue(new Pair<>(message, null));
                ArrayList<MessageTask> tasksForEncrypt = new ArrayList<>();
                if (message.getTasks().size() > 0) {
                    if (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable()) {
                        // Only SCHEDULING tasks that have a ticket ID and are not completed are
                        // collected, and only when the mobile optimized feature is available.
                        for (MessageTask task : message.getTasks()) {
                            if (task.getType() == MessageTask.Type.SCHEDULING && !WPString.isNullOrEmpty(task.getTicketId()) && !task.getIsCompleted()) {
                                tasksForEncrypt.add(task);
                            }
                        }
                    }
                }
                // Example: a scheduling task with ticket A, a completed scheduling task with
                // ticket B and a non-scheduling task leave only A in the list, so one ID is sent
                // for encryption.
                if (!tasksForEncrypt.isEmpty()) {
                    List<String> ticketIdArrayList = new ArrayList<>();
                    for (MessageTask task : tasksForEncrypt) {
                        String ticketId = task.getTicketId();
                        Log.d("loadData", "********  ticket ID before encryption: " + ticketId);
                        ticketIdArrayList.add(ticketId);
                    }
                    // encrypt ticket IDs
                    OrionApi.encryptDecryptData(ticketIdArrayList, true, new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult result) {
                            if (result.getConnectionError() == null) {
                                OrionEncryptDecryptDataList list = result.getResponseObject().getResponse(new OrionEncryptDecryptDataList());
                                if (list != null) {
                                    // When the encrypted list is absent or empty, nothing is
                                    // published, so observers of the ticket map get no value in
                                    // that case.
                                    if (list.getEncryptedDataList() != null && list.getEncryptedDataList().length > 0) {
                                        OrionEncryptDecryptData[] encryptedData = list.getEncryptedDataList();
                                        HashMap<String, String> encryptedDataMap = new HashMap<>();

                                        for (OrionEncryptDecryptData dataObject : encryptedData) {
                                            // Keys are the plain values as returned by the
                                            // service, so a repeated ticket ID collapses into one
                                            // entry.
                                            encryptedDataMap.put(dataObject.getDataValue(), dataObject.getResponseValue());
                                            Log.d("MessageDetailsFragment", "******** encryptDecryptData:   Plain ID: " + dataObject.getDataValue() + ", encrypted ID: " + dataObject.getResponseValue());
                                        }
                                        // publish the plain to encrypted ticket ID mapping
                                        Log.d("MessageDetailsFragment", "calling checkTicketsAreActive(), repeateIfNeeded = "+true);
                                        mSchedulingTicketIdsLiveData.setValue(encryptedDataMap);
                                    }
                                }
                            } else {
                                // A connection error publishes null, the same signal used when
                                // there are no tickets.
                                mSchedulingTicketIdsLiveData.setValue(null);
                            }
                        }
                    });
                } else {
                    mSchedulingTicketIdsLiveData.setValue(null);
                }
            }

            @Override
            public void onMessageDetailNotLoaded(WPCallInformation wpCallInformation) {
                // The message side stays null, so observers tell failure from success by which
                // side of the pair is set.
                mMessageDetailsLiveData.setValue(new Pair<>(null, wpCallInformation));
            }
        });
    }

    // Loading details of a sent message through Orion

    private void loadSentMessageDetails(String messageID) {
        // The request is scoped by the current user's relationship ID, and the response object is
        // parsed into an OrionSentMessage.
        OrionApi.getSentMessageDetails(SHCMiscUtilities.getCurrentUserRelationshipId(), messageID, result -> {
            if(result.getConnectionError() == null && result.getResponseObject() != null) {
                OrionSentMessage orionSentMessage = result.getResponseObject().getResponse(new OrionSentMessage());
                // Stored before the null check, so a later attachment load reads the same details
                // the message was built from.
                mOrionSentMessageDetails = orionSentMessage.getDetails();

                if(mOrionSentMessageDetails != null) {
                    Message message = convertToEpicMessage(mOrionSentMessageDetails);
                    mMessageDetailsLiveData.setValue(new Pair<>(message, null));
                } else {
                    // Case when response is successful and message details returned are null
                    mMessageDetailsLiveData.setValue(new Pair<>(null, new WPCallInformation()));
                }
            } else {
                // Case when response is not successful
                mMessageDetailsLiveData.setValue(new Pair<>(null, new WPCallInformation()));
            }
        });

    }

    /**
     * Copies the sent details into a Message for the shared details screen. The recipient is built
     * from the details ID and the recipient name, and replies are turned off for every converted
     * message.
     */
    private Message convertToEpicMessage(OrionSentMessageDetails orionSentMessageDetails) {
        Message message = new Message();
        message.setId(orionSentMessageDetails.getId());
        message.setTo(new MessageRecipient(orionSentMessageDetails.getId(), orionSentMessageDetails.getRecipientName()));
        message.setSubject(orionSentMessageDetails.getTitle());
        message.setBody(orionSentMessageDetails.getBody());
        message.setHasAttachments(orionSentMessageDetails.getHasAttachments());
        message.setRead(orionSentMessageDetails.getRead());
        message.setDate(orionSentMessageDetails.getDateSent());
        message.setCanBeReplied(false);

        return message;
    }


    // Message Attachments

    public void loadMessageAttachments(String messageId, String orgId, boolean isExternalOrg, MessageService.MessageFolder messageFolder) {
        // Same folder split as loadMessageDetails, so other folders publish nothing. The
        // attachment LiveData must already exist through getMessageAttachments, because both
        // branches write to it.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            loadInboxMessageAttachments(messageId, orgId, isExternalOrg);
        } else if (messageFolder == MessageService.MessageFolder.SENT) {
            loadSentMessageAttachments();
        }
    }

    private void loadInboxMessageAttachments(String messageId, String orgId, boolean isExternalOrg) {
        MessageService.loadMessageAttachments(messageId, orgId, isExternalOrg, new MessageService.OnMessageAttachmentLoadListener() {
            @Override
            public void onMessageAttachmentLoaded(List<Attachment> list) {
                // Success fills the first slot and leaves the error slot null.
                mMessageAttachmentsLiveData.setValue(new Pair<>(list, null));
            }

            @Override
            public void onMessageAttachmentNotLoaded(WPCallInformation wpCallInformation) {
                mMessageAttachmentsLiveData.setValue(new Pair<>(null, wpCallInformation));
            }
        });
    }

    private void loadSentMessageAttachments() {
        // Publishes nothing unless sent details are loaded, are flagged as having attachments and
        // carry an attachment array.
        if (mOrionSentMessageDetails != null && mOrionSentMessageDetails.getHasAttachments() && mOrionSentMessageDetails.getAttachments() != null) {
            // Runs on its own thread because it blocks on the latch until every download callback
            // has fired.
            Executors.newSingleThreadExecutor().submit(() -> {
                int attachmentsSize = mOrionSentMessageDetails.getAttachments().length;
                List<Attachment> attachments = new ArrayList<>(attachmentsSize);
                // The latch starts at the attachment count, and each callback counts down once
                // whether it succeeds or fails, so await returns after all responses. Example:
                // three attachments where the second fails post a list of two, in callback order.
                // An empty array posts an empty list at once.
                CountDownLatch countDownLatch = new CountDownLatch(attachmentsSize);

                for (OrionSentMessageAttachment orionSentMessageAttachment : mOrionSentMessageDetails.getAttachments()) {

                    Attachment attachment = new Attachment();
                    attachment.setLabel(orionSentMessageAttachment.getFileName());
                    attachment.setExtension(orionSentMessageAttachment.getExtension());

                    String mimeType = "";

                    // The MIME type comes from attachment.getType(), read after the extension is
                    // set. A mov extension takes the first branch, and any type not matched sends
                    // an empty string.
                    if (attachment.getType() == Attachment.AttachmentType.IMAGE || orionSentMessageAttachment.getExtension().equalsIgnoreCase("mov")) {
                        mimeType = "/image/*";
                    } else if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                        mimeType = "video/quicktime";
                    } else if (attachment.getType() == Attachment.AttachmentType.PDF) {
                        mimeType = "pdf";
                    }

                    OrionApi.getAttachment(SHCMiscUtilities.getCurrentUserRelationshipId(), orionSentMessageAttachment.getUrl(), mimeType, result -> {
                        if (result.getConnectionError() == null) {
                            // A failed download is left out of the list rather than reported.
                            attachment.setData(result.responseObject.orionBinaryData);
                            attachments.add(attachment);
                        }
                        countDownLatch.countDown();
                    });
                }

                try {
                    countDownLatch.await();
                    // postValue is needed because this runs off the main thread, where LiveData
                    // setValue is not allowed.
                    mMessageAttachmentsLiveData.postValue(new Pair<>(attachments, null));
                } catch (InterruptedException e) {
                    // An interrupted wait publishes a new WPCallInformation as the error side.
                    mMessageAttachmentsLiveData.postValue(new Pair<>(null, new WPCallInformation()));
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns null until getMessageDetails has run once, since only that method creates this
     * LiveData.
     */
    public LiveData<HashMap<String,String>> getSchedulingTicketIds() {
        return mSchedulingTicketIdsLiveData;
    }


}
