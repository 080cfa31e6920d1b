/*
 * Shows one message at a time from a list passed in by the caller, with previous and next
 * navigation, reply, delete, message tasks and, when forSentMessage is set, sent-message
 * attachments. doLoad reads the list and position from the launch intent. loadData then fetches
 * details when needed, through MessageService or, in sent mode, OrionApi. setMessage merges those
 * details into the list entry, and displayMessage renders the entry. Body text passes through
 * replaceLinks and processEpicLink, which turn HTML anchors and epichttp links into clickable
 * spans. At the end of the list, loadMore appends the next page, and the list, position, paging
 * token and changeAlerts flag go back to the caller through makeResultIntent, which OutputObject
 * reads.
 */
package epic.mychart.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.appointments.AppointmentsActivity;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.LockingClickListener;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.testresults.TestResultsActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.model.OrionAttachmentContainer;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessage;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageAttachment;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagePage;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagePageItem;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagesPageWrapper;

public class MessageBodyActivity extends TitledMyChartActivity {

    //region Variables

    // Extras used by this Activity.
    private static final String EXTRA_MESSAGES = "messages";
    /**
     * Extra keys are shared by the launch intent, which doLoad reads, and the result intent, which
     * OutputObject reads; messages and position use the same key in both directions.
     */
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_NEXT_MESSAGE = "next_message";
    private static final String EXTRA_DO_LOAD_MORE = "do_load_more";
    private static final String EXTRA_CHANGE_ALERTS = "change_alerts";
    private static final String EXTRA_FOR_SENT_MESSAGES = "for_sent_messages";

    /**
     * Use this Extra to indicate whether or not a message should have replies disabled. If omitted,
     * the default is false.
     */
    public static final String EXTRA_SHOULD_DISABLE_REPLY = "epic.mychart.messages.MessageBodyActivity#ExtraShouldDisableReply";
    /**
     * Keys for the saved instance state, built from the extra keys with a prefix; only
     * packInstanceState and unpackInstanceState use them.
     */
    private static final String PARCEL_MESSAGES = "Parcel "+ EXTRA_MESSAGES;
    private static final String PARCEL_POSITION = "Parcel "+ EXTRA_POSITION;

    /**
     * Selects which span processEpicLink attaches; None falls to the default branch there, which
     * skips the span entirely.
     */
    private enum LinkType { Lab, NotSupported, HTML, None } // Types of links user can click on.

    /**
     * One link found by replaceLinks. start and end are offsets into the rewritten string and
     * cover only the displayed text. url is set only for HTML links.
     */
    private class Replacement {
        private final int start;
        private final int end;
        private final LinkType type;
        private String url;
        public Replacement(int s, int e, LinkType t) {
            this.start = s;
            this.end = e;
            this.type = t;
        }
        public Replacement(int s, int e, LinkType t, String url) {
            this(s, e, t);
            this.url = url;
        }
    }

    /**
     * Bound in setupViews; the load and display methods use these without null checks, so
     * setupViews must run before any of them.
     */
    private View loader;
    private View parent;
    private ScrollView messagebodyScrollView;
    private View nextButton;
    private View previousButton;
    private View composeButton;
    private TextView sender;
    private TextView senderLabel;
    private TextView date;
    private TextView subject;
    private TextView body;
    private TextView cannotReply;
    private TextView tasksHeader;
    private TextView linkText;
    private TextView shcRead;
    private LinearLayout taskContainer;
    private View linkParent;

    /**
     * Caller-side reader for the intent built by makeResultIntent; all fields are fixed at
     * construction.
     */
    public static class OutputObject {
        public Collection<Message> getMessages() {
            return messages;
        }

        public int getPositionIndex() {
            return positionIndex;
        }

        public String getNextMessage() {
            return nextMessage;
        }

        public boolean isDoLoadMore() {
            return doLoadMore;
        }

        public boolean isChangeAlerts() {
            return changeAlerts;
        }

        private final Collection<Message> messages;
        private final int positionIndex;
        private final String nextMessage;
        private final boolean doLoadMore;
        private final boolean changeAlerts;

        /**
         * Reads the result that makeResultIntent builds. A missing position gives -1 and a missing
         * change_alerts flag gives false.
         */
        public OutputObject(Intent intent) {
            Bundle bundle = intent.getExtras();
            // makeResultIntent stores the ArrayList as a Serializable, so this cast matches what
            // this activity returns.
            messages = (Collection<Message>)bundle.getSerializable(EXTRA_MESSAGES);
            positionIndex = bundle.getInt(EXTRA_POSITION, -1);
            nextMessage = bundle.getString(EXTRA_NEXT_MESSAGE);
            doLoadMore = bundle.getBoolean(EXTRA_DO_LOAD_MORE);
            changeAlerts = bundle.getBoolean(EXTRA_CHANGE_ALERTS, false);
        }
    }

    /**
     * The list being browsed. positionIndex indexes into it, loadMore and populateSentMessageData
     * append to it, and a delete removes the current entry. The list is returned to the caller as
     * a Serializable ArrayList.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Reported through isDataReady and isDataDisplayed; doUnload clears both before each previous
     * or next move.
     */
    private boolean didLoad = false;
    protected boolean didDisplay = false;
    /**
     * Paging token handed to loadMore and replaced by the token of each page it loads.
     */
    private String nextMessage = "";
    /**
     * A value of -1 means nothing has come from the extras or from saved state yet. doLoad checks
     * this to decide whether to read the extras, and onDestroy checks it before clearing
     * attachments.
     */
    private int positionIndex = -1;
    private boolean doLoadMore;
    /**
     * Sent back through makeResultIntent under EXTRA_CHANGE_ALERTS.
     */
    private boolean changeAlerts; // If we did something (like deleting a message) that means an
                                  //   equivalent transaction must take place in MessagesActivity or
                                  //   else the changes may be overridden.
    private boolean didGetInstanceState; // True if the activity is reloading and loaded its data from memory.
    /**
     * Shown while the next page loads at the end of the list; loadMore, populateSentMessageData
     * and onLoadFailedCleanup hide it again.
     */
    private View loadMoreView;
    /**
     * Points at the most recently added attachment block; removeViews can remove only this one.
     */
    private LinearLayout attachmentLayoutContainer;
    private LinearLayout messageContentLayout;
    private boolean forSentMessage;
    /**
     * Set together with clickedTask when a task row opens a task; onActivityResult reads both and
     * then clears them.
     */
    private TextView clickedTextView = null;

    /**
     * onActivityResult branches on these codes. getRequestCode returns 0 when a task type has no
     * code.
     */
    private static final int REQUEST_CODE_MESSAGE_TASK_SCHEDULING = 1;
    private static final int REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE = 2;
    private static final int REQUEST_CODE_MESSAGE_CANNOT_REPLY = 3;

    private MessageTask clickedTask = null;
    private String hasMoreSentMessages = "false";
    private String pageID = "false";
    //endregion Variables
    //region MyChartActivity

    @Override
    protected void setupBasicLayout() {
        // Views are bound before listeners, because the listeners reference the view fields.
        this.setTitle(CustomStrings.get(this, CustomStrings.StringType.MessagesTitle));
        setupViews();
        setupListeners();
    }

    @Override
    public void doLoad() {
        // When positionIndex is still -1, unpackInstanceState restored nothing, so the list,
        // position, paging token and load-more flag come from the launch extras. getIntent stores
        // a Message[], which arrives here as a Parcelable[]. copyOfRange with Message[].class
        // turns it into a typed copy.
        Bundle bundle = getIntent().getExtras();
        if (positionIndex < 0) {
            Parcelable[] parcels = bundle.getParcelableArray(EXTRA_MESSAGES);
            Message[] messageArray = Arrays.copyOfRange(parcels, 0, parcels.length, Message[].class);
            messages.clear();
            Collections.addAll(messages, messageArray);
            positionIndex = bundle.getInt(EXTRA_POSITION);
            nextMessage = bundle.getString(EXTRA_NEXT_MESSAGE);
            doLoadMore = bundle.getBoolean(EXTRA_DO_LOAD_MORE);
        }
         if(!bundle.getBoolean(EXTRA_FOR_SENT_MESSAGES)){
             forSentMessage = true;
         }
        // Passes no listener, because no button is waiting to be unlocked.
        loadData(positionIndex,null);
    }

    /**
     * Used only by the sent-message path, which passes the message returned by the server. The
     * no-argument overload passes null, so displayMessage reads the list entry instead.
     */
    protected void displayData(Message message) {
        displayMessage(message);
    }

    @Override
    protected void displayData() {
        displayMessage(null);
    }

    @Override
    protected boolean isDataReady() {
        // Data restored from instance state counts as ready, so no fresh load is needed to report
        // readiness.
        return didGetInstanceState || didLoad;
    }
    @Override
    protected boolean isDataDisplayed() {
        return didDisplay;
    }
    //endregion
    //region Setup Listeners
    private void setupViews() {
        View root = findViewById(R.id.MessageBody_Root);
        // The loading layout is inflated into the root. loader is its container, which resetViews,
        // checkingReply and displayMessage show and hide.
        loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup)root).findViewById(R.id.Loading_Container);
        parent = findViewById(R.id.MessageBody_Parent);
        messagebodyScrollView = (ScrollView)findViewById(R.id.MessageBody_MessageScroll);
        shcRead = (TextView)findViewById(R.id.shc_message_read);
        previousButton = findViewById(R.id.MessageBody_PreviousButton);
        nextButton = findViewById(R.id.MessageBody_NextButton);
        composeButton = findViewById(R.id.MessageBody_Compose);
        sender = (TextView)findViewById(R.id.MessageBody_Sender);
        senderLabel =(TextView)findViewById(R.id.MessageBody_SenderLabel);
        date = (TextView)findViewById(R.id.MessageBody_Date);
        subject = (TextView)findViewById(R.id.MessageBody_Subject);
        body = (TextView)findViewById(R.id.MessageBody_MessageBody);
        cannotReply = (TextView)findViewById(R.id.MessageBody_CannotReply);
        linkText = (TextView)findViewById(R.id.MessageBody_LinkText);
        taskContainer = (LinearLayout) findViewById(R.id.wp_Messagebody_Tasks_Container);
        linkParent = findViewById(R.id.MessageBody_Links);
        tasksHeader = (TextView) findViewById(R.id.wp_Messagebody_Tasks_Header);

    	loadMoreView = findViewById(R.id.MessageBody_LoadMore);

        messageContentLayout=(LinearLayout)findViewById(R.id.messageContentLayout);


    }

    private void setupListeners() {
        previousButton.setOnClickListener(new LockingClickListener(true) {
            @Override
            public void onExecute(View v) {
                // Clears both load flags before moving, so the base class does not treat the old
                // message as loaded and displayed.
                doUnload();
                if (positionIndex > 0) {
                    // In sent mode, the attachment containers of the message being left are
                    // cleared before the index changes.
                    if(forSentMessage){
                        clearMessageAttachmentContainers(messages.get(positionIndex));
                    }
                    positionIndex--;
                    loadData(positionIndex, this);
                    messagebodyScrollView.scrollTo(0,0);
                } else {
                    // There is no earlier message, so loadData, which would otherwise unlock the
                    // listener, is skipped and the listener is unlocked here.
                    unlock();
                }
            }
        });
        nextButton.setOnClickListener(new LockingClickListener(true) {
            @Override
            public void onExecute(View v) {
                doUnload();
                // The last valid index is size - 1. At the end nothing moves; setButtonVisibility
                // has already hidden this button or started loadMore.
                if (positionIndex < (messages.size()-1)) {
                    if(forSentMessage){
                        clearMessageAttachmentContainers(messages.get(positionIndex));
                    }
                    positionIndex++;
                    loadData(positionIndex, this);
                    messagebodyScrollView.scrollTo(0,0);
                } else {
                    unlock();
                }
            }
        });
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Message theMessage = messages.get(positionIndex);
                // With the CheckMessageReply feature, the server is asked first.
                // checkingReply(true) shows the loader and makes compose unclickable until a
                // callback or an IOException ends the check.
                if (WPUtil.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.CheckMessageReply)) {
                    checkingReply(true);
                    try {
                        MessageService.checkMessageReply(theMessage.getId(), new MessageService.OnCheckMessageReplyListener() {
                            @Override
                            public void onServerError(WPCallInformation callInformation) {
                                checkingReply(false);
                                handleFailedTask(callInformation, false);
                            }

                            @Override
                            public void onCannotReply(String response) {
                                // The refusal is stored on the list entry, so the compose button
                                // stays hidden for this message even when the user comes back to
                                // it.
                                theMessage.setCanBeReplied(false); // Ensure this message can no longer be replied to.
                                resetReplyButton(theMessage);
                                checkingReply(false);
                            }

                            @Override
                            public void onCanReply(String response) {
                                checkingReply(false);
                                launchCompose(theMessage);
                            }
                        });
                    } catch (IOException e) {
                        checkingReply(false);
                        handleThrowable(e, false);
                    }

                } else { // Old functionality.
                    // Without the feature, compose opens at once and the server is not asked.
                    launchCompose(theMessage);
                }

            }
        });
    }

    //endregion
    private void launchCompose(Message theMessage) {
        // The only recipient is the message's From entity. The original message id goes in
        // extras_original. The request code lets ComposeActivity report back through
        // EXTRA_SHOULD_DISABLE_REPLY.
        ArrayList<Object> recipients = new ArrayList<>(1);
        recipients.add(theMessage.getFrom());
        final Intent composeIntent = new Intent(this, ComposeActivity.class);
        composeIntent.putExtra("fromActivity", Constants.ACTIVITY_MESSAGE_DETAILS);
        composeIntent.putExtra("extras_body", theMessage.getBody());
        composeIntent.putExtra("extras_providers", recipients);
        composeIntent.putExtra("extras_to", theMessage.getTo().getFormattedName(MessageBodyActivity.this));
        composeIntent.putExtra("extras_subject", theMessage.getSubject());
        composeIntent.putExtra("extras_datesent", WPDate.DateToString(MessageBodyActivity.this, theMessage.getDate(), WPDate.DateFormatType.DATETIME));
        composeIntent.putExtra("extras_original", theMessage.getId());
        composeIntent.putExtra("extras_allow_attachments", theMessage.allowReplyAttachments());
        startActivityForResult(composeIntent, REQUEST_CODE_MESSAGE_CANNOT_REPLY);
    }

    /**
     * Both the loader and the click block are switched together, so no second check can start
     * while one is running.
     */
    private void checkingReply(boolean isChecking) {
        composeButton.setClickable(!isChecking);
        loader.setVisibility(isChecking ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes one of three paths. In sent mode it always fetches from OrionApi. A received message
     * that is not fully loaded is fetched through MessageService behind the loader. An already
     * loaded message is displayed at once.
     */
    private void loadData(final int position, final LockingClickListener clickedButtonListener) {
        if(forSentMessage){
            resetSentMessageViews();
            OrionApi.getSentMessageDetails(messages.get(position).getId(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    // A result is used only when there is no connection error, the response body
                    // is present and the error code is 0; any other result leaves the views
                    // hidden.
                    if(orionAPIResult.getConnectionError()==null&&orionAPIResult.responseObject!=null
                            &&orionAPIResult.responseObject.getOrionErrorCode()==0){
                        OrionSentMessage orionSentMessage=orionAPIResult.getResponseObject().getResponse(new OrionSentMessage());
                        // A response that does not parse has no details; like an error code, it shows nothing.
                        if(orionSentMessage.getDetails()==null)
                            return;
                        Message message =orionSentMessage.getDetails().getMessage();
                        // Details are merged into the list entry, so its read state and body
                        // persist, while display uses the server message directly.
                        setMessage(messages.get(position), message);
                        didLoad = true;
                        displayData(message);
                        // Attachment containers are built after display, and a count line is then
                        // added below the content when there is at least one attachment.
                        message.containers=makeAttachmentContainers(orionSentMessage.getDetails().
                                getAttachments());
                        if(message.containers!=null&&message.containers.length>0){
                            showAttachmentMessage(message.containers.length);
                        }
                  }
                }
            });
            // In sent mode, the listener is unlocked as soon as the request is issued, not when
            // the result arrives.
            if(clickedButtonListener!=null)
                clickedButtonListener.unlock();

        }else if (!messages.get(position).isFullyLoaded()) {
			resetViews();
            MessageService.loadMessageDetail(messages.get(position).getId(), new MessageService.OnMessageDetailLoadListener() {
                @Override
                public void onMessageDetailNotLoaded(WPCallInformation callInformation) {
                    MessageBodyActivity.this.handleFailedTask(callInformation, true);
                    if (clickedButtonListener != null)
                        clickedButtonListener.unlock();
                }

                @Override
                public void onMessageDetailLoaded(Message message) {
                    // setMessage must run first, because displayData(null) renders the list entry,
                    // which holds the merged fields.
                    setMessage(messages.get(position), message);
                    displayData(null);
                    didLoad = true;
                    if (clickedButtonListener != null)
                        clickedButtonListener.unlock();
                }
            });
        } else {
            displayData(null);
            didLoad = true;
            if (clickedButtonListener != null)
                clickedButtonListener.unlock();
        }
    }

    /**
     * Copies detail fields from newInfo onto the list entry. changeAlerts is set when the entry
     * was unread. In received mode the entry is then marked read; in sent mode its read flag is
     * left alone and a badge shows one text on red or another on green. Setting fullyLoaded lets
     * loadData skip the fetch next time in received mode.
     */
    protected void setMessage(Message existingMessage, Message newInfo) {
        // Update our Message object with the newly-loaded info
        existingMessage.setAllowReplyAttachments(newInfo.allowReplyAttachments());
        existingMessage.setCanBeReplied(newInfo.getCanBeReplied());
        existingMessage.setNote(newInfo.getNote());
        existingMessage.setNoteID(newInfo.getNoteID());
        existingMessage.setTasks(newInfo.getTasks());
        existingMessage.setViewers(newInfo.getViewers());
        existingMessage.setBody(newInfo.getBody());

        if(forSentMessage){
            // Containers are copied only when newInfo has some. An array of newInfo's length is
            // allocated when the entry has none, and the elements are copied by reference into it.
            if(newInfo.containers!=null&&newInfo.containers.length!=0){
                if(existingMessage.containers==null){
                    existingMessage.containers=new OrionAttachmentContainer[newInfo.containers.length];
                }
                System.arraycopy(newInfo.containers,0,existingMessage.containers,0,
                        newInfo.containers.length);
            }

        }

        if (!existingMessage.getRead()) {
            // If this is the first time this message has been read, update the Alerts icon.
            changeAlerts = true;
            if(forSentMessage){
                shcRead.setVisibility(View.VISIBLE);
                shcRead.setBackgroundColor(getResources().getColor(R.color.shcRed));
                shcRead.setText(R.string.shc_message_read);
            }
        }else{
            if(forSentMessage){
                shcRead.setVisibility(View.VISIBLE);
                shcRead.setBackgroundColor(getResources().getColor(R.color.shcGreen));
                shcRead.setText(R.string.shc_message_has_been_read);
            }
        }


        if(!forSentMessage){
            existingMessage.setRead(true);
        }
        existingMessage.setHasIncompleteTask(newInfo.getHasIncompleteTask());
        existingMessage.setFullyLoaded(true);



    }

    /**
     * Shows the loader and hides content and buttons while a received message loads.
     */
    private void resetViews() {
        loader.setVisibility(View.VISIBLE);
        parent.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        cannotReply.setVisibility(View.GONE);
        composeButton.setVisibility(View.GONE);
        hideTask();
    }

    /**
     * Same as resetViews, except the loader is not shown.
     */
    private void resetSentMessageViews(){
        parent.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        cannotReply.setVisibility(View.GONE);
        composeButton.setVisibility(View.GONE);
        hideTask();
    }

    /**
     * Blank input yields an empty span and skips link parsing. The attachment note is read from
     * the current list entry and appended before processEpicLink runs, so it goes through link
     * parsing too.
     */
    private SpannableString processMessage(String input) {
        if (input.length() == 0 || input.trim().length() == 0) {
            return new SpannableString("");
        } else {
            input = WPString.fixNewLines(input);
            if (messages.get(positionIndex).getHasAttachments()) {
                input += getString(R.string.messagebody_hasattachment);
            }
            return processEpicLink(input);
        }
    }
    /**
     * Removes the previous attachment block before the new body is shown; showAttachmentMessage
     * adds a fresh one afterwards.
     */
    private SpannableString processSentMessage(String input,Message message) {
        if (input.length() == 0 || input.trim().length() == 0) {
            return new SpannableString("");
        } else {
            input = WPString.fixNewLines(input);
            removeViews();
            return processEpicLink(input);
        }
    }

    // Helper method to show how many attachments the message has
    public  void showAttachmentMessage(int size){
        attachmentLayoutContainer = new LinearLayout(this);
        attachmentLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        attachmentLayoutContainer.setLayoutParams(layoutParams);

        TextView textView=new TextView(this);
        String attachmentTxt=getResources().getString(R.string.shc_attachment_txt)+size;

        if(size==1){
            attachmentTxt=attachmentTxt+ getResources().getString(R.string.shc_attachment);
        }else{
            attachmentTxt=attachmentTxt+getResources().getString(R.string.shc_attachments);
        }
        textView.setText(attachmentTxt);
        attachmentLayoutContainer.addView(textView);
        messageContentLayout.addView(attachmentLayoutContainer);
    }

    // Helper method to add a row for each failed attachment of the message
    public void addAttachmentLayout(final Message message){
        // Adds a header and then one row for each container whose isHasFailed returns true; other
        // containers get no row.
        attachmentLayoutContainer = new LinearLayout(this);
        attachmentLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        attachmentLayoutContainer.setLayoutParams(layoutParams);

        TextView textView=new TextView(this);
        textView.setText("Attachments");
        attachmentLayoutContainer.addView(textView);
        for (int i = 0, len = message.containers.length; i < len; i++) {
            if(message.containers[i].isHasFailed()){
                attachmentLayoutContainer.addView(addAttachment(message.containers[i]));
            }
        }
        messageContentLayout.addView(attachmentLayoutContainer);
    }

    /**
     * Removes only the block the field currently points at; earlier blocks stay in the layout.
     */
    public void removeViews(){
        if(attachmentLayoutContainer!=null){
            messageContentLayout.removeView(attachmentLayoutContainer);
        }
    }

    // Helper method to add the attachment in the view
    public LinearLayout addAttachment(final OrionAttachmentContainer orionAttachmentContainer){
        // A horizontal row with weightSum 1: the icon takes weight 0.2 and the text column 0.8.
        // Both widths are 0, so the weights alone set them.
        final LinearLayout attachLayout=new LinearLayout(this);
        attachLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 30, 0, 30);
        attachLayout.setLayoutParams(layoutParams);
        attachLayout.setPadding(1,1,1,1);

        attachLayout.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));
        attachLayout.setWeightSum(1);

        //Imageview
        LinearLayout.LayoutParams attachmentIconParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2F);
        attachmentIconParam.gravity = Gravity.CENTER;
        ImageView attachmentIcon = new ImageView(this);
        attachmentIcon.setLayoutParams(attachmentIconParam);
        attachmentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_attachment_im));
        attachmentIcon.setScaleType(ImageView.ScaleType.CENTER);
        attachmentIcon.setBackgroundColor(getResources().getColor(R.color.White));

        //Linear Layout2
        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll2LayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.80F);
        ll2.setLayoutParams(ll2LayoutParam);

        // TextViews inside ll2
        TextView tv_imageText = new TextView(this);
        tv_imageText.setText(orionAttachmentContainer.orionAttachment.getFileName());
        // A single line with a middle ellipsis keeps both the start and the end of a long file
        // name visible.
        tv_imageText.setLines(1);
        tv_imageText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv_imageText.setBackgroundColor(getResources().getColor(R.color.White));
        tv_imageText.setPadding(0, 10, 0, 10);

        final TextView tv_imageSize = new TextView(this);
        processAttachmentContainer(orionAttachmentContainer.getAttachmentSize(), tv_imageSize);



        //adding all the views
        ll2.addView(tv_imageText);
        ll2.addView(tv_imageSize);

        attachLayout.addView(attachmentIcon);
        attachLayout.addView(ll2);


        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built afresh on each tap and is not cancelable, so only the close
                // button dismisses it.
                final Dialog imageNotificationDialog=new Dialog(MessageBodyActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                imageNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageNotificationDialog.setCancelable(false);
                imageNotificationDialog.setContentView(R.layout.shc_attachment);
                final ImageButton iBClose = (ImageButton) imageNotificationDialog.findViewById(R.id.btnIvClose);
                final ImageView iVPreview = (ImageView) imageNotificationDialog.findViewById(R.id.iv_preview_image);
                // Size the preview image to the screen dimensions
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The image is requested at screen size. A null bitmap means no bytes are loaded
                // yet. The row is then disabled so repeated taps start no extra fetches until
                // fetchAttachment re-enables it.
                Bitmap bitmap = orionAttachmentContainer.getImage(metrics.widthPixels,metrics.heightPixels);
                if (bitmap == null){
                    //disable clicks until the attachment is loaded
                    attachLayout.setEnabled(false);
                    fetchAttachment(orionAttachmentContainer,iVPreview,imageNotificationDialog,tv_imageSize,attachLayout);
                }
                else {
                    iVPreview.setImageBitmap(bitmap);
                    imageNotificationDialog.show();
                }

                // The close listener is attached on every tap, because each tap makes a new
                // dialog.
                iBClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageNotificationDialog.dismiss();
                    }
                });
            }
        });
        return  attachLayout;
    }


    /**
     * A size of 0 shows the literal "Size unknown"; any other size is formatted by
     * Formatter.formatShortFileSize into a short rounded string with a unit.
     */
    public void processAttachmentContainer(long fileSize,TextView tv_imageSize){
        if(fileSize!=0L){
            tv_imageSize.setText(Formatter.formatShortFileSize(this,fileSize));
        }else{
            tv_imageSize.setText("Size unknown");
        }
        tv_imageSize.setBackgroundColor(getResources().getColor(R.color.White));
        tv_imageSize.setPadding(0, 10, 0, 10);
    }


    /**
     * Rewrites the links with replaceLinks, then attaches one span for each recorded Replacement
     * over its start and end offsets.
     */
    private SpannableString processEpicLink(String input) {
        ArrayList<Replacement> replacements = new ArrayList<>();
        String replacedString = replaceLinks(replacements, input);
        SpannableString ss = new SpannableString(replacedString);
        ClickableSpan clickable;
        for (Replacement r : replacements) {
            switch (r.type) {
                case Lab:
                    clickable = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A Lab link opens test results only when the LABS feature is enabled;
                            // otherwise an alert is shown.
                            if (WPUtil.isFeatureEnabled("LABS")) {
                                launchLabs();
                            } else {
                                displayOkAlert(R.string.messagebody_nopermission);
                            }
                        }
                    };
                    break;
                case NotSupported:
                    clickable = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A NotSupported link always opens Appointments, whatever its text
                            // said.
                            launchAppointments();
                        }
                    };
                    break;
                case HTML:
                    clickable = new BrowserSpan(r.url) {
                        @Override
                        public void onClick(View widget) {
                            // url here is the BrowserSpan field set from r.url. If no activity can
                            // handle the VIEW intent, or the launch fails in any other way, an
                            // alert is shown.
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            Context ctx = widget.getContext();
                            try {
                                ctx.startActivity(intent);
                            } catch (Exception e) { // Something went wrong launching the browser.
                                displayOkAlert(R.string.browserspan_cannotlaunch);
                            }
                        }
                    };
                    break;
                default:
                    // Skips setSpan, so the text for a None replacement stays plain.
                    continue;
            }
            ss.setSpan(clickable, r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Replaces links within the message body into a user-readable string. While the links in the
     * message body itself are plain, plaintext messages, the replacement will be rich text.
     * @param replacements The replacements to append to.
     * @param input The input string.
     * @return The new string.
     */
    private String replaceLinks(ArrayList<Replacement> replacements, String input) {
        final String pattern = "(?:<a[^>]+href=\"([\\Q$-_.+!*'()&,/:;=?@\\E\\w]+)\".*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))";
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input);
        int fromIndex = 0;
        String newString = input;
        while (matcher.find(fromIndex)) {
            String displayedText;
            if (matcher.group(0).startsWith("<")) { // Is an HTML link
                String url = matcher.group(1);
                displayedText = matcher.group(2);
                // Anchor text that is empty or only whitespace is replaced by the broken-link
                // string, so the span still covers visible text.
                if (displayedText.length() == 0 || displayedText.matches("\\s+")) {
                    displayedText = getString(R.string.messagebody_brokenlink);
                }
                replacements.add(new Replacement(matcher.start(), matcher.start() + displayedText.length(), LinkType.HTML, url));
            } else {
                String linkType = matcher.group(3);
                // Bracket text is preferred; without brackets, the whole link body after the
                // scheme is shown.
                if (matcher.group(4) == null || matcher.group(4).length() <= 0) {
                    displayedText = matcher.group(3);
                } else {
                    displayedText = matcher.group(4);
                }
                LinkType type;
                // Compares the first four characters of group 3 with "labs", ignoring case. A body
                // shorter than four characters fails the test and becomes NotSupported.
                if (linkType.regionMatches(true, 0, "labs", 0, 4)) {
                    type = LinkType.Lab;
                } else {
                    type = LinkType.NotSupported;
                }
                replacements.add(new Replacement(matcher.start(), matcher.start() + displayedText.length(), type));
            }
            fromIndex = matcher.start() + displayedText.length();
            // quoteReplacement makes any $ or \ in the display text literal. replaceFirst rewrites
            // the first remaining match, and earlier links are no longer links by then.
            newString = matcher.replaceFirst(Matcher.quoteReplacement(displayedText));
            matcher.reset(newString);
        }
        return newString;
    }

    /**
     * Sets previous, next and reply for the current entry. On the last entry with doLoadMore true,
     * next is hidden, the load-more view is shown and loadMore starts.
     */
    private void setButtonVisibility() {
        Message currentMessage = messages.get(positionIndex);

        //Previous Button
        setSingleButton(positionIndex > 0, previousButton);

        //Next Button
        if (positionIndex < messages.size() - 1) {
            setSingleButton(true, nextButton);
        } else if (!doLoadMore) {
            setSingleButton(false, nextButton); //end of list
        } else {
            setSingleButton(false, nextButton);
            loadMoreView.setVisibility(View.VISIBLE);
            loadMore();
        }

        //Reply Button
        resetReplyButton(currentMessage);
    }

    /**
     * Shows either the compose button or the reason text, never both.
     */
    private void resetReplyButton(Message currentMessage) {
        if (currentMessage.getCanBeReplied()) {
            composeButton.setVisibility(View.VISIBLE);
            cannotReply.setVisibility(View.GONE);
        } else {
            composeButton.setVisibility(View.GONE);
            cannotReply.setText(getCannotReplyReasonText(currentMessage));
            cannotReply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the reason that a message cannot be replied to.
     * @param theMessage The message.
     * @return The user-displayable message, already localized.
     */
    private String getCannotReplyReasonText(Message theMessage) {
        // -1 is a sentinel meaning use the server's note as it stands. For example, an unlisted
        // code with a non-blank note returns that note, and with a blank note returns the generic
        // string.
        int ret;
        switch (theMessage.getNoteID()) {
            case kNoReplyReasonClosedEncounter: ret = R.string.messagebody_cannotReplyGenericMessage; break;
            case kNoReplyReasonCrossDeployment:ret=R.string.messagebody_cannotReplyGenericMessage;break;
            case kNoReplyReasonWebMessage:
                ret = R.string.messagebody_cannotReplyReasonWebMessage; break;
            case kNoReplyReasonAutomatedMessage:
                ret = R.string.messagebody_cannotReplyAutomatedMessage; break;
            case kNoReplyReasonMarkedNoReply:
                ret = R.string.messagebody_cannotReplyMarkedNoReply; break;
            case kNoReplyReasonExpired:
                ret = R.string.messagebody_cannotReplyReasonExpired; break;
            case kNoReplyReasonMaintenance:
                ret = R.string.messagebody_cannotReplyMaintenance; break;
            default:
                String str = theMessage.getNote();
                if (WPString.isNullOrWhiteSpace(str)) { // Server didn't return a valid error string. Return the generic string.
                    ret = R.string.messagebody_cannotReplyGenericMessage;
                } else {
                    ret = -1;
                }
        }
        return (ret == -1 ? theMessage.getNote() : getString(ret));
    }

    /**
     * Fetches the page after nextMessage. In sent mode OrionApi is used and the page goes to
     * populateSentMessageData. Otherwise MessageService is used, and its extras supply the new
     * token and the load-more flag.
     */
    private void loadMore() {
        if(forSentMessage){
            OrionApi.getSentMessagesList(nextMessage, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    if(orionAPIResult.getConnectionError()==null&&orionAPIResult.responseObject!=null
                            &&orionAPIResult.responseObject.getOrionErrorCode()==0){
                        OrionSentMessagesPageWrapper orionSentMessagesPageWrapper=orionAPIResult.responseObject.
                                getResponse(new OrionSentMessagesPageWrapper());
                        populateSentMessageData(orionSentMessagesPageWrapper.getMyHealthMailboxPage());
                    }else{
                        // A connection error, a missing response or a server error code hides the
                        // load-more view and shows an error.
                        loadMoreView.setVisibility(View.GONE);
                        // doCleanup is true, so handleError also hides the load-more view.
                        handleError(getResources().getString(R.string.shc_unableToFetchSentMessageDetail),true);
                    }

                }
            });
        }else{
            MessageService.loadMessages(nextMessage, new MessageService.OnMessagesLoadListener() {
                @Override
                public void onMessagesNotLoaded(WPCallInformation callInformation) {
                    handleFailedTask(callInformation, false);
                }

                @Override
                public void onMessagesLoaded(WPList<Message> messageList) {
                    nextMessage = (String)messageList.getExtraElements().get("PositionInfo");
                    // Boolean.valueOf gives true only for "true" in any case; anything else,
                    // including null, gives false.
                    doLoadMore = Boolean.valueOf((String)messageList.getExtraElements().get("LoadMore"));
                    MessageBodyActivity.this.messages.addAll(messageList.getObjectList());
                    loadMoreView.setVisibility(View.GONE);
                    // The current position is unchanged; next becomes usable if the new token is
                    // non-empty.
                    setSingleButton(!WPString.isNullOrEmpty(nextMessage), nextButton);
                    // The result is updated right away, so the caller gets the extended list
                    // however this screen is closed.
                    Intent resultIntent = makeResultIntent();
                    setResult(RESULT_OK, resultIntent);
                }
            });
        }

    }

    /**
     * INVISIBLE, rather than GONE, keeps the button's space, so the layout does not shift when a
     * button disappears.
     */
    private void setSingleButton(boolean enabled, View button) {
        button.setEnabled(enabled);
        button.setClickable(enabled);
        button.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void displayMessage(Message receivedMessage) {

        // Received mode renders the list entry. Sent mode renders the parameter, which the sent
        // path always supplies.
        Message currentMessage = !forSentMessage?messages.get(positionIndex):receivedMessage;

        // The label and name come from From when it is present, and fall back to To; with neither,
        // the name is cleared but the label keeps its previous text.
        if (currentMessage.getFrom() != null) {
            senderLabel.setText("From");
            sender.setText(currentMessage.getFrom().getName());
        }else if (currentMessage.getTo() != null) {
            senderLabel.setText("To");
            sender.setText(currentMessage.getTo().getName());
        }
        else
            sender.setText("");

        if (currentMessage.getDate() != null)
            date.setText(WPDate.DateToString(this, currentMessage.getDate(), WPDate.DateFormatType.DATETIME));
        else
            date.setText("");

        if (currentMessage.getSubject() == null || currentMessage.getSubject().length() == 0) {
            subject.setText(R.string.messages_no_subject);
        }
        else
            subject.setText(currentMessage.getSubject());

        if (WPString.isNullOrWhiteSpace(currentMessage.getBody())) {
            body.setText("");
            body.setVisibility(View.INVISIBLE);
        }
        else{
            // Body text is processed into clickable spans; LinkMovementMethod is what lets those
            // spans receive taps.
            SpannableString processedMessage=forSentMessage?processSentMessage(currentMessage.getBody(),
                    receivedMessage):processMessage(currentMessage.getBody());
            body.setText(processedMessage);
            body.setMovementMethod(LinkMovementMethod.getInstance());
            body.setVisibility(View.VISIBLE);
        }
        // With the mobile-optimized feature, each task gets a row. Without it, a single notice
        // appears only while an incomplete task exists.
        if (JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable()) {
            if (currentMessage.getTasks().size() > 0) {
                showTask(currentMessage);
            } else {
                hideTask();
            }
        } else {
            if (currentMessage.getHasIncompleteTask()) {
                linkParent.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.VISIBLE);
                linkText.setText(R.string.messagebody_hastask);
            } else {
                hideTask();
            }
        }

        parent.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);

        // Runs after the content is shown. On the last entry it may start loadMore.
        setButtonVisibility();
        didDisplay = true;
    }

    private void showTask(Message message) {
        linkParent.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        // Rows are rebuilt from scratch, so a reload after a questionnaire does not duplicate
        // them. A separator goes before every row except the first.
        taskContainer.removeAllViews(); // Clean up any old views
        boolean isFirst = true;

        for (final MessageTask task : message.getTasks()) {
            final boolean lackSecurityPoint = lackSecurityPoint(task);
            final boolean isCompleted = task.getIsCompleted();
            final TextView taskRow = (TextView) inflater.inflate(R.layout.wp_messagetaskrow, taskContainer, false);


            String taskName = task.getName();
            // Only tasks that lack permission and are not completed get the unavailable tag.
            if (lackSecurityPoint && !isCompleted)
                // For task you don't have permission and that wasn't completed
                taskRow.setText(getString(R.string.wp_messagebody_tasks_unavailabletag, taskName));
            else
                taskRow.setText(taskName);

            final int taskType = task.getType();

            // Each task has an icon depending on the state
            int resId;
            // Icon order is completed, then unavailable (no permission or type UNKNOWN), then
            // appointment for SCHEDULING, then questionnaire for all other types.
            if (isCompleted)
                resId = R.drawable.wp_messagetask_completed_shc;
            else if (lackSecurityPoint || taskType == MessageTask.Type.UNKNOWN)
                resId = R.drawable.wp_messagetask_unavailable_shc;
            else if (taskType == MessageTask.Type.SCHEDULING)
                resId = R.drawable.wp_messagetask_appointment;
            else
                resId = R.drawable.wp_messagetask_questionnaire_not_started;
            taskRow.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(this, resId), null, null, null);

            if (isFirst) {
                isFirst = false;
            } else {
            	inflater.inflate(R.layout.wp_thinseparator, taskContainer, true);
            }

            taskContainer.addView(taskRow);

            taskRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCompleted) {
                        Toast.makeText(MessageBodyActivity.this, R.string.wp_messagebody_tasks_completed, Toast.LENGTH_SHORT).show();
                     } else if (!lackSecurityPoint && taskType != -1) { // Enabled for next tasks
                        clickedTask = task;
                        clickedTextView = taskRow;
                        openTask(task);
                    } else {
                	 	Toast.makeText(MessageBodyActivity.this, R.string.wp_messagebody_tasks_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * SCHEDULING, QUESTIONNAIRE and HISTORY_QUESTIONNAIRE each need their own feature. Any other
     * type is never reported as lacking permission.
     */
    private boolean lackSecurityPoint(MessageTask task) {
        if (task.getType() == MessageTask.Type.SCHEDULING && !WPUtil.isFeatureEnabled("MSGAPPT"))
            return true;
        if (task.getType() == MessageTask.Type.HISTORY_QUESTIONNAIRE && !WPUtil.isFeatureEnabled("HISTORYQUESTIONNAIRE"))
            return true;
        return task.getType() == MessageTask.Type.QUESTIONNAIRE && !WPUtil.isFeatureEnabled("GENERALQUESTIONNAIRE");
    }

    private void openTask(MessageTask task) {
        // A task opens only when it has both a mode and a request code; a null intent or a code of
        // 0 shows the generic server error.
        String mode = getMode(task);
        if (mode != null) {
            Intent i = WebMessageTasksActivity.makeMessageTasksIntent(this, mode,
                    messages.get(positionIndex).getId(), task.getId());

            int requestCode = getRequestCode(task);
            if (i != null && requestCode != 0)
                startActivityForResult(i, requestCode);
            else
                Toast.makeText(this, getString(R.string.generic_servererr), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.generic_servererr), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SCHEDULING, QUESTIONNAIRE (a general questionnaire) and HISTORY_QUESTIONNAIRE each have a
     * mode. Any other type gives null, and openTask treats that as a server error.
     */
    private String getMode(MessageTask task) {
        switch (task.getType()) {
            case MessageTask.Type.SCHEDULING: return "MessageAppointmentMake";
            case MessageTask.Type.QUESTIONNAIRE: return "Questionnaire";
            case MessageTask.Type.HISTORY_QUESTIONNAIRE: return "HistoryQuestionnaire";
            default: return null;
        }
    }

    private void hideTask() {
        linkParent.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the delete item is absent, so repeated calls add no
        // duplicate items.
        if (menu.findItem(R.id.MessageBodyMenu_Delete) == null) {
            getMenuInflater().inflate(R.menu.messagebody, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MessageBodyMenu_Delete) {
            // A received message with an incomplete task is not deleted. Otherwise the delete
            // request is sent, and the entry is removed and the screen finished without waiting
            // for the reply; failures reported later or thrown go to handleFailedTask. A sent
            // message is removed only after a successful reply, behind a loading dialog.
            final Message messageToDelete = messages.get(positionIndex);
        	if(!forSentMessage) {
                if (!messageToDelete.getHasIncompleteTask()) {
                    try {
                        MessageService.deleteMessage(messageToDelete,
                                new MessageService.OnMessageDeleteListener() {
                                    @Override
                                    public void onMessageNotDeleted(WPCallInformation callInformation) {
                                        MessageBodyActivity.this.handleFailedTask(callInformation, false);
                                    }

                                    @Override
                                    public void onMessageDeleted(String messageID) {
                                    }
                                });
                    } catch (IOException e) {
                        WPCallInformation callInformation = new WPCallInformation();
                        callInformation.setException(e);
                        handleFailedTask(callInformation, false);
                    }
                    messages.remove(positionIndex);
                    setResult(RESULT_OK, makeResultIntent());
                    finish();
                    return true;
                } else {
                    //Message has related Task - Don't delete.
                    displayOkAlert(R.string.messagesmenu_messagehastask);
                    return true;
                }
            }else{
                showLoadingDialog();
                OrionApi.deleteSentMessage(messageToDelete.getId(), new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        dismissDialog();
                        if(orionAPIResult.getConnectionError()==null&&orionAPIResult.responseObject!=null
                                &&orionAPIResult.responseObject.getOrionErrorCode()==0){
                            orionAPIResult.responseObject.dumpOrionJsonAsString();
                            messages.remove(positionIndex);
                            Intent intent = makeResultIntent();
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                    }
                });
            }

   		}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event, not key repeats, sets the result, so the caller gets the
        // current list, position and flags.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, makeResultIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The collection must be Serializable or InvalidParameterException is thrown. It is stored as
     * a Message[] extra, which doLoad reads back as a Parcelable array.
     */
    public static Intent getIntent(Context context, Collection<Message> messages, int position, String nextMessage, boolean doLoadMore,boolean forSentMessage) {

        Intent intent = new Intent(context, MessageBodyActivity.class);
        if (!(messages instanceof Serializable))
            throw new InvalidParameterException("The messages collection must implement Serializable");
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MESSAGES, messages.toArray(new Message[messages.size()]));
        intent.putExtra(EXTRA_NEXT_MESSAGE, nextMessage);
        intent.putExtra(EXTRA_DO_LOAD_MORE, doLoadMore);
        intent.putExtra(EXTRA_FOR_SENT_MESSAGES, forSentMessage);

        return intent;
    }

    private Intent makeResultIntent() {
        Intent intent = new Intent();
        // The cast holds because messages is an ArrayList.
        intent.putExtra(EXTRA_MESSAGES, (Serializable) messages);
        intent.putExtra(EXTRA_POSITION, positionIndex);
        intent.putExtra(EXTRA_NEXT_MESSAGE, nextMessage);
        intent.putExtra(EXTRA_DO_LOAD_MORE, doLoadMore);
        intent.putExtra(EXTRA_CHANGE_ALERTS, changeAlerts);
        return intent;
    }

    private void launchLabs() {
        final Intent intent = new Intent(this, TestResultsActivity.class);
        this.startActivity(intent);
    }

    private void launchAppointments() {
        final Intent intent = new Intent(this, AppointmentsActivity.class);
        this.startActivity(intent);
    }

    /**
     * Called before each navigation move, so the new message must be loaded and displayed before
     * the base class reports ready again.
     */
    private void doUnload() {
        didLoad = false;
        didDisplay = false;
    }

    @Override
    protected int layoutID() {
        return R.layout.messagebody;
    }

    @Override
    protected void packInstanceState(Bundle bundle) {
        // Only the position and the list are saved.
        bundle.putInt(PARCEL_POSITION, positionIndex);
        bundle.putSerializable(PARCEL_MESSAGES, (Serializable)messages);
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {
        // Restoring sets positionIndex to a saved value, so doLoad skips the extras, and
        // didGetInstanceState makes isDataReady true.
        positionIndex = bundle.getInt(PARCEL_POSITION);
        messages.clear();
        messages.addAll((ArrayList<Message>)bundle.getSerializable(PARCEL_MESSAGES));
        didGetInstanceState = true;
    }

    /**
     * SCHEDULING maps to its own code and both questionnaire types share one code. Any other type
     * returns 0, which openTask rejects.
     */
    private int getRequestCode(MessageTask task) {
        switch (task.getType()) {
            case MessageTask.Type.SCHEDULING: return REQUEST_CODE_MESSAGE_TASK_SCHEDULING;
            case MessageTask.Type.QUESTIONNAIRE: // Fall through
            case MessageTask.Type.HISTORY_QUESTIONNAIRE: return REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE;
            default: break;
        }
        return 0;
    }

    private void markTaskAsDone(MessageTask clickedTask) {
        // Updates the task, its icon and its click behaviour in place, with no reload from the
        // server.
        this.clickedTask.setIsCompleted(true);
        clickedTextView.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(this, R.drawable.wp_messagetask_complete), null, null, null);
        clickedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MessageBodyActivity.this, R.string.wp_messagebody_tasks_completed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Check if there is any task incomplete
    private void checkMessageTaskStatus(Message message) {
        // Any incomplete task returns early and leaves the flag unchanged. An empty task list
        // counts as all done and clears the flag.
        for (MessageTask task : message.getTasks()) {
            if (!task.getIsCompleted())
                return;
        }
        message.setHasIncompleteTask(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful scheduling result marks the task done locally. A successful questionnaire
        // result resets fullyLoaded so that loadData fetches the message again. Both branches
        // clear the clicked row and task in every case.
        if (requestCode == REQUEST_CODE_MESSAGE_TASK_SCHEDULING) {
            if (resultCode == RESULT_OK && clickedTextView != null && clickedTask != null) {
                markTaskAsDone(clickedTask);
                checkMessageTaskStatus(messages.get(positionIndex));
            }
            clickedTextView = null;
            clickedTask = null;
        } else if (requestCode == REQUEST_CODE_MESSAGE_TASK_QUESTIONNAIRE) {
            if (resultCode == RESULT_OK) { // Reload the message/task list
                resetViews();
                messages.get(positionIndex).setFullyLoaded(false);
                loadData(positionIndex, null);
            }
            clickedTextView = null;
            clickedTask = null;
        } else if (requestCode == REQUEST_CODE_MESSAGE_CANNOT_REPLY) {
            // ComposeActivity can cancel with EXTRA_SHOULD_DISABLE_REPLY set to true; the message
            // then loses its reply button.
            if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra(EXTRA_SHOULD_DISABLE_REPLY, false)) {
                Message currentMessage = messages.get(positionIndex);
                currentMessage.setCanBeReplied(false);
                resetReplyButton(currentMessage);
            }
        }
    }

    //region Show Attachment

    /**
     * method to pre process the attachment list for the message if message contains one or more attachment
     * @param attachments list of sentMessageattachments
     * @return OrionAttachmentContainer[]
     */
    private OrionAttachmentContainer[] makeAttachmentContainers(OrionSentMessageAttachment[] attachments){
        // Wraps each attachment in its own container, keeping the attachments' order.
        List<OrionAttachmentContainer> containers=new ArrayList<>();
        for(OrionSentMessageAttachment attachment:attachments){
             OrionAttachmentContainer orionAttachmentContainer=new OrionAttachmentContainer();
             orionAttachmentContainer.orionAttachment=attachment;
             containers.add(orionAttachmentContainer);
        }
        return containers.toArray(new OrionAttachmentContainer[containers.size()]);
    }

    private void makeAndLoadAttachmentContainers(Message message, int position){
        // A message without containers returns at once and nothing is generated.
        if(message.containers==null||message.containers.length==0){
            return;
        }

        OrionAttachmentContainer.generateSHCSentAttachments(message,position,this);
    }

    public void fetchAttachment(final OrionAttachmentContainer container, final ImageView ivPreview, final Dialog imageNotificationDialog, final TextView tv_imageSize, final LinearLayout imageLayout){
        // Only a connection error is checked. On success the bytes are stored in the container, so
        // later taps find the bitmap through getImage and skip the fetch.
        showLoadingDialog();
        OrionApi.getAttachment(container.orionAttachment.getUrl(),"/image/*", new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                dismissDialog();
                if(orionAPIResult.getConnectionError()==null) {
                    container.setAttachmentBytes(orionAPIResult.responseObject.orionBinaryData);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay()
                            .getMetrics(metrics);
                    ivPreview.setImageBitmap(container.getImage(metrics.widthPixels, metrics.heightPixels));
                    imageNotificationDialog.show();
                    processAttachmentContainer(container.getAttachmentSize(),tv_imageSize);
                }
                // The row is re-enabled on every completion, including a failed one, so the user
                // can tap again.
                imageLayout.setEnabled(true);
            }
        });
    }
    //endregion

    public void setMessage(Message updatedMessage, int positionIndex){
        // Merges updatedMessage into the list entry at the given index through the two-argument
        // setMessage.
        setMessage(messages.get(positionIndex),updatedMessage);
    }

    public void showAttachment(Message message) {

    }


    // Helper error handling
    public void handleError(String error,boolean doCleanup){
        // With doCleanup, the load-more view is hidden before the error is shown under a fixed
        // header.
        if(doCleanup){
            onLoadFailedCleanup();
        }
        String orionErrorHeader = getResources().getString(R.string.shc_we_are_sorry);
        displayErrorMessage(error,orionErrorHeader,!doCleanup);
    }


    public void populateSentMessageData(OrionSentMessagePage orionSentMessagePage){
        OrionSentMessagePageItem[] orionSentMessagePageItems=orionSentMessagePage.getMessageList();
        // The page's more flag and next-page start id become doLoadMore and nextMessage, and the
        // id is also stored in pageID.
        doLoadMore = orionSentMessagePage.hasMore();
        pageID=(orionSentMessagePage.getNextPageBeginMessageId());
        nextMessage=pageID;

        for (OrionSentMessagePageItem orionSentMessagePageItem : orionSentMessagePageItems) {
            messages.add(orionSentMessagePageItem.getMessage());
        }
        loadMoreView.setVisibility(View.GONE);
        // Next becomes usable if a next-page id came back; the result is updated so the caller
        // sees the appended entries.
        setSingleButton(!WPString.isNullOrEmpty(nextMessage), nextButton);
        setResult(RESULT_OK,makeResultIntent());
    }

    private void onLoadFailedCleanup(){
        loadMoreView.setVisibility(View.GONE);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
    @Override
    protected boolean unpackNonConfigurationInstance(Object savedState) {
        return false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guarded because positionIndex stays -1 when no message was ever selected.
        if(positionIndex> -1){
            clearMessageAttachmentContainers(messages.get(positionIndex));
        }
    }


    private void clearMessageAttachmentContainers(Message message){
        // A null message, null containers or an empty array does nothing; otherwise every
        // container's clear is called.
        if(message!=null&&message.containers!=null&&message.containers.length!=0){
            for(int i=0;i<message.containers.length;i++){
                message.containers[i].clear();
            }
        }
    }
}
