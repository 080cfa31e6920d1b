package epic.mychart.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.custominterfaces.OnFilifiedListener;
import epic.mychart.custominterfaces.OnScrollChangedListener;
import epic.mychart.custominterfaces.ServiceStreamWriter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;
import epic.mychart.customviews.UnsupportedFileViewerActivity;
import epic.mychart.customviews.WPHorizontalScrollView;
import epic.mychart.dialogs.WPDialogs;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPLog;
import epic.mychart.sharedmodel.WebServiceResponse;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messages.SHCOrionAttachmentContainer;
import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.OrionEpicObjectMappingUtil;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftAttachmentDetails;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftData;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftDetails;

/**
 * Compose screen for new medical advice messages, replies, test-result and ordered-test questions,
 * billing requests and saved drafts. The mode comes from the "fromActivity" extra in doLoad, and
 * most methods branch on the resulting flags. A new mode therefore has to be handled in doLoad,
 * displayData, doDisplay, canSend and buildXMLBody together.
 */
public class ComposeActivity extends TitledMyChartActivity implements ServiceStreamWriter, ImageDownloader.ImageDownloadedListener, SHCOrionAttachmentContainer.AttachmentDownloadListener
{
    private static final String TAG = "ComposeActivity";

    private static final String BASE_IMAGE_MIMETYPE = "image/";
    private static final String BASE_VIDEO_MIMETYPE = "video/";

    /**
     * Max length for the message subject.
     */
    private static final int SUBJECT_LENGTH_MAX = 100;

    /**
     * Max length for the message body.
     */
    private static final int MESSAGE_LENGTH_MAX = 1000;

    /**
     * Max length for the attachment labels.
     */
    private static final int LABEL_LENGTH_MAX = 30;

    /**
     * Separator placed before the original message text and the signature.
     */
    private static final String ORIGINAL_MESSAGE_PREFIX = "\n\n";

    protected static final int GET_RECIPIENT = 1;
    protected static final int GET_SUBJECT = 2;

    // These are used to identify specific data that is stored in the parcel.
    // This constant is used for the currently-selected provider.
    private static final String PARCEL_SELECTEDRECIPIENT = "PARCEL_SELECTEDPROVIDER";
    // This constant is used to save whether or not the subject is custom (for customer service requests)
    private static final String PARCEL_CUSTOMSUBJECT = "PARCEL_CUSTOMSUBJECT";
    // This constant is used to hold parcel data for the message's subject.
    private static final String PARCEL_SUBJECT = "PARCEL_SUBJECT";
    // This constant is used to hold parcel data for selected subjects
    private static final String PARCEL_SELECTEDSUBJECT = "PARCEL_SELECTEDSUBJECT";
    // This constant is used to hold parcel data for selected topic.
    private static final String PARCEL_SELECTEDTOPIC = "PARCEL_SELECTEDTOPIC";
    // This constant is used to hold parcel data for the original message (the one for reply)
    private static final String PARCEL_ORIGINALMESSAGE = "PARCEL_ORIGINALMESSAGE";
    private static final String PARCEL_MSGDRAFTID = "PARCEL_MSGDRAFTID";
    private static final String PARCEL_ISMSGDRAFT = "PARCEL_ISMSGDRAFT";
    private static final String PARCEL_MSGDRAFTCHANGED = "PARCEL_MSGDRAFTCHANGED";
    // This constant is used to hold parcel data for the message being composed.
    private static final String PARCEL_MESSAGE = "PARCEL_MESSAGE";
    // This constant is used to hold the original ID data of the message being replied to.
    private static final String PARCEL_ORIGINALID = "PARCEL_ORIGINALID";
    // This constant is used for whether or not this is a reply.
    private static final String PARCEL_ISMSGREPLY = "PARCEL_ISMSGREPLY";

    private static final String PARCEL_ADDEDBLURB = "PARCEL_ADDEDBLURB";
    private static final String PARCEL_BLURBLENGTH = "PARCEL_BLURBLENGTH";
    private static final String PARCEL_ISDRAFT_PROVIDER_VALID = "PARCEL_ISDRAFT_PROVIDER_VALID";
    private static final String PARCEL_ISONEPROVIDER = "PARCEL_ISONEPROVIDER";
    private static final String PARCEL_ISRESULTQUESTION = "PARCEL_ISRESULTQUESTION";
    private static final String PARCEL_ISORDEREDTESTQUESTION = "PARCEL_ISORDEREDTESTQUESTION";
    private static final String PARCEL_ISMEDADVICEREQUEST = "PARCEL_ISMEDADVICEREQUEST";
    private static final String PARCEL_ALLOW_ATTACHMENTS = "PARCEL_ALLOW_ATTACHMENTS";
    // This holds the currently-selected attachment index.
    private static final String PARCEL_CURRENTATTACHMENT = "PARCEL_CURRENTATTACHMENT";

    // The providers that the message can be sent to.
    private ArrayList<MessageRecipient> providers;
    // The available subjects.
    private ArrayList<WPCategory> subjects;
    /**
     * Set only for billing requests (fromActivity 5) and null for every other mode, so topic
     * lookups must sit behind isCustomerSvcRequest.
     */
    CustomerServiceSettings customerServiceSettings;
    // The ID of the message that we're replying to, if it's a reply at all.
    private String originalID = "";
    // The message that you are replying to, if it's a reply at all.
    private String originalMessage = "";
    // Flag stating if the original provider could be found.
    private boolean originalProviderFound = false;
    // Flag stating if the subject is custom or not for customer service requests.
    private boolean isCustomSubject = false;
    // If there is only one provider for a personalized list, no need to provide an option for picking.
    private boolean isOneProvider = false;
    // If there is only one subject
    boolean isOneSubject = false;
    // Whether or not attachments are allowed, based on the server's flag.
    private boolean allowAttachments = true;
    // The message text for the result/test-order/medadvice question blurb message.
    private String addedBlurb = "";

    /**
     * The signature with its "\n\n" separator, or empty when the user has none. canSend compares
     * the body against it to reject a message that holds nothing else.
     */
    private String addedSignature = "";

    /**
     * The separator plus the formatted original message, filled only by setupOriginalText for
     * replies and reply drafts.
     */
    private String addedOriginal = "";
    /**
     * Contains the index of the previously-selected providers, for a back action.
     */
    private int selectedRecipientPosition = -1;
    /**
     * Contains the index of the previously-selected subject, for a back action.
     */
    private int selectedSubjectPosition = -1;
    /**
     * Contains the index of the previously-selected customer service reason.
     */
    private int selectedTopicPosition = -1;

    // These will contain the passed-in result provider and ordered test provider.
    private MessageRecipient testResultOrderedByProvider;
    /**
     * Set from the first "extras_providers" entry for ordered-test questions, then swapped for the
     * matching instance from the server list once it is found there.
     */
    private MessageRecipient orderedTestOrderedByProvider;
    // If the passed-in ordered test provider is found.
    private boolean orderedTestOrderedByProviderFound = false;
    // This contains the number of characters of the messageBlurb.
    private int blurbLength;
    // This contains the number of characters of the signature.
    private int signatureLength;
    // This contains the number of characters of the original message text.
    private int originalLength;
    // This will hold the message to send.
    private String messageText = "";
    // This will hold the subject to send.
    private String subjectText = "";
    // The message send button
    private Button sendButton;
    // Whether or not the data is loaded and displayed directly, or through a savedInstanceState.
    private boolean isInstanceStateRestored = false;
    /**
     * True only when the retained object carried providers, settings, and either subjects or a
     * custom subject. isDataReady needs it together with the restored bundle to skip a reload.
     */
    private boolean isNonConfigStateRestored = false;
    // Flags to see if the data was loaded or if it was displayed
    private boolean isDataLoaded = false;
    private boolean isDataDisplayed = false;
    // If this message is requested to be a reply.
    private boolean isMessageReply = false;
    // If this message is requested to be a result question.
    private boolean isResultQuestion = false;
    // If this message is a medical advice request.
    private boolean isMedAdviceRequest = false;
    // If this message is a test order question.
    private boolean isOrderedTestQuestion = false;
    // If this message is about billing.
    private boolean isCustomerSvcRequest = false;
    // Whether the send button sends the message, or shows the failed-to-send message
    // because the original message has failed for some reason.
    private boolean msgCanSend = true;
    // If this message is a saved draft.
    private boolean isMessageDraft = false;
    // OrionMessageDraftDetails containing draft data.
    private OrionMessageDraftDetails draftDetails;
    // If we're getting a draft for reply
    private String originalMessageTextForReplyDraft = "";
    // Data from Orion
    private String draftPublicId;
    /**
     * Containers for attachments that came with the fetched draft. populateDraftAttachmentsList
     * adds them before any new attachment, so index i here is also index i in attachments.
     * processAttachmentChangeLabel, previewSelectedDraftAttachment and the label dialog depend on
     * that when they compare selectedAttachment with this list's size.
     */
    private ArrayList<SHCOrionAttachmentContainer> draftAttachmentContainersFromOrion = new ArrayList<>();
    /**
     * Attachments uploaded into the draft during this session; they follow the fetched ones in
     * attachments.
     */
    private ArrayList<OrionMessageDraftAttachmentDetails> newDraftAttachments = new ArrayList<>();
    /**
     * Blocks a second viewer launch or download while one is open.
     */
    private boolean attachmentDisplayInProgress = false;
    // Set when either a new draft is created or anything in the draft is changed
    private boolean draftWasCreated = false;
    /**
     * Together with draftWasCreated, decides in handleDraftOnExit whether the caller gets
     * RESULT_OK and the draft broadcast.
     */
    private boolean draftWasChanged = false;
    // Used to flag performing operations during attachment change label support
    private boolean attachmentChangeLabelInProgress = false;
    ImageView recipientImageView;
    private TextView recipientNameView;
    ImageView recipientSelectArrow;
    private TextView subjectView;
    private EditText subjectCustSrvView;
    ImageView subjectSelectArrow;
    // The TextView that displays original message for replies.
    private TextView originalMessageForReplyView;
    // The EditText in which you fill out the body of the message.
    private EditText messageView;
    // The TextView that displays prepopulated message.
    private TextView prepopulatedTextView;
    // This is a line to display the number of remaining characters.
    private TextView characterCountTextView;
    // Arrows showing that the attachment list can be scrolled.
    private ImageView rightArrow;
    private ImageView leftArrow;
    // The horizontal bar that contains the rectangles that have the attachments in them
    private LinearLayout attachmentListView;
    private WPHorizontalScrollView attachmentScrollView;
    // Communicates instructions to add attachments, review previews, and modify attachments.
    private TextView attachmentText;
    // The attachments added to the message.
    private List<Attachment> attachments = new ArrayList<>();
    // The group that contains parts involved with atachments.
    private View attachmentGroup;
    // The group that contains the message, recipient, subject, and attachments.
    private RelativeLayout composeParent;
    private View loader;
    // The View that is shown when attachments are loading.
    private View attachmentLoadingView;
    /**
     * Rebuilt by buildAlerts for every added attachment and set back to null by either button, so
     * onDestroy dismisses it only while it is still open.
     */
    private AlertDialog setLabelAlert;
    // The EditText necessary to change the file name of the attachment.
    private EditText editLabelView;
    // The index of the attachment selected, so that when the results come back from the activity
    // launch, the data can be placed correctly in the holder.
    private int selectedAttachment;
    // The selected attachment from Orion.
    private SHCOrionAttachmentContainer selectedAttachmentContainer;
    // Attachment settings returned from server
    private AttachmentSettings attachmentSettings;
    /**
     * Filled by setAttachmentVariables from the server settings.
     */
    private boolean allowPhotos = false;
    private boolean allowVideos = false;
    private boolean allowCapture = false;
    // This flag indicates where the focus should go
    private FocusOn initialFocus = FocusOn.Nothing;
    // Launcher for attaching files.
    private ActivityResultLauncher<Intent> mAttachFileResultLauncher;

    /**
     * Reads the saved values as soon as the platform restores state, so isInstanceStateRestored is
     * set before isDataReady is asked.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Early access state
        unpackInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     * Logs the cancellation of the message when the back key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            WPUtil.audit(new WPLog(WPLog.WPLogType.MedicalAdviceRequest, WPLog.CommandActionType.Get, "Cancel med advice request"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected void onDestroy()
    {
        // Make sure all dialogs dismissed.
        if (setLabelAlert != null)
            setLabelAlert.dismiss();

        // If the draft was changed post the changes
        if (isMessageDraft && shouldSaveDraft())
            createUpdateMessageDraft();

        // The draft save above is only started here; the activity does not wait for its result.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The 100 ms delay lets the scroll view lay out for the new orientation before its
        // children are measured.
        attachmentScrollView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateScrollArrowVisibility();
            }
        }, 100);
    }

    @Override
    public void onBackPressed()
    {
        // Save draft changes before exiting
        if (isMessageDraft)
        {
            // handleDraftOnExit finishes the activity itself, so super.onBackPressed is not called
            // for drafts.
            handleDraftOnExit();
        }
        // Exit without saving
        else super.onBackPressed();
    }

    /**
     * Implements TitledMyChartActivity.doLoad().
     * Performs all lengthy operations necessary to populate the page with data.
     * Sets up the page layout.
     */
    @Override
    public void doLoad()
    {
        Bundle extrasBundle = getIntent().getExtras();
        // The IMAGEUPLOAD feature switch is applied first. Every later assignment in this load,
        // including setAttachmentVariables, either combines with the current value or sets it
        // false, so attachments can only be turned further off.
        allowAttachments = allowAttachments && WPUtil.isFeatureEnabled("IMAGEUPLOAD");
        // If the passed-in activity is a reply.
        if (extrasBundle != null && extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_MESSAGE_DETAILS)
        {
            // We have to get the provider, subject, and original message here.
            isMessageReply = true;
            // providers must be read before replyifyBody, which takes the sender from
            // providers.get(0). For replies, "extras_providers" needs at least one entry.
            providers = extrasBundle.getParcelableArrayList("extras_providers");
            // Build the subject.
            subjectText = getString(R.string.compose_replysubject).concat(extrasBundle.getString("extras_subject"));
            originalID = extrasBundle.getString("extras_original");
            originalMessage = replyifyBody(extrasBundle);
            allowAttachments = allowAttachments && extrasBundle.getBoolean("extras_allow_attachments");
            // With attachments on, the screen waits for the reply attachment settings. Otherwise
            // it is shown at once without any server call.
            if (allowAttachments)
                getReplySettings();
            else
            {
                isDataLoaded = true;
                displayData();
            }
        }
        // If the passed-in activity is a result or ordered test question request.
        else if (extrasBundle != null && (extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_TEST_DETAILS || extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_ORDERED_TEST_DETAILS))
        {
            // We have to get the provider, subject, and body here.
            if (extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_TEST_DETAILS)
            {
                isResultQuestion = true;
                ArrayList<MessageRecipient> resultRecipients = extrasBundle.getParcelableArrayList("extras_providers");
                // A result question may arrive with no provider. testResultOrderedByProvider then
                // stays null, and doDisplay skips the preselection.
                if (!resultRecipients.isEmpty())
                    testResultOrderedByProvider = resultRecipients.get(0);
            }
            else
            {
                isOrderedTestQuestion = true;
                ArrayList<MessageRecipient> orderedTestRecipients = extrasBundle.getParcelableArrayList("extras_providers");
                // An ordered-test question expects at least one provider in the extras.
                orderedTestOrderedByProvider = orderedTestRecipients.get(0);
            }

            subjectText = extrasBundle.getString("extras_subject");
            addedBlurb = extrasBundle.getString("extras_body");
            // blurbLength is kept for the saved state. The blurb itself goes into
            // prepopulatedTextView and the draft body, never into messageView.
            blurbLength = addedBlurb.length();
            getMessageRecipientsAndSubjects();
        }
        // If the passed-in activity is a billing request.
        else if (extrasBundle != null && extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_BILLING)
        {
            isCustomerSvcRequest = true;
            // Attachments disabled for billing.
            allowAttachments = false;
            getCustomerServiceSettings();
        }
        // If we are dealing with a draft
        else if (extrasBundle != null && extrasBundle.getInt("fromActivity") == Constants.ACTIVITY_MESSAGES_DRAFTS)
        {
            // The draft is identified by this public ID; everything else is fetched for it before
            // the screen is built.
            draftPublicId = extrasBundle.getString("DraftPublicId");
            isMessageDraft = true;
            getDraftMessageByDraftId(draftPublicId);
        }
        // If we are dealing with a new message
        else
        {
            // Any other or missing "fromActivity" value, including no extras at all, opens a new
            // medical advice message.
            isMedAdviceRequest = true;
            getMessageRecipientsAndSubjects();
        }
        // Registers the activity result launcher.
        registerAttachFileResultLauncher();
    }

    /**
     * Registers the activity result launcher for attaching files.
     */
    private void registerAttachFileResultLauncher() {
        // Initialize the activity result launcher.
        mAttachFileResultLauncher =
                registerForActivityResult(new ActivityResultContract<Intent, Intent>() {

                            // The picker's result carries neither the request code nor the capture
                            // URI. createIntent remembers both from the launch intent, and
                            // parseResult copies them onto whatever result comes back.
                            private int mRequestCode = 0;
                            private String mMediaUriString;

                            @Override
                            public Intent createIntent(Context context, Intent input) {
                                mRequestCode = input.getIntExtra("extras_request_code", 0);
                                mMediaUriString = input.getStringExtra("extras_media_uri_string");
                                return input;
                            }

                            @Override
                            public Intent parseResult(int resultCode, Intent intent) {
                                // A cancelled pick can come back with no intent. A new one is made
                                // so the result code still reaches the callback.
                                if (intent == null) {
                                    intent = new Intent();
                                }
                                intent.putExtra("extras_result_code", resultCode);
                                intent.putExtra("extras_request_code", mRequestCode);
                                intent.putExtra("extras_media_uri_string", mMediaUriString);
                                return intent;
                            }
                        }, new ActivityResultCallback<Intent>() {
                            @Override
                            public void onActivityResult(Intent result) {
                                if (result == null)
                                    return;
                                // If the result is not ok, consider the user is aborting
                                int resultCode = result.getIntExtra("extras_result_code", RESULT_CANCELED);
                                // Any result other than RESULT_OK, including the RESULT_CANCELED
                                // default when the extra is missing, counts as the user backing
                                // out.
                                if (resultCode != RESULT_OK)
                                    return;

                                // Check request code
                                int requestCode = result.getIntExtra("extras_request_code", 0);
                                // Unknown request codes, including the 0 default, match no case
                                // and do nothing.
                                switch (requestCode)
                                {
                                    // Images (captured, picked) and videos (captured, picked).
                                    case Constants.REQUEST_CODE_CAPTURE_PICTURE:
                                    case Constants.REQUEST_CODE_SELECT_PICTURE:
                                    case Constants.REQUEST_CODE_CAPTURE_VIDEO:
                                    case Constants.REQUEST_CODE_SELECT_VIDEO: {
                                        Uri mediaCapture = null;
                                        // The captured image's uri is kept in the extras.
                                        if (requestCode == Constants.REQUEST_CODE_CAPTURE_PICTURE)
                                        {
                                            // For a capture, the file lives at the URI handed over
                                            // at launch, so the remembered string is used rather
                                            // than the result data.
                                            String mediaUriString = result.getStringExtra("extras_media_uri_string");
                                            if (!WPString.isNullOrEmpty(mediaUriString))
                                            {
                                                mediaCapture = Uri.parse(mediaUriString);
                                            }
                                        }
                                        else // Other intents
                                        {
                                            mediaCapture = result.getData();
                                        }

                                        if (mediaCapture == null || mediaCapture.toString().length() <= 0)
                                        {
                                            // A file path for the media could not be found.
                                            displayOkAlert(R.string.attach_filenotfounderror);
                                            break;
                                        }

                                        // Obtain the mediafile from the given uri.
                                        final WPMediaFile mediaFile = new WPMediaFile(ComposeActivity.this, mediaCapture);

                                        // Initial validation
                                        boolean isValid;
                                        Attachment.AttachmentType attachmentType;

                                        // Set up the attachment.
                                        if (requestCode == Constants.REQUEST_CODE_SELECT_PICTURE || requestCode == Constants.REQUEST_CODE_CAPTURE_PICTURE)
                                        {
                                            attachmentType = Attachment.AttachmentType.IMAGE;
                                            // Make sure the image is small enough, and not the wrong type.
                                            mediaFile.setMaxImageAttachmentSize(attachmentSettings.getMaxImageSize());
                                            // Images are checked only for their extension here.
                                            // The size limit goes to the media file on the line
                                            // above instead.
                                            isValid = isImageAttachmentValid(mediaFile.getKilobytes(), mediaFile.getExtension(), true);
                                        }
                                        else
                                        {
                                            attachmentType = Attachment.AttachmentType.VIDEO;
                                            isValid = isVideoAttachmentValid(mediaFile.getKilobytes(), mediaFile.getExtension(), true);
                                        }

                                        // The type is set whether or not validation passed, but
                                        // only valid files go on to become attachments.
                                        mediaFile.setType(attachmentType);
                                        // Generate the attachment file event
                                        if (isValid)
                                        {
                                            if (WPDeviceUtil.isExternalStorageWriteable())
                                            {
                                                // The attachment group stays hidden behind the
                                                // loader until addAttachment runs, which shows it
                                                // again on both success and failure.
                                                showAttachmentLoading(true);

                                                // Copy the stream to a local file if there is no file path yet.
                                                if (WPString.isNullOrEmpty(mediaFile.getFilePath()))
                                                {
                                                    // A URI with no local file path is first copied to a
                                                    // local file; filifyStreamUri then builds and adds
                                                    // the attachment itself.
                                                    filifyStreamUri(mediaFile);
                                                }
                                                else
                                                {
                                                    // Prepare to generate an attachment
                                                    new AsyncTask<WPMediaFile, Integer, Attachment>()
                                                    {
                                                        @Override
                                                        protected Attachment doInBackground(WPMediaFile... params)
                                                        {
                                                            WPMediaFile mediaFile = params[0];

                                                            // Runs off the UI thread because building the
                                                            // attachment may decode the image or video for a
                                                            // thumbnail.
                                                            return generateAttachment(mediaFile);
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Attachment result)
                                                        {
                                                            // Add attachment
                                                            addAttachment(result);
                                                        }
                                                    }.execute(mediaFile);
                                                }
                                            }
                                            else
                                            {
                                                Toast.makeText(ComposeActivity.this, R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        break;
                                    }
                                    // Files.
                                    case Constants.REQUEST_CODE_SELECT_FILE: {
                                        final Uri mediaCapture = result.getData();
                                        // If there is no specific file, we have no file.
                                        if (mediaCapture == null || mediaCapture.toString().length() <= 0)
                                        {
                                            displayOkAlert(R.string.attach_filenotfounderror);
                                            break;
                                        }

                                        final WPMediaFile mediaFile = new WPMediaFile(ComposeActivity.this, mediaCapture);
                                        // Files share the image size limit, which
                                        // isFileAttachmentValid applies only to PDFs.
                                        mediaFile.setMaxImageAttachmentSize(attachmentSettings.getMaxImageSize());

                                        // Initial validation
                                        final boolean isValid = isFileAttachmentValid(mediaFile.getKilobytes(), mediaFile.getExtension(), true);

                                        if (isValid)
                                        {
                                            // A generic file's type follows its extension, which
                                            // decides its thumbnail icon and how it is uploaded
                                            // into a draft.
                                            mediaFile.setType(SHCMiscUtilities.getAttachmentTypeFromFileExtension(mediaFile.getExtension()));
                                            if (WPDeviceUtil.isExternalStorageWriteable())
                                            {
                                                // Copy the stream to a local file if there is no file path yet.
                                                if (WPString.isNullOrEmpty(mediaFile.getFilePath()))
                                                {
                                                    // Files without a local path reach addAttachment
                                                    // through filifyStreamUri.
                                                    filifyStreamUri(mediaFile);
                                                }
                                                else
                                                {
                                                    // Prepare to generate an attachment
                                                    new AsyncTask<WPMediaFile, Integer, Attachment>()
                                                    {
                                                        @Override
                                                        protected Attachment doInBackground(WPMediaFile... params)
                                                        {
                                                            return generateAttachment(params[0]);
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Attachment result)
                                                        {
                                                            // Add attachment
                                                            addAttachment(result);
                                                        }
                                                    }.execute(mediaFile);
                                                }
                                            }
                                            else
                                            {
                                                Toast.makeText(ComposeActivity.this, R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        });
    }

    /**
     * Saves data that will be needed when re-displaying the view if orientation change occurs.
     */
    @Override
    protected void packInstanceState(Bundle savedInstanceState)
    {
        // We want to hold onto the currently selected provider.
        savedInstanceState.putInt(PARCEL_SELECTEDRECIPIENT, selectedRecipientPosition);
        // Every value read in unpackInstanceState must be written here under the same key. The
        // draft fields are always written but read back only when isMessageDraft is true.
        savedInstanceState.putBoolean(PARCEL_CUSTOMSUBJECT, isCustomSubject);
        savedInstanceState.putBoolean(PARCEL_ALLOW_ATTACHMENTS, allowAttachments);
        savedInstanceState.putInt(PARCEL_SELECTEDSUBJECT, selectedSubjectPosition);
        savedInstanceState.putString(PARCEL_ORIGINALMESSAGE, originalMessage);
        savedInstanceState.putString(PARCEL_MSGDRAFTID, draftPublicId);
        savedInstanceState.putBoolean(PARCEL_ISMSGDRAFT, isMessageDraft);
        savedInstanceState.putBoolean(PARCEL_MSGDRAFTCHANGED, draftWasChanged);
        savedInstanceState.putBoolean(PARCEL_ISDRAFT_PROVIDER_VALID, originalProviderFound);
        savedInstanceState.putBoolean(PARCEL_ISONEPROVIDER, isOneProvider);

        // Add text to messageView
        String bodyText = "";
        // messageView can be null if state is saved before the views exist; the body is then saved
        // as empty.
        if(messageView != null)
        {
            bodyText = messageView.getText().toString();
        }
        savedInstanceState.putString(PARCEL_MESSAGE, bodyText);

        // Add subject text
        String subjectText;
        // The typed subject lives in subjectCustSrvView for custom and billing subjects, and in
        // subjectView otherwise.
        if(isCustomSubject || isCustomerSvcRequest)
        {
            subjectText = subjectCustSrvView.getText().toString();
        }
        else
        {
            subjectText = subjectView.getText().toString();
        }
        if(TextUtils.isEmpty(subjectText))
        {
            subjectText = "";
        }
        savedInstanceState.putString(PARCEL_SUBJECT, subjectText);

        // We want to hold onto the selected Topic also..
        if (isCustomerSvcRequest)
            savedInstanceState.putInt(PARCEL_SELECTEDTOPIC, selectedTopicPosition);
        savedInstanceState.putString(PARCEL_ORIGINALID, originalID);
        savedInstanceState.putBoolean(PARCEL_ISMSGREPLY, isMessageReply);
        // Some other info.
        savedInstanceState.putBoolean(PARCEL_ISRESULTQUESTION, isResultQuestion);
        savedInstanceState.putBoolean(PARCEL_ISORDEREDTESTQUESTION, isOrderedTestQuestion);
        savedInstanceState.putBoolean(PARCEL_ISMEDADVICEREQUEST, isMedAdviceRequest);
        savedInstanceState.putString(PARCEL_ADDEDBLURB, addedBlurb);
        savedInstanceState.putInt(PARCEL_BLURBLENGTH, blurbLength);

        // And the attachments.
        savedInstanceState.putInt(PARCEL_CURRENTATTACHMENT, selectedAttachment);
    }

    /**
     * Grabs the data saved by packInstanceState() in case orientation change happens.
     * This way, doLoad()'s data is accessible, and the data is set up properly
     * instead of being reset.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        // Defaults match the field starting values (-1 for no selection, false for flags), except
        // allowAttachments, which comes back false when the key is absent.
        selectedRecipientPosition = savedInstanceState.getInt(PARCEL_SELECTEDRECIPIENT, -1);
        isCustomSubject = savedInstanceState.getBoolean(PARCEL_CUSTOMSUBJECT, false);
        allowAttachments = savedInstanceState.getBoolean(PARCEL_ALLOW_ATTACHMENTS, false);
        selectedSubjectPosition = savedInstanceState.getInt(PARCEL_SELECTEDSUBJECT, -1);
        // The topic key is written only for billing requests, so other modes restore -1 here.
        selectedTopicPosition = savedInstanceState.getInt(PARCEL_SELECTEDTOPIC, -1);
        originalMessage = savedInstanceState.getString(PARCEL_ORIGINALMESSAGE);
        messageText = savedInstanceState.getString(PARCEL_MESSAGE);
        subjectText = savedInstanceState.getString(PARCEL_SUBJECT);
        originalID = savedInstanceState.getString(PARCEL_ORIGINALID);
        isMessageReply = savedInstanceState.getBoolean(PARCEL_ISMSGREPLY, false);
        isResultQuestion = savedInstanceState.getBoolean(PARCEL_ISRESULTQUESTION, false);
        isMedAdviceRequest = savedInstanceState.getBoolean(PARCEL_ISMEDADVICEREQUEST, false);
        addedBlurb = savedInstanceState.getString(PARCEL_ADDEDBLURB);
        blurbLength = savedInstanceState.getInt(PARCEL_BLURBLENGTH, 0);
        selectedAttachment = savedInstanceState.getInt(PARCEL_CURRENTATTACHMENT);
        isOneProvider = savedInstanceState.getBoolean(PARCEL_ISONEPROVIDER, false);
        isOrderedTestQuestion = savedInstanceState.getBoolean(PARCEL_ISORDEREDTESTQUESTION, false);
        isMessageDraft = savedInstanceState.getBoolean(PARCEL_ISMSGDRAFT, false);
        // Draft-only keys are read only when the draft flag was saved; otherwise the fields keep
        // their defaults.
        if(isMessageDraft)
        {
            draftPublicId = savedInstanceState.getString(PARCEL_MSGDRAFTID);
            originalProviderFound = savedInstanceState.getBoolean(PARCEL_ISDRAFT_PROVIDER_VALID, false);
            draftWasChanged = savedInstanceState.getBoolean(PARCEL_MSGDRAFTCHANGED, false);
        }
        isInstanceStateRestored = true;
    }

    /**
     * Packs the attachment list in preparation for switching an orientation.
     * This way, we won't need to regenerate thumbnails or re-query the mediastore.
     */
    @Override
    protected Object packNonConfigurationInstance()
    {
        // Objects are handed over as they are across the configuration change, so attachments keep
        // their thumbnails and the server lists need not be fetched again.
        StorageContainer container = new StorageContainer();
        container.providers = providers;
        container.subjects = subjects;
        container.attachments = attachments;
        container.allowCapture = allowCapture;
        container.allowPhotos = allowPhotos;
        container.allowVideos = allowVideos;
        container.settings = attachmentSettings;
        if (draftDetails != null)
            container.messageDraftDetails = draftDetails;

        // Only subject and message focus survive a rotation; any other focused view comes back as
        // Nothing.
        if (subjectView.hasFocus())
            container.focus = FocusOn.SubjectBox;
        else if (messageView.hasFocus())
            container.focus = FocusOn.MessageBox;
        else
            container.focus = FocusOn.Nothing;

        return container;
    }

    /**
     * Unpacks the attachment list when switching an orientation.
     * This way, we won't need to regenerate thumbnails or re-query the mediastore.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object container)
    {
        StorageContainer store = (StorageContainer)container;

        if (store != null)
        {
            providers = store.providers;
            subjects = store.subjects;
            attachments = store.attachments;
            initialFocus = store.focus;
            attachmentSettings = store.settings;
            allowCapture = store.allowCapture;
            allowPhotos = store.allowPhotos;
            allowVideos = store.allowVideos;
            draftDetails = store.messageDraftDetails;
        }

        // Data counts as restored only when every list the display needs is present. Subjects may
        // be missing only when the subject is typed by the user.
        isNonConfigStateRestored = ((isCustomSubject || subjects != null) && providers != null && attachmentSettings != null);

        return isNonConfigStateRestored;
    }

    // This is the enum for where the focus needs to be set
    private enum FocusOn
    {
        ProviderSelection,
        SubjectSelection,
        SubjectBox,
        MessageBox,
        Nothing
    }

    private enum AttachmentOption
    {
        ImagePick,
        ImageTake,
        VideoPick,
        VideoTake,
        None
    }

    /**
     * Carries the loaded lists, attachments and settings between packNonConfigurationInstance and
     * unpackNonConfigurationInstance.
     */
    private class StorageContainer
    {
        private ArrayList<MessageRecipient> providers;
        private ArrayList<WPCategory> subjects;
        private List<Attachment> attachments;
        private OrionMessageDraftDetails messageDraftDetails;
        private FocusOn focus;
        private AttachmentSettings settings;
        private boolean allowCapture;
        private boolean allowPhotos;
        private boolean allowVideos;
    }
    /**
     * Sets up the basic layout.
     */
    @Override
    protected void setupBasicLayout()
    {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root = findViewById(R.id.Compose_Root);

        composeParent = findViewById(R.id.Compose_Parent);

        // Set up loading while the load() method runs.
        loader = inflater.inflate(R.layout.loadingdialog, root, false);
        setTitle(CustomStrings.get(this, CustomStrings.StringType.MedAdviceTitle));
        root.addView(loader);

        // Get our fields!
        initViews();

        // Send the message when we hit the send button.
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Once a reply has failed to send, msgCanSend stays false and the button only
                // shows the failure options.
                if(msgCanSend)
                    doSend();
                else
                    showOptionsForFailedMessage();
            }
        });
    }

    /**
     * Displays all components of the layout.
     */
    @Override
    protected void displayData()
    {
        // Append the restored message text to the view
        messageView.setText(messageView.getText() + messageText);
        // We only want to load certain data, ie. message and subject, so we differentiate
        // between a reply request and non reply.
        if (isMessageReply && !isMessageDraft)
        {
            // setupOriginalText must run before canSend, since originalLength feeds its checks.
            setupOriginalText();
            doDisplay();
            messageView.requestFocus(View.FOCUS_FORWARD);
            // The cursor goes to the start of the body.
            messageView.setSelection(0);

            enableSendButton(canSend(false));
            WPUtil.audit(new WPLog(WPLog.WPLogType.Messaging, WPLog.CommandActionType.Put, "new reply to message"));
        }
        // If the caller was a result question.
        else if (isResultQuestion || isOrderedTestQuestion)
        {
            // Append the signature to the user text.
            addSignature();

            //Set up text for auto text view
            prepopulatedTextView.setText(addedBlurb);
            // Add the text
            if (!isResultQuestion)
                prepopulatedTextView.setVisibility(View.VISIBLE);

            // Actually display the data.
            doDisplay();
            if (isDataLoaded)
            {
                // Setting the text again after doDisplay runs it through the input filters
                // doDisplay has just installed.
                messageView.setText(messageView.getText());
            }

            enableSendButton(canSend(false));
            if (isResultQuestion)
                WPUtil.audit(new WPLog(WPLog.WPLogType.MedicalAdviceRequest, WPLog.CommandActionType.Put, "new test result message"));
            else
                WPUtil.audit(new WPLog(WPLog.WPLogType.MedicalAdviceRequest, WPLog.CommandActionType.Put, "ordered test message"));
        }
        // Customer service request
        else if (isCustomerSvcRequest)
        {
            doDisplay();
        }
        else if (isMessageDraft)
        {
            doDisplay();
        }
        // Only a default request is here.
        else
        {
            addSignature();
            doDisplay();
            WPUtil.audit(new WPLog(WPLog.WPLogType.Messaging, WPLog.CommandActionType.Get, "medAdvice-form"));
        }

        // An empty recipient moves the focus to the recipient line, overriding any focus restored
        // from a rotation.
        if (TextUtils.isEmpty(recipientNameView.getText()))
            initialFocus = FocusOn.ProviderSelection;

        // This will put the cursor in the correct position.
        handleFocus();

        // Set the send button enabled or not.
        enableSendButton(canSend(false));
        isDataDisplayed = true;
    }

    /**
     * Deletes the selected draft attachment once the user confirms the deletion.
     */
    @Override
    protected void yesClicked()
    {
        // The local attachment is removed only after the server confirms the delete; on failure
        // nothing changes. An attachment with no match in either list is not deleted at all.
        OrionMessageDraftAttachmentDetails selectedAttachmentToDelete = findSelectedDraftAttachment();

        if (selectedAttachmentToDelete != null)
        {
            final String draftAttachmentToDeletePublicId = selectedAttachmentToDelete.getAttachmentPublicId();
            // Delete Orion attachment
            MessageService.deleteDraftMessageAttachment(selectedAttachmentToDelete.getParentMessagePublicId(), selectedAttachmentToDelete.getAttachmentPublicId(),
                    new MessageService.OnDraftAttachmentDeletedListener()
                    {
                        @Override
                        public void onDraftAttachmentDeletedSuccess()
                        {
                            // Update UI once we have confirmation from Orion that attachment has been deleted
                            removeAttachmentFromView();
                            // If the last attachment was removed, mark the draft as changed
                            if (attachments.size() == 0)
                                draftWasChanged = true;
                            // Remove associated container from SHCOrionAttachmentContainer's list if it exists.
                            // This list is populated when downloading an old draft message that has attachments.
                            for (int i = 0; i < draftAttachmentContainersFromOrion.size(); i++)
                            {
                                // Each public ID is expected in only one of the two lists, so the
                                // method returns after the first removal.
                                OrionMessageDraftAttachmentDetails orionDraftAttachmentDetails = draftAttachmentContainersFromOrion.get(i).getOrionDraftAttachment();
                                if (draftAttachmentToDeletePublicId.equalsIgnoreCase(orionDraftAttachmentDetails.getAttachmentPublicId()))
                                {
                                    draftAttachmentContainersFromOrion.remove(i);
                                    return;
                                }
                            }
                            // Remove associated attachment from  newDraftAttachments list if it exists.
                            // This list is populated when attaching a new file to to the draft message.
                            for (int i = 0; i < newDraftAttachments.size(); i++)
                            {
                                OrionMessageDraftAttachmentDetails orionDraftAttachmentDetails = newDraftAttachments.get(i);
                                if (draftAttachmentToDeletePublicId.equalsIgnoreCase(orionDraftAttachmentDetails.getAttachmentPublicId()))
                                {
                                    newDraftAttachments.remove(i);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onDraftAttachmentDeletedFailed()
                        {
                        }
                    });
        }
    }

    /**
     * Re-aligns attachments when one attachment is removed
     */
    private void removeAttachmentFromView()
    {
        // Removes the entry, then redraws from the removed index up to the old last index, which
        // is now the empty paperclip slot. Example: 3 attachments with a maximum of 5; removing
        // index 1 leaves 2, redraws slots 1 and 2, then drops view 3, so 3 views remain (2 filled
        // plus one empty). When the list was full (5 of 5), no view is dropped, because the old
        // last view becomes the empty slot.
        attachments.remove(selectedAttachment);
        for (int i = selectedAttachment; i <= attachments.size(); ++i)
            setThumbnail(i);
        // Keep the max number of thumbnails that are currently present.
        if (attachments.size() + 1 < attachmentSettings.getMaxAllowed())
            attachmentListView.removeViewAt(attachments.size() + 1);
        // Update the views.
        updateAttachmentViews();
    }

    /**
     * Finds the corresponding draft attachment and returns it
     *
     * @return the selected draft attachment or null if not found
     */
    private OrionMessageDraftAttachmentDetails findSelectedDraftAttachment()
    {
        // Get the selected attachment
        Attachment selectedAttachment = attachments.get(this.selectedAttachment);
        // Find the corresponding draft attachment from Orion
        OrionMessageDraftAttachmentDetails draftAttachment = null;
        // Fetched draft attachments are searched first, then those uploaded this session. Matching
        // is by public ID, so an attachment that was never uploaded gives null.
        for (SHCOrionAttachmentContainer orionAttachmentContainer : draftAttachmentContainersFromOrion)
        {
            OrionMessageDraftAttachmentDetails draftAttachmentItem = orionAttachmentContainer.getOrionDraftAttachment();
            // Locate attachment corresponding to the selected one on the view
            if (draftAttachmentItem.getAttachmentPublicId().equals(selectedAttachment.getDraftAttachmentPublicId()))
            {
                draftAttachment = draftAttachmentItem;
                break;
            }
        }
        // If attachment not found in Orion attachments list then search the newly added attachments
        if (draftAttachment == null)
        {
            for (OrionMessageDraftAttachmentDetails draftAttachmentItem : newDraftAttachments)
            {
                // Locate attachment corresponding to the selected one on the view
                if (draftAttachmentItem.getAttachmentPublicId().equals(selectedAttachment.getDraftAttachmentPublicId()))
                {
                    draftAttachment = draftAttachmentItem;
                    break;
                }
            }
        }
        return draftAttachment;
    }

    /**
     * Returns MessageRecipient from list of available providers given its public ID.
     *
     * @param providerId
     * @return provider
     */
    private MessageRecipient findRecipientInAvailableProviders(String providerId, ArrayList<MessageRecipient> providersList)
    {
        MessageRecipient provider = null;

        if (providersList != null)
        {
            if (providersList.size() > 0)
            {
                for (MessageRecipient orionProvider : providersList)
                {
                    String providerIdToSearch = orionProvider.getId();
                    // Exact, case-sensitive ID match. A null or empty list gives null.
                    if (providerIdToSearch.equals(providerId))
                    {
                        provider = orionProvider;
                        break;
                    }
                }
            }
        }

        return provider;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A closed viewer allows showDraftAttachment to open one again, whatever its result.
        if (requestCode == Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED)
            attachmentDisplayInProgress = false;
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode)
        {
            // Subject or topic selected.
            case Constants.REQUEST_CODE_SELECT_MSG_SUBJECT_DONE:
                // REQUEST_CODE_SELECT_MSG_SUBJECT_DONE answers both pickers: the position is a
                // subject for normal messages and a topic for billing requests.
                int subjectposition = data.getIntExtra("SelectedPosition", -1);
                if (subjectposition != -1)
                {
                    if (!isCustomerSvcRequest)
                    {
                        selectedSubjectPosition = subjectposition;
                        subjectView.setText(subjects.get(selectedSubjectPosition).getName());
                    }
                    else
                    {
                        selectedTopicPosition = subjectposition;
                        recipientNameView.setText(customerServiceSettings.getTopicList().get(selectedTopicPosition).getName());
                    }
                }
                // Refresh to see if the button should be enabled.
                enableSendButton(canSend(false));
                break;
            // Recipient selected.
            case Constants.REQUEST_CODE_SELECT_MSG_RECIPIENT_DONE:
                // -1 means no selection came back, and the current recipient text stays as it is.
                selectedRecipientPosition = data.getIntExtra("SelectedPosition", -1);
                if (selectedRecipientPosition != -1)
                {
                    // Since the provider was selected from the list, the provider should have been found.
                    originalProviderFound = true;
                    recipientNameView.setText(providers.get(selectedRecipientPosition).getName());
                    // Provider images are cached by display name, not by ID.
                    Bitmap providerImage = ProviderImageCache.getInstance().getImage(providers.get(selectedRecipientPosition).getName());
                    if (providerImage != null)
                    {
                        recipientImageView.setImageBitmap(providerImage);
                        recipientImageView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        recipientImageView.setImageResource(R.drawable.ic_shield);
                        recipientImageView.setVisibility(View.VISIBLE);
                    }
                }

                // Refresh to see if the button should be enabled.
                enableSendButton(canSend(false));
                break;
            // Finished viewing the file, reset the view/download flag.
            case Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED:
                // Allows showDraftAttachment to open a viewer again.
                attachmentDisplayInProgress = false;
                break;
        }
    }

    /**
     * If draft is created then save the attachment to Orion
     *
     * @param newAttachment The attachment that was added to the view
     */
    private void saveNewDraftMessageAttachment(final Attachment newAttachment)
    {
        // An attachment already in the draft is uploaded again only when its label has changed.
        if (!shouldSaveDraftAttachment(newAttachment))
            return;

        //Get parent message PublicId from the draft details bean created if this is a new draft or from the
        //already existing detail bean if this is an existing draft
        final String parentId = draftDetails.getPublicId();

        // Found through selectedAttachment, so this method must run while selectedAttachment
        // indexes newAttachment. A new attachment with no public ID yet matches nothing here and
        // takes the plain save path below.
        final OrionMessageDraftAttachmentDetails existingdraftAttachment = findSelectedDraftAttachment();

        // Get file content
        String encodedContentToSend = "";
        // The extension checks compare against upper-case names, except BMP, which ignores case.
        // Images are re-encoded through getImageBytes rather than sent as the raw file.
        if (newAttachment.getType() == Attachment.AttachmentType.IMAGE && (newAttachment.getExtension().equals("JPEG") || newAttachment.getExtension().equals("JPG") ||
                newAttachment.getExtension().equals("PNG") || newAttachment.getExtension().equalsIgnoreCase("BMP")))
        {
            Bitmap imageBitmap = null;
            try
            {
                imageBitmap = BitmapFactory.decodeFile(newAttachment.getPath());
            }
            catch (OutOfMemoryError error)
            {
                Log.e(TAG, "OutOfMemoryError! after BitmapFactory.decodeFile()");
            }
            if (imageBitmap != null)
            {
                // getImageBytes recycles imageBitmap, so the bitmap must not be used after this
                // call.
                byte[] imageBytes = getImageBytes(imageBitmap, newAttachment.getExtension());
                if (imageBytes != null)
                {
                    encodedContentToSend = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }
            }
        }
        else if (newAttachment.getType() == Attachment.AttachmentType.PDF)
        {
            try
            {
                // PDFs are sent byte for byte. Any type other than image or PDF leaves the content
                // empty, so nothing is uploaded.
                byte[] pdfBytes = convertFileToBytes(newAttachment.getFileUri().getPath());
                encodedContentToSend = Base64.encodeToString(pdfBytes, Base64.DEFAULT);
            }
            catch (Exception ex)
            {
                Log.e(TAG,"Get PDF file exception");
            }
        }
        // An empty encoding skips the upload without any message. This happens on a failed decode,
        // a read error or a type other than image or PDF.
        if (!TextUtils.isEmpty(encodedContentToSend))
        {
            if (existingdraftAttachment != null)
            {
                // Renaming an uploaded attachment means uploading its content again. The old
                // server copy is deleted first, and the new one is saved only after that delete
                // succeeds, so a failed delete leaves the server copy as it was.
                final String encodedContentToSendCopy = encodedContentToSend;
                // Delete Orion attachment
                MessageService.deleteDraftMessageAttachment(existingdraftAttachment.getParentMessagePublicId(), existingdraftAttachment.getAttachmentPublicId(),
                        new MessageService.OnDraftAttachmentDeletedListener()
                        {
                            @Override
                            public void onDraftAttachmentDeletedSuccess()
                            {
                                MessageService.saveDraftMessageAttachment(newAttachment.getLabel(), encodedContentToSendCopy, parentId, new MessageService.OnDraftAttachmentSavedListener()
                                {
                                    // The stored record takes the new ID and file name. Later
                                    // lookups by public ID, and the label comparison in
                                    // shouldSaveDraftAttachment, then see the renamed copy instead
                                    // of the deleted one.
                                    @Override
                                    public void onDraftAttachmentSavedSuccess(String newAttachmentPublicId)
                                    {
                                        // media file is saved on Orion side
                                        existingdraftAttachment.setAttachmentPublicId(newAttachmentPublicId);
                                        // Keep the new label as the file name
                                        existingdraftAttachment.setFileName(newAttachment.getLabel());
                                        // Copy over the attachment public id so that we can reference it if we later delete this attachment.
                                        newAttachment.setDraftAttachmentPublicId(newAttachmentPublicId);
                                    }

                                    @Override
                                    public void onDraftAttachmentSavedFailed()
                                    {
                                        Log.e(TAG,"onDraftAttachmentSavedFailed()");
                                    }
                                });
                            }

                            @Override
                            public void onDraftAttachmentDeletedFailed()
                            {
                                Log.e(TAG,"onDraftAttachmentDeletedFailed()");
                            }
                        });
            }
            else
            {
                MessageService.saveDraftMessageAttachment(newAttachment.getLabel(), encodedContentToSend, parentId, new MessageService.OnDraftAttachmentSavedListener()
                {
                    @Override
                    public void onDraftAttachmentSavedSuccess(String newAttachmentPublicId)
                    {
                        // The record built here is what findSelectedDraftAttachment and yesClicked
                        // later find by public ID.
                        OrionMessageDraftAttachmentDetails newOrionDraftAttachment = OrionEpicObjectMappingUtil.convertEpicAttachmentToOrionDraftAttachment(newAttachment);
                        // media file is saved on Orion side
                        newOrionDraftAttachment.setParentMessagePublicId(parentId);
                        newOrionDraftAttachment.setAttachmentPublicId(newAttachmentPublicId);
                        // Copy over the attachment public id so that we can reference it if we later delete this attachment.
                        newAttachment.setDraftAttachmentPublicId(newAttachmentPublicId);
                        // If newDraftAttachments is empty, it that means a new draft attachment is created
                        if (newDraftAttachments.isEmpty())
                            draftWasChanged = true;
                        // It is added after the emptiness check above, so only the first upload of
                        // the session sets draftWasChanged.
                        newDraftAttachments.add(newOrionDraftAttachment);
                    }

                    @Override
                    public void onDraftAttachmentSavedFailed()
                    {
                        Log.e(TAG,"onDraftAttachmentSavedFailed()");
                    }
                });
            }
        }
    }

    /**
     * Reads the file at the given path into a byte array
     *
     * @param filename
     * @return the file's bytes
     */
    private byte[] convertFileToBytes(String filename) throws FileNotFoundException, IOException
    {
        // Reads the whole file into memory. A read error stops the copy and returns the bytes read
        // so far.
        File file = new File(filename);
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream ous = null;
        ous = new ByteArrayOutputStream();
        // Reads 1024 bytes at a time. The last read may be shorter, and only c bytes of it are
        // written.
        byte[] buffer = new byte[1024];
        int c = 0;
        try
        {
            while((c = fis.read(buffer)) != -1)
            {
                ous.write(buffer, 0, c);
            }
        }
        catch(IOException ex)
        {
            ex.getMessage();
        }
        return ous.toByteArray();
    }

    /**
     * Enables or disables the loader for attachments.
     *
     * @param show True if visible, false if not
     */
    private void showAttachmentLoading(boolean show)
    {
        // The loader and the attachment group swap places and are never shown together.
        attachmentGroup.setVisibility(show ? View.GONE : View.VISIBLE);
        attachmentLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * To comfortably send a message with video attachments, a number of conditions are checked:</br>
     * 1.  The extension must be allowed by the attachment settings.</br>
     * 2.  The size of the file must not exceed the maximum video size.</br>
     *
     * @param size The size of the file in kilobytes.
     * @param ext  The extension of the file.
     * @return True if the video attachment is valid, false if otherwise.
     */
    private boolean isVideoAttachmentValid(long size, String ext, boolean showAlert)
    {
        String validationMessage = null;
        // The extension is checked before the size, so a file with both problems reports only the
        // extension. Both sides are in kilobytes; for example, 20480 against a limit of 10240
        // fails.
        if (!attachmentSettings.isVideoExtensionAllowed(ext))
            validationMessage = getString(R.string.attach_wrongvideoextension, ext, formatExtensionList(attachmentSettings.getAllowedVideoExtensions()));
        else if (size > attachmentSettings.getMaxVideoSize())
            validationMessage = getString(R.string.attach_videotoolarge, String.valueOf(size), String.valueOf(attachmentSettings.getMaxVideoSize()));
        else
            return true;

        // If we make it here, it means we have a validation message.
        if (showAlert && !WPString.isNullOrEmpty(validationMessage))
            displayOkAlert(validationMessage, "", false);

        return false;
    }

    /**
     * Checks that the image extension is allowed by the attachment settings.
     *
     * @param size The size of the file in kilobytes.
     * @param ext  The extension of the file.
     * @return True if the image attachment is valid, false if otherwise,
     * along with a descriptive message on why the attachment is invalid
     */
    private boolean isImageAttachmentValid(long size, String ext, boolean showAlert)
    {
        String validationMessage = null;
        // Images are never rejected for size here; the size argument is not compared.
        if (!attachmentSettings.isImageExtensionAllowed(ext))
            validationMessage = getString(R.string.attach_wrongimageextension, ext, formatExtensionList(attachmentSettings.getAllowedImageExtensions()));
        else
            return true;

        // If we make it here, it means we have a validation message.
        if (showAlert && !WPString.isNullOrEmpty(validationMessage))
            displayOkAlert(validationMessage, "", false);

        return false;
    }

    /**
     * To comfortably send a message with image or pdf attachments, a number of conditions are checked:</br>
     * 1.  The extension must be in the list of allowed extensions.</br>
     * 2.  A pdf file must not exceed the maximum image size.</br>
     *
     * @param size The size of the file in kilobytes.
     * @param ext  The extension of the file.
     * @return True if the file attachment is valid, false if otherwise.
     */
    private boolean isFileAttachmentValid(long size, String ext, boolean showAlert)
    {
        String validationMessage = null;
        // The attachment extension must be in the list of allowed extensions.
        if (!attachmentSettings.isImageExtensionAllowed(ext))
            validationMessage = getString(R.string.attach_wrongimageextension, ext, formatExtensionList(attachmentSettings.getAllowedImageExtensions()));
        else if (ext.toLowerCase().equals("pdf"))
        {
            // Only PDFs are size-checked, and they use the image limit; every other allowed
            // extension passes whatever its size. The PDF test ignores case, so "PDF" and "pdf"
            // both match.
            if (size <= attachmentSettings.getMaxImageSize())
                return true;

            validationMessage = getString(R.string.attach_filetoolarge, String.valueOf(size), String.valueOf(attachmentSettings.getMaxImageSize()));
        }
        else
            return true;

        // If we make it here, it means we have a validation message.
        if (showAlert && !WPString.isNullOrEmpty(validationMessage))
            displayOkAlert(validationMessage, "", false);

        return false;
    }

    /**
     * Filifies the Uri stream using a background task.
     */
    private void filifyStreamUri(final WPMediaFile mediaFile)
    {
        // The media file is copied to local storage and the attachment built in the background.
        // The listener then hands the result to the UI thread.
        WPDeviceUtil.filifyMediaFile(this, mediaFile, true, new OnFilifiedListener()
        {
            // Written on the background thread in onFilified and read in onFilifiedOnUi. It stays
            // null when building failed, which addAttachment reports as a missing file.
            private Attachment attachment = null;

            /**
             * Adds the attachment on the UI thread, the attachment will be
             * null to indicate the file could not be converted.
             * @param file the media file that was converted
             */
            @Override
            public void onFilifiedOnUi(WPMediaFile file)
            {
                addAttachment(attachment);
            }

            /**
             * Generates the attachment on the background thread
             * @param file the media file with the path to the uri
             */
            @Override
            public void onFilified(WPMediaFile file)
            {
                // Generate the attachment item.
                attachment = generateAttachment(mediaFile);
            }

            /**
             * Reports that the attachment could not be created
             * @param ex the failure
             */
            @Override
            public void notFilified(IOException ex)
            {
                // A failed copy takes the same path as a failed build: the user sees the
                // file-not-found alert and the loader is hidden.
                addAttachment(null);
            }
        });
    }

    /**
     * Generates the attachment used for the UI.
     * @param mediaFile the media file used to generate the attachment.
     */
    private Attachment generateAttachment(WPMediaFile mediaFile)
    {
        // Set up the bitmaps for media, all depending on type.
        generateThumbnail(mediaFile.getFilePath(), mediaFile.getId(), mediaFile.getType());

        // Called only from background threads, so it may do file and bitmap work.
        return new Attachment(this, mediaFile);
    }

    /**
     * Helper method to generate the attachment thumbnail for given media type.
     */
    private Bitmap generateThumbnail(String image, long thumbId, Attachment.AttachmentType type)
    {
        // Types other than video, image and PDF get no thumbnail here; setThumbnail then falls
        // back to a type icon.
        switch (type)
        {
            case VIDEO:
                return WPUtil.getVideoThumbnail(image);
            case IMAGE:
                return WPUtil.getImageThumbnail(this, thumbId, image);
            case PDF:
                return BitmapFactory.decodeResource(getResources(), R.drawable.icn_pdf);
            default:
                return null;
        }
    }

    /**
     * Adds the given attachment to the UI
     * @param newAttachment the attachment to add, if null, the image could not be converted.
     */
    private void addAttachment(Attachment newAttachment)
    {
        // If we could not convert, warn that we could not.
        if (newAttachment == null)
        {
            // Also reached after a failed copy or build, so showAttachmentLoading(false) below
            // runs on every path.
            displayOkAlert(R.string.attach_filenotfounderror);
        }
        else
        {
            // Add the new attachment
            attachments.add(newAttachment);
            // The new attachment takes over the slot that was the empty paperclip, so only a fresh
            // empty slot needs adding. Example: with a maximum of 3, adding the third attachment
            // gives size 3, which is not below 3. No empty slot is added, and
            // updateAttachmentViews hides attachmentText.
            setThumbnail(attachments.size() - 1);

            // Keep the max number of thumbnails that are currently present.
            if (attachmentSettings.getMaxAllowed() > attachments.size())
                addThumbnailView();

            // The new attachment becomes the selection so the label dialog and any draft upload
            // act on it.
            selectedAttachment = attachments.size() - 1;

            // Update all views used for attachment UI.
            updateAttachmentViews();

            // Scroll to the end of the horizontal scroll
            attachmentScrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Posted so the scroll happens after the new thumbnail has been laid out.
                    attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });

            // Fire off the change label dialog.
            buildAlerts();
            // buildAlerts must run first, because it creates editLabelView, which
            // setLabelDialogText fills.
            setLabelDialogText();

            SpannableString s = new SpannableString(getString(R.string.attach_changelabeltitle));

            int iColor = getColor(R.color.shcGray);
            s.setSpan(new ForegroundColorSpan(iColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setLabelAlert.setTitle(s);

            // Every added attachment opens the label dialog. For drafts, both of its buttons start
            // the upload.
            setLabelAlert.show();
        }

        // New attachments are complete, show content
        showAttachmentLoading(false);
    }

    /**
     * Implements ServiceStreamWriter.writeToOuputStream().<br/>
     * Sends through serializer XML containing necessary info for request.
     */
    @Override
    public void writeToOuputStream(OutputStream outputStream) throws UnsupportedEncodingException, FileNotFoundException, IOException, OutOfMemoryError
    {
        // Streams the send request for messages with attachments. Each file's Base64 is written in
        // pieces rather than building the whole body in memory.
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2011_Service);
        serializer.setOutput(new OutputStreamWriter(outputStream, "UTF-8"));
        serializer.startDocument();
        serializer.startTag("SendMessageWithAttachments");
        buildXMLBody(serializer);
        serializer.startTag("Attachments");

        // Base64 turns every 3 bytes into 4 characters, and 1023 is a multiple of 3. Each full
        // image chunk therefore encodes without padding, and the pieces join into one valid
        // string. Example: 2500 bytes go out as 1023, 1023 and 454.
        byte[] readBuffer = new byte[1023];
        for (int i = 0; i < attachments.size(); i++)
        {
            Attachment currentAttachment = attachments.get(i);

            serializer.startTag("Attachment");
            serializer.startTag("Base64Data");

            // If our image is a proper image, then minimize its size.
            if ((currentAttachment.getType() == Attachment.AttachmentType.IMAGE) && (currentAttachment.getExtension().equals("JPEG") || currentAttachment.getExtension().equals("JPG") || currentAttachment.getExtension().equals("PNG")))
            {
                Bitmap imageBitmap = null;
                try
                {
                    // A bitmap too large to decode falls back to the raw file bytes below. BMP and
                    // lower-case extensions also go raw because they fail the test above.
                    imageBitmap = BitmapFactory.decodeFile(currentAttachment.getPath());
                }
                catch (OutOfMemoryError error)
                {
                    // Fall back to encoding the raw file below.
                }
                // If we can get the image, do so safely by chunking the file.
                if (imageBitmap != null)
                {
                    byte[] imageBytes = getImageBytes(imageBitmap, currentAttachment.getExtension());

                    // If we're out of range, put in the difference.
                    for (int j = 0; j < imageBytes.length; j += readBuffer.length)
                    {
                        // The last chunk takes only the bytes left, imageBytes.length - j.
                        serializer.text(WPUtil.encodeToString(imageBytes, (j + readBuffer.length < imageBytes.length) ? readBuffer.length : imageBytes.length - j, j));
                    }
                }
                else
                {
                    encodeGenericMedia(serializer, readBuffer, currentAttachment);
                }
            }
            else
            {
                encodeGenericMedia(serializer, readBuffer, currentAttachment);
            }

            // Get the label for the image.
            String label = currentAttachment.getLabel();
            // A blank label is replaced by the numbered default; for example, the second image
            // gets the image format string filled with 2.
            if (WPString.isNullOrWhiteSpace(label))
            {
                label = getDefaultLabel(i);
            }

            serializer.endTag("Base64Data");
            serializer.writeTag("FileType", currentAttachment.getExtension());
            serializer.writeTag("Label", label);

            serializer.endTag("Attachment");
        }
        serializer.endTag("Attachments");
        serializer.endTag("SendMessageWithAttachments");

        serializer.endDocument();
        serializer.flush();
    }

    /**
     * Gets the byte array of the image bitmap
     *
     * @param imageBitmap  The bitmap image to convert to bytes.
     * @param fileExt      The extension of the image file.
     * @return The byte array of the image.
     */
    private byte[] getImageBytes(Bitmap imageBitmap, String fileExt)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // And send it off to the byte array.
        try
        {
            // JPEG, JPG and BMP are written as JPEG at quality 25. PNG is lossless, so its quality
            // value is ignored. Any other extension writes nothing and returns an empty array, not
            // null.
            if (fileExt.equals("JPEG") || fileExt.equals("JPG") || fileExt.equals("BMP"))
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 25, bos);
            else if (fileExt.equals("PNG"))
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            // The bitmap is recycled here, so callers must not draw or reuse it afterwards.
            imageBitmap.recycle();
        }
        finally
        {
            // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray below
            // still returns every written byte.
            WPUtil.closeCloseable(bos);
        }

        // Return the byte array.
        return bos.toByteArray();
    }

    // <editor-fold defaultstate="collapsed" desc="OnCreateOptionsMenu, OnOptionsItemSelected">
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.schedule_cancel)
        {
            if (isMessageDraft)
            {
                handleDraftOnExit();
            }
            // Exit without saving
            else
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleDraftOnExit()
    {
        // A pending change is saved and counted as a change before the result is chosen. The save
        // runs asynchronously, and the activity finishes without waiting for it.
        if (shouldSaveDraft())
        {
            createUpdateMessageDraft();
            draftWasChanged = true;
        }

        // With no creation and no change, the caller gets neither a result nor the broadcast.
        if (!draftWasCreated && !draftWasChanged)
        {
            finish();
        }
        else
        {
            // Report that the draft was created or changed.
            setResult(RESULT_OK);
            // Broadcast the intent with new draft created action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvedor.myhealth.messages.draft_message_created_changed"));
            finish();
        }
    }
    // </editor-fold>

    /**
     * Encodes the generic media stored
     * @param s the xml serializer
     * @param buf the buffer to use
     * @param attachment the attachment
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    private void encodeGenericMedia(WPXMLSerializer s, byte[] buf, Attachment attachment) throws FileNotFoundException, IOException, UnsupportedEncodingException
    {
        InputStream fis = null;
        int bytesRead;
        try
        {
            fis = getContentResolver().openInputStream(attachment.getFileUri());

            // A read may return fewer bytes than the buffer holds, and only bytesRead bytes are
            // encoded.
            while ((bytesRead = fis.read(buf)) != -1)
            {
                s.text(WPUtil.encodeToString(buf, bytesRead));
            }
        }
        finally
        {
            WPUtil.closeCloseable(fis);
        }
    }

    /**
     * Handles putting the focus on the appropriate view.
     */
    private void handleFocus()
    {
        // SubjectSelection and Nothing leave the focus where it is.
        switch (initialFocus)
        {
            case ProviderSelection:
                recipientNameView.requestFocus();
                break;
            case SubjectBox:
                subjectView.requestFocus();
                break;
            case MessageBox:
                messageView.requestFocus();
                break;
        }
    }

    /**
     * Handles displaying the original message text that is being replied to if the message is a reply.
     */
    private void setupOriginalText()
    {
        // Set up the original message text.
        originalLength = (addedOriginal = (ORIGINAL_MESSAGE_PREFIX + originalMessage)).length();
        // originalLength counts the separator too: a 40-character original gives 42.
        originalMessageForReplyView.setText(addedOriginal);
        originalMessageForReplyView.setVisibility(View.VISIBLE);

        // Set the color.
        Spannable text = new SpannableString(addedOriginal);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.OriginalMessageText)), ORIGINAL_MESSAGE_PREFIX.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds the current signature.
     */
    private int addSignature()
    {
        // Append signature, if it exists, and keep a length.
        String signature = Storage.getUserSettingString("Preference_Signature");
        // If there is a signature, add it to the message.
        if ((signatureLength = signature.length()) > 0)
        {
            // The stored signature and its length include the "\n\n" separator: signature "Jo"
            // gives addedSignature "\n\nJo" and signatureLength 4. With no signature,
            // addedSignature stays "" and signatureLength 0.
            addedSignature = ORIGINAL_MESSAGE_PREFIX + signature;
            if (isDataLoaded)
                messageView.setText(messageView.getText() + addedSignature);
            signatureLength = addedSignature.length();
        }

        return messageView.getText().length();
    }

    /**
     * Initializes all views associated with this activity and sets all bindings.
     */
    private void doDisplay()
    {
        // Limits the body to MESSAGE_LENGTH_MAX characters, with a toast when exceeded, and passes
        // input through WPUnsupportedCharsFilter.
        messageView.setFilters(new InputFilter[] { new ToastingLengthFilter(this, MESSAGE_LENGTH_MAX, getString(R.string.compose_maxmessagelength, String.valueOf(MESSAGE_LENGTH_MAX))), new WPUnsupportedCharsFilter(this) });

        loader.setVisibility(View.GONE);

        if (isCustomerSvcRequest)
            ((TextView)findViewById(R.id.Compose_MedicalAdviceHeader)).setText(getResources().getString(R.string.compose_customerserviceheader));

        // Check if this is a draft
        if(isMessageDraft)
        {
            populateDraftMessageData();
        }
        else
        {
            // Set up edit text
            composeParent.setVisibility(View.VISIBLE);

            // Just a line to show the number of characters that remain.
            addEditTextListeners(messageView);

            // If this is a reply, we want to make sure the subject view is uneditable.
            if (isMessageReply && !TextUtils.isEmpty(subjectText))
            {
                // A reply keeps the subject built in doLoad; it can be neither edited nor picked.
                subjectView.setText(subjectText);
                subjectSelectArrow.setVisibility(View.GONE);
                subjectView.setFocusable(false);
                isOneSubject = true;
            }
            // If there is a selectable subject, and it's not customer service's send.
            else if (subjects != null && !subjects.isEmpty() && !isCustomerSvcRequest)
            {
                // Unless a subject is passed in for lab results or ordered tests, we let the user select it themselves from a list.
                if (!isOrderedTestQuestion && (!isResultQuestion || TextUtils.isEmpty(subjectText) || selectedSubjectPosition != -1))
                {
                    // A single subject is filled in and locked, and isOneSubject stops the subject
                    // picker from opening.
                    if (subjects.size() == 1)
                    {
                        subjectView.setText(subjects.get(0).getName());
                        subjectSelectArrow.setVisibility(View.GONE);
                        subjectView.setFocusable(false);
                        isOneSubject = true;
                    }
                    // If there's more than one subject, let the user pick a subject.
                    else
                    {
                        subjectView.setShowSoftInputOnFocus(false);
                        // If there is a selected subject, set the text as it.
                        if (selectedSubjectPosition != -1)
                        {
                            subjectView.setText(subjects.get(selectedSubjectPosition).getName());
                        }
                        else if (selectedTopicPosition != -1)
                        {
                            recipientNameView.setText(customerServiceSettings.getTopicList().get(selectedTopicPosition).getName());
                        }
                    }
                }
                // If the user asks for a predefined subject.
                else
                {
                    // Ordered-test questions always come here, as do result questions with a
                    // passed-in subject and no saved selection. The subject is shown and its index
                    // looked up by exact name, so the matching ID can be sent.
                    subjectView.setText(subjectText);
                    setSelectedPositionBySubjectName(subjectText);
                }

                addTextViewListener(subjectView);
            }
            // If we get here, we give the user the custom subject box.
            else
            {
                // With no usable subject list, or for a billing request, the subject is typed
                // instead. canSend and buildXMLBody then use subjectCustSrvView and send no
                // subject ID.
                isCustomSubject = true;
                subjectView.setVisibility(View.GONE);
                subjectCustSrvView.setFilters(new InputFilter[] { new ToastingLengthFilter(this, SUBJECT_LENGTH_MAX, getString(R.string.compose_maxsubjectlength, String.valueOf(SUBJECT_LENGTH_MAX))), new WPUnsupportedCharsFilter(this)});
                subjectCustSrvView.setText(subjectText);
                subjectCustSrvView.setVisibility(View.VISIBLE);
                subjectSelectArrow.setVisibility(View.GONE);
                addEditTextListeners(subjectCustSrvView);
            }

            // If this is a customer service request, the recipient line shows the topic
            if (isCustomerSvcRequest)
            {
                ((TextView)findViewById(R.id.Compose_ToLabel)).setText("Topic: ");
                // Billing requests use the recipient row for the topic, and a single topic is
                // chosen automatically as index 0.
                recipientImageView.setVisibility(View.GONE);
                if (customerServiceSettings.getTopicList().size() == 1)
                {
                    recipientNameView.setText(customerServiceSettings.getTopicList().get(0).getName());
                    recipientNameView.setFocusable(false);
                    recipientNameView.setShowSoftInputOnFocus(false);
                    recipientSelectArrow.setVisibility(View.GONE);
                    selectedTopicPosition = 0;
                }
                else if (customerServiceSettings.getTopicList().size() > 1)
                {
                    // If there is a selected topic, set the text as it.
                    if (selectedTopicPosition != -1)
                    {
                        recipientNameView.setText(customerServiceSettings.getTopicList().get(selectedTopicPosition).getName());
                    }
                    else
                    {
                        recipientNameView.setShowSoftInputOnFocus(false);
                    }
                }
            }
            else
            {
                // If there is only one provider/operational group, let the user know.  No need to offer alternatives.
                if (providers.size() == 1)
                {
                    if (isOrderedTestQuestion)
                    {
                        // Ordered-test questions show the plain name with a leading space and
                        // count the provider as found; other modes use the formatted name.
                        recipientNameView.setText(" " + providers.get(0).getName());
                        originalProviderFound = true;
                    }
                    else
                        recipientNameView.setText(providers.get(0).getFormattedName(this));

                    // Position 0 is set before setOrLoadProviderImage so that
                    // onImageDownloadCompleted looks up the right provider.
                    selectedRecipientPosition = 0;
                    setOrLoadProviderImage(providers.get(0));
                    recipientNameView.setFocusable(false);
                    recipientNameView.setShowSoftInputOnFocus(false);
                    recipientSelectArrow.setVisibility(View.GONE);
                    findViewById(R.id.Compose_ToLabel).setVisibility(View.VISIBLE);
                    isOneProvider = true;
                }
                // No providers are selectable.
                else if (providers.size() == 0)
                {
                    // Show error message and exit.
                    displayErrorMessage(getString(R.string.compose_alert_noselectableprovider), getString(R.string.dialog_title_we_are_sorry), true);
                }
                else
                {
                    // If we got a provider from the test results activity, use the matching provider from the loaded list.
                    if (isResultQuestion && testResultOrderedByProvider != null)
                    {
                        // Matched by ID, and the loaded instance replaces the passed-in one so
                        // later reads use server data. With no match, the recipient stays empty
                        // for the user to pick.
                        int position = 0;
                        for (MessageRecipient provider : providers)
                        {
                            if (provider.getId().equals(testResultOrderedByProvider.getId()))
                            {
                                selectedRecipientPosition = position;
                                testResultOrderedByProvider = providers.get(position);
                                recipientNameView.setText(testResultOrderedByProvider.getFormattedName(this));
                                setOrLoadProviderImage(testResultOrderedByProvider);
                                break;
                            }
                            position++;
                        }
                    }
                    else if (isOrderedTestQuestion && orderedTestOrderedByProviderFound)
                    {
                        recipientNameView.setText(orderedTestOrderedByProvider.getName());
                        // The found flag means the ID is in providers, so this loop stops on it
                        // rather than running up to providers.size().
                        int position = 0;

                        // Set provider image.
                        for (MessageRecipient provider : this.providers)
                        {
                            if (provider.getId().equals(orderedTestOrderedByProvider.getId()))
                            {
                                break;
                            }
                            position++;
                        }
                        selectedRecipientPosition = position;
                        orderedTestOrderedByProvider = providers.get(position);
                        setOrLoadProviderImage(orderedTestOrderedByProvider);
                    }
                    else
                    {
                        if (selectedRecipientPosition != -1)
                        {
                            recipientNameView.setText(providers.get(selectedRecipientPosition).getName());
                            setOrLoadProviderImage(providers.get(selectedRecipientPosition));
                        }
                    }
                    recipientNameView.setShowSoftInputOnFocus(false);
                    addTextViewListener(recipientNameView);
                }
            }
        }

        if (allowAttachments)
        {
            // For reloads, attachments.size() + 1 will be attachmentListView size, so no need to add count.
            attachmentListView.removeAllViews();
            // One empty paperclip slot follows the attachments until the maximum is reached.
            // Example: with a maximum of 3, two attachments give 3 views, and three attachments
            // give 3 views with no empty slot. The views are rebuilt from scratch so each tag
            // equals its child index.
            int viewsCount = (attachments.size() < attachmentSettings.getMaxAllowed()) ? attachments.size() + 1 : attachments.size();
            for (int i = 0; i < viewsCount; i++)
                addThumbnailView();

            attachmentScrollView.setOnScrollChangedListener(new OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged(int newX, int newY, int oldX, int oldY)
                {
                    updateScrollArrowVisibility();
                }
            });

            // Update any attachment views
            updateAttachmentViews();

            attachmentText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // New attachments are uploaded into the draft, so adding them is offered only
                    // once a draft exists.
                    if(draftDetails != null)
                        showAddAttachmentDialog();
                }
            });

            // Display the attachments.
            attachmentGroup.setVisibility(View.VISIBLE);
            findViewById(R.id.attachment_instructions).setVisibility(View.VISIBLE);
        }
        else
        {
            attachmentGroup.setVisibility(View.GONE);
            findViewById(R.id.attachments_bottom_divider).setVisibility(View.GONE);
        }

        // If this is a new draft then create it
        if (!isMessageDraft && TextUtils.isEmpty(draftPublicId) && !TextUtils.isEmpty(subjectView.getText()) && !TextUtils.isEmpty(recipientNameView.getText()))
        {
            // A new message becomes a draft as soon as both subject and recipient have text.
            createUpdateMessageDraft();
        }
    }

    private void setOrLoadProviderImage(MessageRecipient selectedProvider)
    {
        // Images are cached by provider name. A cache miss starts a download that ends in
        // onImageDownloadCompleted, which reads providers at selectedRecipientPosition.
        if (!WPString.isNullOrEmpty(selectedProvider.getPhotoUrl()))
        {
            String photoUrl = selectedProvider.getPhotoUrl();
            Bitmap providerImage = ProviderImageCache.getInstance().getImage(selectedProvider.getName());

            if (providerImage != null)
            {
                recipientImageView.setImageBitmap(providerImage);
            }
            else
            {
                ImageDownloader imageDownloader = new ImageDownloader(this, this);
                imageDownloader.downloadImage(photoUrl, selectedProvider.getName());
            }
        }
        else
        {
            recipientImageView.setImageResource(R.drawable.ic_shield);
        }
        recipientImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Populate the data if we have a draft
     */
    private void populateDraftMessageData()
    {
        // Determined by subject name
        if(draftDetails.getSubject().contains(getString(R.string.compose_replysubject)))
            isMessageReply = true;
        // The message kind is inferred from substrings of the stored subject.
        if(draftDetails.getSubject().contains("Ordered Test Question"))
            isOrderedTestQuestion = true;
        if(draftDetails.getSubject().contains("Test Results Question"))
            isResultQuestion = true;

        // Set up the subject area regardless if reply or not
        subjectView.setText(draftDetails.getSubject());
        subjectView.setShowSoftInputOnFocus(false);
        addTextViewListener(subjectView);
        if(isMessageReply)
        {
            subjectSelectArrow.setVisibility(View.GONE);
            subjectView.setFocusable(false);
            isOneSubject = true;
        }
        else
        {
            setSelectedPositionBySubjectName(draftDetails.getSubject());
        }
        // Find the draft's recipient among the available providers
        String recipientName = draftDetails.getRecipientName();
        String recipientId = draftDetails.getRecipientId();
        // selectedRecipientPosition keeps its old value (normally -1) when the draft's recipient
        // is no longer offered.
        int position = 0;
        for (MessageRecipient provider : providers)
        {
            if (provider.getId().equals(recipientId))
            {
                selectedRecipientPosition = position;
                break;
            }
            position++;
        }

        if(isMessageReply)
        {
            // Reply drafts keep their recipient fixed. The leading space matches how the name is
            // shown elsewhere, and shouldSaveDraft trims before comparing.
            recipientNameView.setText(" " + recipientName);
            recipientImageView.setVisibility(View.VISIBLE);
            recipientNameView.setFocusable(false);
            recipientNameView.setShowSoftInputOnFocus(false);
            recipientSelectArrow.setVisibility(View.GONE);
            isOneProvider = true;

            MessageRecipient selectedProvider = findRecipientInAvailableProviders(recipientId, providers);
            if (selectedProvider != null)
            {
                setOrLoadProviderImage(selectedProvider);
            }
        }
        // Display available provider for the selected patient if original provider is available
        else
        {
            // originalProviderFound is set by getMessageRecipientsAndSubjects when the draft's
            // recipient ID is in the loaded list, or by a REQUEST_CODE_SELECT_MSG_RECIPIENT_DONE
            // picker result.
            if(originalProviderFound)
            {
                recipientNameView.setText(" " + recipientName);
                if(providers.size() == 1)
                {
                    recipientImageView.setVisibility(View.VISIBLE);
                    recipientNameView.setFocusable(false);
                    recipientNameView.setShowSoftInputOnFocus(false);
                    recipientSelectArrow.setVisibility(View.GONE);
                }
                else if (providers.size() > 1)
                {
                    recipientImageView.setVisibility(View.VISIBLE);
                    recipientNameView.setShowSoftInputOnFocus(false);
                    addTextViewListener(recipientNameView);
                }
                findViewById(R.id.Compose_ToLabel).setVisibility(View.VISIBLE);

                setOrLoadProviderImage(findRecipientInAvailableProviders(recipientId, providers));

            }
            // The original provider is unavailable but others can be selected
            else if(providers != null && providers.size() != 0)
            {
                recipientNameView.setShowSoftInputOnFocus(false);
                addTextViewListener(recipientNameView);
                // Show alert dialog
                showProviderNotAvailableDialog();
            }
            // There are no providers
            else
            {
                // Show error message and exit.
                displayOkAlertThenFinish(R.string.compose_alert_noselectableprovider, R.string.compose_alert_heading_noselectableprovider);
            }
        }

        // Handle fill the body of the message
        if (isMessageReply)
        {
            if (!TextUtils.isEmpty(draftDetails.getBody()))
            {
                // After a rotation, the restored body takes precedence over the server copy.
                String messageContent = !TextUtils.isEmpty(messageText) ? messageText : draftDetails.getBody();
                // A newline goes after the body, with the cursor at the end. shouldSaveDraft trims
                // both sides, so the newline alone does not count as a change.
                messageView.setText(messageContent + "\n");
                messageView.setSelection(messageView.getText().length());
            }
            setupOriginalText();

            messageView.setFilters(new InputFilter[] { new ToastingLengthFilter(this, MESSAGE_LENGTH_MAX, getString(R.string.compose_maxmessagelength, String.valueOf(MESSAGE_LENGTH_MAX))), new WPUnsupportedCharsFilter(this) });
            messageView.requestFocus();
        }
        else
        {
            if (!TextUtils.isEmpty(draftDetails.getBody()))
            {
                messageView.setText(draftDetails.getBody() + "\n");
                messageView.setSelection(messageView.getText().length());
            }
            messageView.requestFocus();
        }
        composeParent.setVisibility(View.VISIBLE);

        addEditTextListeners(messageView);
    }

    /**
     * Set the selected position of the subject from its name
     * @param subjectName
     */
    private void setSelectedPositionBySubjectName(String subjectName)
    {
        // Exact, case-sensitive match. An unknown name leaves selectedSubjectPosition unchanged.
        int position = 0;
        for (WPCategory subject : subjects)
        {
            if (subject.getName().equals(subjectName))
            {
                selectedSubjectPosition = position;
                break;
            }
            position++;
        }
    }

    /**
     * Builds the text stating that the message is sent by the proxy on behalf of the patient.
     * Returns an empty string if either name is unavailable.
     */
    private String getOnBehalfOfSubjectText()
    {

        // Get the proxy context info
        String proxyName = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getDisplayName();
        String patientName = "";
        PatientAccess currentPatient = WPUtil.getCurrentPatient();
        if (currentPatient != null)
            patientName = currentPatient.getName();
        String onBehalfOfSubject = "";
        // Returns "" unless both the proxy name and the patient name are known.
        if (!TextUtils.isEmpty(proxyName) && !TextUtils.isEmpty(patientName))
        {
            onBehalfOfSubject = String.format(getResources().getString(R.string.compose_messagehintForProxy), proxyName, patientName);
        }
        return onBehalfOfSubject;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (isTouched(messageView, ev))
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouched(View view, MotionEvent ev)
    {
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        // Raw coordinates are screen coordinates, which match the global visible rectangle.
        return viewRect.contains((int)ev.getRawX(), (int)ev.getRawY());
    }

    /**
     * Provider image downloaded to the local cache and set image from the cache to the provider image view
     */
    @Override
    public void onImageDownloadCompleted()
    {
        // Reads selectedRecipientPosition, so that must still point at the provider whose image
        // was requested when the download finishes.
        Bitmap providerImage = ProviderImageCache.getInstance().getImage(providers.get(selectedRecipientPosition).getName());
        if (providerImage != null)
        {
            recipientImageView.setImageBitmap(providerImage);
        }
    }

    /**
     * Helper method to add text trigger
     * @param editText
     */
    private void addEditTextListeners(final EditText editText)
    {
        editText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                enableSendButton(canSend(false));
                // Returning false lets the key go on to the EditText.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher()
        {
            // Guards against re-entry: s.replace below fires this watcher again, and that nested
            // call only resets the flag. Example: "<b>" becomes "< b>" and "&#60;" becomes "&
            // #60;".
            boolean updateAfter = true;
            @Override
            public void afterTextChanged(Editable s)
            {
                enableSendButton(canSend(false));
                DeviceTimer.setActivityTimestamp();
                if ((editText == subjectCustSrvView) || (editText == messageView))
                {
                    if(updateAfter)
                    {
                        // Get the string
                        String strToMatch = s.toString();
                        // Break up tag-like sequences so the text is not read as markup.
                        strToMatch = strToMatch.replaceAll
                                ("<([A-Za-z/])","< $1");
                        // Break up numeric character references.
                        strToMatch = strToMatch.replaceAll("&#","& #");
                        if(!s.toString().equals(strToMatch))
                        {
                            updateAfter = false;
                            s.replace(0, s.length(), strToMatch);
                        }
                    }
                    else
                    {
                        updateAfter = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Example: a 250-character body shows "750 of 1000 characters remaining."
                if (editText == messageView)
                {
                    // Update the character counter below the editText view
                    String remainingChars = String.format(Locale.getDefault(), "%1$d of %2$d characters remaining.", MESSAGE_LENGTH_MAX - s.length(), MESSAGE_LENGTH_MAX);
                    characterCountTextView.setText(remainingChars);
                }
            }
        });
    }

    /**
     * Helper method to add text trigger to TextView
     * @param textView
     */
    private void addTextViewListener(final TextView textView)
    {
        textView.addTextChangedListener(new TextWatcher()
        {
            // Same re-entry guard as in addEditTextListeners; here the rewrite applies only to
            // subjectView.
            boolean updateAfter = true;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                enableSendButton(canSend(false));
                // Timer reset
                DeviceTimer.setActivityTimestamp();
                if ((textView == recipientNameView) || (textView == subjectView))
                {
                    // Every recipient or subject change tries to save the draft; shouldSaveDraft
                    // inside decides whether anything is sent.
                    createUpdateMessageDraft();
                }
                if(textView == subjectView)
                {
                    if(updateAfter)
                    {
                        // Get the string
                        String strToMatch = s.toString();
                        // Break up tag-like sequences so the text is not read as markup.
                        strToMatch = strToMatch.replaceAll
                                ("<([A-Za-z/])","< $1");
                        // Break up numeric character references.
                        strToMatch = strToMatch.replaceAll("&#","& #");
                        if(!s.toString().equals(strToMatch))
                        {
                            updateAfter = false;
                            s.replace(0, s.length(), strToMatch);
                        }
                    }
                    else
                    {
                        updateAfter = true;
                    }
                }
            }
        });
    }

    /**
     * Handles enabling the Send button, set the alpha value of the button.
     *
     * @param isEnabled The boolean value
     */
    private void enableSendButton(boolean isEnabled)
    {
        // The button is only dimmed, never disabled. A tap still reaches doSend, which checks
        // again with canSend(true) and shows the reason.
        float alpha = isEnabled ? 1.0f : 0.5f;
        sendButton.setAlpha(alpha);
    }

    /**
     * A helper method which converts a list of MessageRecipient to a list of Strings.
     */
    private List<String> getNamesFromProviders(List<MessageRecipient> providers)
    {
        List<String> providersList = new ArrayList<String>(providers.size());

        // Collect the formatted name of each provider
        for (MessageRecipient provider : providers)
        {
            providersList.add(provider.getFormattedName(this));
        }
        return providersList;
    }

    /**
     * Handles initializing this activity's views, and handling all the view's onClickListeners.
     */
    private void initViews()
    {
        // Show the messaging agreement when the header is clicked.
        ((TextView)findViewById(R.id.Compose_MedicalAdviceHeader)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isCustomerSvcRequest)
                {
                    Intent intent = new Intent(ComposeActivity.this, MessagingAgreementActivity.class);
                    intent.putExtra("showAgreeButton", false);
                    startActivity(intent);
                }
            }
        });

        // We need these later to hide them when the keyboard is shown.
        final RelativeLayout regardingParent = (RelativeLayout)findViewById(R.id.Compose_RegardingParent);
        final LinearLayout toParent = findViewById(R.id.Compose_ToParent);
        final LinearLayout subjectParent = findViewById(R.id.Compose_SubjectParent);
        final ViewGroup root = findViewById(R.id.Compose_Root);

        TextView reply = findViewById(R.id.Compose_RegardingText);

        // The patient name comes from the session and is shown after a space.
        reply.setText(" " + (String)Session.get("sPatientName"));

        recipientImageView = (ImageView)findViewById(R.id.recipient_ImageView);
        recipientNameView = (TextView)findViewById(R.id.recipient_name);
        recipientSelectArrow = (ImageView)findViewById(R.id.recipient_select_arrow);
        subjectView = (TextView)findViewById(R.id.Compose_SubjectNone);
        subjectCustSrvView = (EditText)findViewById(R.id.Compose_SubjectCustSrv);
        subjectSelectArrow = (ImageView)findViewById(R.id.subject_select_arrow);
        attachmentListView = (LinearLayout)findViewById(R.id.Compose_AttachmentList);
        attachmentGroup = findViewById(R.id.Compose_AttachmentGroup);
        attachmentText = (TextView)findViewById(R.id.Compose_AttachmentScrollLabel);
        attachmentScrollView = (WPHorizontalScrollView)findViewById(R.id.Compose_AttachmentScrollView);
        leftArrow = (ImageView)findViewById(R.id.Compose_AttachmentLeftArrow);
        rightArrow = (ImageView)findViewById(R.id.Compose_AttachmentRightArrow);

        sendButton = (Button)findViewById(R.id.Compose_SendButton);
        attachmentLoadingView = findViewById(R.id.wp_compose_attachmentloading);
        characterCountTextView = (TextView)findViewById(R.id.CharacterCountTextView);
        messageView = (EditText)findViewById(R.id.Compose_Message);
        prepopulatedTextView = (TextView)findViewById(R.id.prepopulated_textview);
        originalMessageForReplyView = (TextView)findViewById(R.id.original_msg_view);

        Typeface sansProSemibold = SHCCustomFont.fromString("sanspro_semibold", this);
        sendButton.setTypeface(sansProSemibold);
        characterCountTextView.setTypeface(sansProSemibold);

        // Hide the header views while the keyboard is shown for the message box,
        // and set up the recipient and subject click handlers otherwise.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // A keyboard shrinks root while the root view keeps its full height. When the
                // difference passes 200 dp and the body has focus, the header rows are hidden to
                // free space. Example: a 2000 px window and a 1200 px root differ by 800 px, which
                // is above 200 dp at 3x density (600 px).
                int heightDiff = root.getRootView().getHeight() - root.getHeight();
                // If we're at or above this height difference for keyboard things, hide the other views.
                if (messageView.hasFocus() && heightDiff > WPUI.dpToPx(ComposeActivity.this, 200))
                {
                    regardingParent.setVisibility(View.GONE);
                    toParent.setVisibility(View.GONE);
                    subjectParent.setVisibility(View.GONE);
                    attachmentGroup.setVisibility(View.GONE);
                }
                else
                {
                    regardingParent.setVisibility(View.VISIBLE);
                    toParent.setVisibility(View.VISIBLE);
                    // These click listeners are set again on each layout pass, and each set
                    // replaces the previous listener.
                    toParent.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Log.d(TAG, "***** recipient layout is clicked *****");
                            // Let the user choose from a provider from the pool.
                            if (!isCustomerSvcRequest && !isOneProvider)
                            {
                                recipientNameView.requestFocus();
                                // REQUEST_CODE_SELECT_MSG_RECIPIENT_DONE is the recipient
                                // picker; its result arrives in onActivityResult.
                                Intent providerIntent = SelectSubjectRecipientActivity.getIntentForRecipients(ComposeActivity.this, providers, selectedRecipientPosition);
                                startActivityForResult(providerIntent, Constants.REQUEST_CODE_SELECT_MSG_RECIPIENT_DONE);
                            }
                            // Let the user get a predefined set of customer service topics.
                            else if(isCustomerSvcRequest && customerServiceSettings.getTopicList().size() > 1) {
                                recipientNameView.requestFocus();
                                // Billing topics reuse the subject picker code
                                // REQUEST_CODE_SELECT_MSG_SUBJECT_DONE, and onActivityResult
                                // tells them apart by isCustomerSvcRequest.
                                Intent subjectIntent = SelectSubjectRecipientActivity.getIntentForSubjectsOrTopics(
                                        ComposeActivity.this, customerServiceSettings.getTopicNames(), true, selectedTopicPosition);
                                startActivityForResult(subjectIntent, Constants.REQUEST_CODE_SELECT_MSG_SUBJECT_DONE);
                            }
                        }
                    });
                    subjectParent.setVisibility(View.VISIBLE);
                    subjectParent.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A locked subject (reply, single subject or reply draft) opens no
                            // picker.
                            if (!isOneSubject)
                            {
                                if (subjects != null)
                                {
                                    subjectView.requestFocus();
                                    Log.d(TAG, "***** subject layout is clicked *****");
                                    Intent subjectIntent = SelectSubjectRecipientActivity.getIntentForSubjectsOrTopics(
                                            ComposeActivity.this, (ArrayList<String>) WPUtil.getNamesFromCategoryList(subjects), false, selectedSubjectPosition);
                                    startActivityForResult(subjectIntent, Constants.REQUEST_CODE_SELECT_MSG_SUBJECT_DONE);
                                }
                            }
                        }
                    });
                    if (allowAttachments)
                        attachmentGroup.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private String replyifyBody(Bundle extras)
    {
        // providers.get(0) is the reply's sender from "extras_providers", so providers must be
        // assigned before this runs.
        return getString(R.string.compose_origmsgtemplate, extras.getString("extras_datesent"), providers.get(0).toString(),
            extras.getString("extras_to"), extras.getString("extras_subject"), extras.getString("extras_body"));
    }

    /**
     * Creates the original message body.
     * @param message the original message
     */
    private void replyifyOriginalMessage(Message message)
    {
        // Replaces originalMessage with the template filled from the loaded message.
        originalMessage = getString(R.string.compose_origmsgtemplate, WPDate.DateToString(this, message.getDate(), WPDate.DateFormatType.DATETIME), message.getFrom().toString(),
                message.getTo().getFormattedName(this), message.getSubject(), message.getBody());
    }

    /**
     * Creates the XML for submission to the services.
     */
    private void buildXMLBody(WPXMLSerializer s) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // The type of message: customer service, reply or medical advice.
        String sMessageType = isCustomerSvcRequest ? "14" : isMessageReply ? "-1" : "11";
        String sBody;
        String sSubject;
        String sSubjectID = "";

        // When not sending as the patient, prepend a note that the message is sent by the proxy.
        sBody = messageView.getText().toString();
        // For proxy senders the note goes first, then a blank line, then the typed body.
        if ((Integer)Session.get("iLocalUserIndex") > 0 || !(Boolean)Session.get("Keep_isPatient"))
            sBody = getString(R.string.compose_messagesentbyproxy, ((AuthenticateResponse)Session.get("keep_user")).getName(), Session.get("sPatientName")) + "\n\n" + sBody;

        // A custom subject is sent as typed, without a subject ID.
        if (isCustomSubject)
        {
            sSubject = subjectCustSrvView.getText().toString();
        }
        // Replies keep their fixed subject and load no subject list, so it is sent without an ID.
        else if (subjects == null)
        {
            sSubject = subjectView.getText().toString();
        }
        else
        {
            // With no selection, the subject is matched to the list by name, ignoring case;
            // subjects must then contain that name.
            if (selectedSubjectPosition == -1)
            {
                // Setting the selected subject by name.
                for (int i = 0; i < subjects.size(); i++)
                {
                    if (subjects.get(i).getName().equalsIgnoreCase(subjectView.getText().toString()))
                    {
                        selectedSubjectPosition = i;
                        break;
                    }
                }
            }

            sSubject = subjects.get(selectedSubjectPosition).getName();
            sSubjectID = subjects.get(selectedSubjectPosition).getID();
        }

        // Only serialize the recipient if this isn't a billing request.
        if (!isCustomerSvcRequest)
        {
            // A single-provider screen always sends to providers.get(0).
            s.writeTag("To", isOneProvider ? providers.get(0).getId() : providers.get(selectedRecipientPosition).getId());
        }
        s.writeTag("ReplyTo", "");
        s.writeTag("Subject", sSubject);
        s.writeTag("Body", sBody);
        s.writeTag("MessageType", sMessageType);
        s.writeTag("ParentMessageID", originalID);
        s.writeTag("Confidential", "");
        s.writeTag("Viewers", "");
        s.writeTag("SubjectID", sSubjectID);
        // The selected topic for billing requests.
        if (isCustomerSvcRequest && selectedTopicPosition != -1)
        {
            // TopicID is sent only when a topic was chosen.
            s.writeTag("TopicID", customerServiceSettings.getTopicList().get(selectedTopicPosition).getID());
        }
    }

    /**
     * Creates or updates the message draft in Orion with the current data. The returned public ID is saved
     * so that the same draft is updated whenever the user changes any input field.
     * This happens asynchronously, so it won't block the user interface.
     */
    private void createUpdateMessageDraft()
    {
        // Starts an asynchronous save. The first success switches this screen to draft mode, so
        // later saves update the same draft.
        if (shouldSaveDraft())
        {
            OrionMessageDraftDetails messageDraftDetails;
            // Until the first save succeeds, isMessageDraft is false and each call builds new
            // draft details.
            if (!isMessageDraft)
            {
                // This is a new draft so create a new one and populate it
                messageDraftDetails = new OrionMessageDraftDetails();
                populateDraftDetails(messageDraftDetails, true);
                draftDetails = messageDraftDetails;
            }
            else
            {
                // This is an old draft with draft details already populated, populate them with data from UI
                populateDraftDetails(draftDetails, false);
                messageDraftDetails = draftDetails;
            }
            MessageService.saveDraftMessage(messageDraftDetails, new MessageService.OnDraftSavedListener()
            {
                @Override
                public void onDraftSavedSuccess(String publicId)
                {
                    if (!isMessageDraft)
                    {
                        isMessageDraft = true;
                        draftDetails.setPublicId(publicId);
                        draftWasCreated = true;
                        // Slot 0 is redrawn because the empty paperclip is drawn differently once
                        // draft details exist. This shows that attachments can now be added.
                        if (allowAttachments)
                            setThumbnail(0);
                    }
                    else
                    {
                        draftWasChanged = true;
                    }
                }

                @Override
                public void onDraftSavedFailed()
                {
                    // Clearing the details after a failed first save keeps attachments unavailable
                    // and lets the next change try a fresh creation.
                    if (!isMessageDraft)
                        draftDetails = null;
                }
            });
        }
    }

    /**
     * Checks to see if the given draft should be saved, meaning that either there is
     * text in both the recipient and subject field for a new draft, or the existing draft
     * has changes compared to the data retrieved originally from Orion.
     * This prevents posting the draft if no changes have been made to a draft retrieved from Orion
     *
     * @return
     */
    private boolean shouldSaveDraft()
    {
        // Customer Service messages don't support drafts, so return false
        if (isCustomerSvcRequest)
            return false;

        // The following are a set of conditions for which changes to fields will trigger the saving of the draft
        if (!isMessageDraft && !TextUtils.isEmpty(subjectView.getText()) && !TextUtils.isEmpty(recipientNameView.getText()))
            return true;
        // Existing drafts are compared after trimming, so added surrounding spaces or newlines do
        // not count. An empty recipient line never counts as a change.
        if((isMessageDraft && draftDetails != null))
        {
            boolean recipientWasChanged = !TextUtils.isEmpty(recipientNameView.getText().toString()) && !draftDetails.getRecipientName().trim().equals(recipientNameView.getText().toString().trim());
            boolean subjectWasChanged = !draftDetails.getSubject().trim().equals(subjectView.getText().toString().trim());
            // check if the body has changed
            String messageBody = "";
            if (draftDetails.getSubject().contains(getString(R.string.compose_replysubject)))
                messageBody = messageView.getText().toString().trim();
            else
                messageBody = messageView.getText().toString().trim();
            boolean bodyWasChanged = !draftDetails.getBody().trim().equals(messageBody);

            if (recipientWasChanged || subjectWasChanged || bodyWasChanged)
                return true;
        }
        return false;
    }

    /**
     * Check if whether or not an attachment should be saved
     *
     */
    private boolean shouldSaveDraftAttachment(Attachment newAttachment)
    {
        // If there is no attachment public ID then it means the user attached a file that
        // needs to be stored in Orion, so return true in order to perform the upload
        if (TextUtils.isEmpty(newAttachment.getDraftAttachmentPublicId()))
            return true;

        // Save the attachment only if its label was modified
        OrionMessageDraftAttachmentDetails selectedAttachment = findSelectedDraftAttachment();
        // Saved again only when this is the selected draft attachment and its label now differs
        // from the stored file name.
        return newAttachment.getDraftAttachmentPublicId().equals(selectedAttachment.getAttachmentPublicId()) &&
                !newAttachment.getLabel().equals(selectedAttachment.getFileName());
    }

    /**
     * Populates the fields of an OrionMessageDraftDetails bean used to save the draft in Orion.
     * <p/>For a new draft all fields are populated; for an existing draft only the
     * recipient and subject that changed are updated. The body is always set.
     *
     * @param messageDraftDetails
     * @param IS_NEW_DRAFT
     */
    private void populateDraftDetails(OrionMessageDraftDetails messageDraftDetails, boolean IS_NEW_DRAFT)
    {
        // New drafts take every field from the screen state. Existing drafts change recipient or
        // subject only when the shown text differs and a list selection exists.
        String messageBody = "";
        if (IS_NEW_DRAFT)
        {
            // Populate Draft Details from Epic objects
            messageDraftDetails.setPublicId("");
            if (!TextUtils.isEmpty(originalID))
                messageDraftDetails.setParentMessageId(originalID);
            else
                messageDraftDetails.setParentMessageId("");

            if (isOneProvider)
            {
                messageDraftDetails.setRecipientName(providers.get(0).getName());
                messageDraftDetails.setRecipientId(providers.get(0).getId());
            }
            else if (selectedRecipientPosition != -1)
            {
                messageDraftDetails.setRecipientName(providers.get(selectedRecipientPosition).getName());
                messageDraftDetails.setRecipientId(providers.get(selectedRecipientPosition).getId());
            }

            if (subjects == null)
            {
                if (!WPString.isNullOrEmpty(subjectText))
                    messageDraftDetails.setSubject(subjectText);
                else
                    messageDraftDetails.setSubject("");
                messageDraftDetails.setCategoryId("");
            } else {
                if (!WPString.isNullOrEmpty(subjectText))
                {
                    messageDraftDetails.setSubject(subjectText);
                    messageDraftDetails.setCategoryId("");
                }
                else if (selectedSubjectPosition != -1)
                {
                    // Setting the selected subject by name.
                    for (int i = 0; i < subjects.size(); i++)
                    {
                        if (subjects.get(i).getName().equalsIgnoreCase(subjectView.getText().toString()))
                        {
                            selectedSubjectPosition = i;
                            break;
                        }
                    }
                    messageDraftDetails.setSubject(subjects.get(selectedSubjectPosition).getName());
                    messageDraftDetails.setCategoryId(subjects.get(selectedSubjectPosition).getID());
                }
            }


        }
        else
        {
            // Populate only the fields with data changed since original draft from Orion
            if (!messageDraftDetails.getRecipientName().equals(recipientNameView.getText().toString().trim()) && selectedRecipientPosition != -1)
            {
                messageDraftDetails.setRecipientName(providers.get(selectedRecipientPosition).getName());
                messageDraftDetails.setRecipientId(providers.get(selectedRecipientPosition).getId());
            }
            if (!messageDraftDetails.getSubject().equals(subjectView.getText().toString().trim()) && selectedSubjectPosition != -1)
            {
                messageDraftDetails.setSubject(subjects.get(selectedSubjectPosition).getName());
                messageDraftDetails.setCategoryId(subjects.get(selectedSubjectPosition).getID());
            }
        }
        // Set message body
        if (!isResultQuestion && !isOrderedTestQuestion)
        {
            messageBody = messageView.getText().toString().trim();
        }
        else
        {
            String prepopulateText = "";
            if (!TextUtils.isEmpty(prepopulatedTextView.getText().toString()))
            {
                prepopulateText = prepopulatedTextView.getText().toString();
                // Question drafts store the blurb, a blank line, then the trimmed body. Example:
                // blurb "B" and body " M " give "B\n\nM". With an empty body, only the blurb is
                // stored.
                prepopulateText = !TextUtils.isEmpty(messageView.getText().toString()) ? prepopulateText + "\n\n" + messageView.getText().toString().trim() : prepopulateText;
                messageBody = prepopulateText;
            }
            else
            {
                messageBody = messageView.getText().toString().trim();
            }
        }
        messageDraftDetails.setBody(messageBody);
    }

    /**
     * Populates attachment list fetched from Orion
     *
     */
    private void populateDraftAttachmentsList(ArrayList<OrionMessageDraftAttachmentDetails> orionDraftAttachments)
    {
        // Adds in server order and fills draftAttachmentContainersFromOrion in step, which keeps
        // the index match between the two lists.
        for (OrionMessageDraftAttachmentDetails orionDraftAttachment : orionDraftAttachments)
        {
            Attachment newAttachment = OrionEpicObjectMappingUtil.convertOrionDraftAttachmentToEpic(orionDraftAttachment);
            attachments.add(newAttachment);
            SHCOrionAttachmentContainer attachmentContainer = new SHCOrionAttachmentContainer(this, orionDraftAttachment);
            draftAttachmentContainersFromOrion.add(attachmentContainer);
        }
    }

    /**
     * Checks if the conditions for sending the message are valid.  They are as follows:</br>
     * 1.  There must be a provider if the subject isn't a premade reply.</br>
     * 2.  The subject can't be blank.</br>
     * 3.  The subject can't be empty space.</br>
     * 4.  The message can't the original (or it'll be blank in the case of a reply).</br>
     * 5.  The message can't be empty whitespace.</br>
     *
     * @param showErrorAlert Whether or not to show the error alert.
     * @return true if the message is can be sent, otherwise, false.
     */
    private boolean canSend(boolean showErrorAlert)
    {
        // Checks run in this order, and the first failing one picks the alert, so the order
        // decides which message the user sees. A non-reply body whose length equals originalLength
        // (0 outside replies) counts as empty. isAllWhiteSpace is false for "", so the empty case
        // relies on the length checks alone.
        int length = messageView.getText().length();
        // If the recipient isn't selectable, and there isn't a recipient, we can't select.
        if (!isCustomSubject && !isOneProvider && recipientNameView.getText().length() == 0)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_recipient);
            return false;
        }

        // If the subject is selectable and isn't one premade, and there isn't a subject, we can't send.
        if (!isCustomSubject && subjectView.getText().length() == 0)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_choosesubject);
            return false;
        }

        if (isCustomerSvcRequest && recipientNameView.getText().length() == 0)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_customservice_topic);
            return false;
        }

        // If we're far enough to have a custom subject, and there's no subject, we can't send.
        if (isCustomSubject && subjectCustSrvView.getText().length() == 0)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_entersubject);
            return false;
        }

        // If the custom subject is only blank spaces, we can't send.
        else if (isCustomSubject && isAllWhiteSpace(subjectCustSrvView.getText().toString()))
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_subjectwhitespace);
            return false;
        }

        // If there's no body (non-replies), or it's the same as the original body (replies), then we can't send.
        if ((length == originalLength) & !isMessageReply)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_nomessage);
            return false;
        }

        // If all characters or whitespace, we can't send.
        else if (isAllWhiteSpace(messageView.getText().toString()))
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_messagewhitespace);
            return false;
        }

        // If this is a reply, but there's no message, we can't reply.
        if (isMessageReply && length == 0)
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_nomessage);
            return false;
        }

        // If this is a reply, but there's no message, and it's a message draft, we can't reply.
        if (isMessageReply && isMessageDraft && isAllWhiteSpace(messageView.getText().toString()))
        {
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_messagewhitespace);
            return false;
        }

        // If the message only contains the added signature and original message, we can't send.
        if (length == (signatureLength + originalLength) && messageView.getText().toString().equals(addedSignature + addedOriginal))
        {
            // Example: signature "Jo" on a new message with no original gives addedSignature
            // "\n\nJo", and a body of exactly that is rejected.
            if (showErrorAlert)
                displayOkAlert(R.string.compose_alert_nomessage);
            return false;
        }
        return true;
    }

    /**
     * Helper method that checks if given string is composed of space characters only
     *
     * @param stringToMatch
     * @return boolean
     */
    private boolean isAllWhiteSpace(String stringToMatch)
    {
        // An empty string does not match, since \s+ needs at least one character.
        return stringToMatch.matches("^\\s+$");
    }

    /**
     * Aptly named, displays the options that the user has when the message fails.
     */
    private void showOptionsForFailedMessage()
    {
        // Replies and other messages show different failure texts.
        int resId = isMessageReply ?
                            R.string.wp_compose_sendingnoreply :
                            R.string.wp_compose_sendingerror;

        WPDialogs.OnOneButtonClickListener listener = null;

        // Replies cannot be resubmitted
        if(isMessageReply)
        {
            listener = new WPDialogs.OnOneButtonClickListener() {
                @Override
                public void onOkClick(DialogInterface dialog, int which) {

                }

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Tell the caller to disable replying to this message.
                    Intent data = new Intent();
                    data.putExtra("epic.mychart.messages.MessageDetailsFragment#ExtraShouldDisableReply", true);
                    setResult(RESULT_CANCELED, data);
                }
            };
        }
        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(this)
                .setMessage(getString(resId))
                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                .create();
        displayPopupMessage(messageDialog, false);
    }

    /**
     * Validates the message and sends it, either as a draft or through the web service.
     */
    private void doSend()
    {
        // Validates again with alerts, because the send button is never actually disabled.
        if (!canSend(true))
            return;

        // Drafts are sent through the draft service; everything else goes through the web service
        // task below.
        if (isMessageDraft)
        {
            sendDraft();
        }
        else
        {
            WPAsyncTask<String> task = new WPAsyncTask<>(this, getString(R.string.compose_sending), new WPAsyncListener<String>()
            {
                @Override
                public void onTaskCompleted(String result)
                {
                    // Success is read from the raw response as any ">true</" element, ignoring
                    // case.
                    if (result.toLowerCase(Locale.US).contains(">true</"))
                    {
                        logSplunkSendMessage();
                        setResult(RESULT_OK);
                        String message = isCustomerSvcRequest
                                ? getResources().getString(R.string.compose_alert_messagesent_billing)
                                : getResources().getString(R.string.compose_alert_messagesent);
                        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(ComposeActivity.this)
                                .setTitle(getResources().getString(R.string.compose_alert_messagesent_title))
                                .setMessage(message)
                                .setDialogType(SHCMessageDialog.DialogType.Success)
                                .create();
                        displayPopupMessage(messageDialog, true);
                        LocalBroadcastManager.getInstance(ComposeActivity.this).sendBroadcast(new Intent("org.lanvedor.myhealth.messages.draft_message_sent"));
                    }
                    else
                    {
                        WPUtil.audit(new WPLog(WPLog.WPLogType.MedicalAdviceRequest, WPLog.CommandActionType.Put, "failed sending a message"));
                        // A failed reply cannot be sent again. From here on the send button only
                        // shows the failure options.
                        if (isMessageReply)
                            msgCanSend = false;
                        showOptionsForFailedMessage();
                    }
                }

                @Override
                public void onTaskFailed(WPCallInformation callInformation)
                {
                    WPUtil.audit(new WPLog(WPLog.WPLogType.MedicalAdviceRequest, WPLog.CommandActionType.Put, "failed sending a message"));
                    if (isMessageReply)
                        msgCanSend = false;
                    showOptionsForFailedMessage();
                }
            });

            // Messages with attachments are streamed through writeToOuputStream.
            if (attachments.size() > 0)
            {
                // With attachments, the body is streamed by writeToOuputStream under the 2011
                // namespace. Without them, a SendMessage document is built in memory under the
                // 2010 namespace.
                task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
                task.postDataStream("sendMessageWithAttachments", this, true);
            }
            else
            {
                try
                {
                    WPXMLSerializer s = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2010_Service);
                    s.startDocument();
                    s.startTag("SendMessage");
                    buildXMLBody(s);
                    s.endTag("SendMessage");
                    s.endDocument();
                    task.post("SendMessage", s.toString(), true);
                }
                catch (Exception ex)
                {
                    // A failure while building the request is handled like a failed send.
                    if (isMessageReply)
                        msgCanSend = false;
                    showOptionsForFailedMessage();
                }
            }
        }
    }

    /**
     * Sends the current draft through Orion.
     */
    private void sendDraft()
    {
        // Brings the draft up to date with the screen before sending it.
        populateDraftDetails(draftDetails, false);
        // When sending as a proxy, prepend the on-behalf-of text to the body.
        if (WPUtil.inProxyContext())
        {
            // The proxy note goes only into the outgoing body, in front of the text with a blank
            // line between.
            String body = draftDetails.getBody();
            String bodyWithProxyText = getOnBehalfOfSubjectText() + "\n\n" + body;
            draftDetails.setBody(bodyWithProxyText);
        }
        showLoadingDialog();
        MessageService.sendDraftMessage(draftDetails, new MessageService.OnDraftSendListener()
        {
            @Override
            public void onDraftSendSuccess()
            {
                dismissDialog();
                logSplunkSendMessage();
                setResult(RESULT_OK);
                String message = isCustomerSvcRequest
                        ? getResources().getString(R.string.compose_alert_messagesent_billing)
                        : getResources().getString(R.string.compose_alert_messagesent);
                SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(ComposeActivity.this)
                        .setTitle(getResources().getString(R.string.compose_alert_messagesent_title))
                        .setMessage(message)
                        .setDialogType(SHCMessageDialog.DialogType.Success)
                        .create();
                displayPopupMessage(messageDialog, true);
                LocalBroadcastManager.getInstance(ComposeActivity.this).sendBroadcast(new Intent("org.lanvedor.myhealth.messages.draft_message_sent"));
            }

            @Override
            public void onDraftSendFailed()
            {
                dismissDialog();
                if (isMessageReply)
                    msgCanSend = false;
                showOptionsForFailedMessage();
            }
        });
    }

    /**
     * Fetches the draft with the given public ID, then loads the data needed to display it.
     */
    private void getDraftMessageByDraftId(String draftId)
    {
        MessageService.fetchMessageDraftById(draftId, new MessageService.OnFetchDraftListener()
        {
            @Override
            public void onFetchDraftSuccess(OrionMessageDraftData data)
            {
                if (data.getDetails() != null)
                {
                    draftDetails = data.getDetails();
                    // Attachments are listed before the rest loads, so their indices match the
                    // fetched containers. Reply drafts then load their original message, then
                    // recipients and subjects; other drafts go straight to recipients and
                    // subjects.
                    if (draftDetails.hasAttachments())
                        populateDraftAttachmentsList(new ArrayList<>(Arrays.asList(draftDetails.getDraftAttachments())));
                    // A reply draft needs its original message first.
                    if (draftDetails.getSubject().contains(getString(R.string.compose_replysubject)) && !TextUtils.isEmpty(draftDetails.getParentMessageId()))
                        getOriginalMessageForReplyDraft();
                    else
                        getMessageRecipientsAndSubjects();
                }
            }

            @Override
            public void onFetchDraftFailed()
            {
                displayErrorMessage(getString(R.string.shc_messages_unable_to_retrieve), getString(R.string.dialog_title_we_are_sorry), true);
            }
        });
    }

    /**
     * Loads the message that a reply draft answers, then loads the recipients and subjects.
     */
    private void getOriginalMessageForReplyDraft()
    {
        MessageService.loadMessageDetail(draftDetails.getParentMessageId(), "", false, false, MessageService.MessageFolder.INBOX, new MessageService.OnMessageDetailLoadListener()
        {
            @Override
            public void onMessageDetailLoaded(Message message)
            {
                // replyifyOriginalMessage then replaces this with the formatted original.
                originalMessage = message.getBody();
                originalID = message.getId();
                replyifyOriginalMessage(message);
                getMessageRecipientsAndSubjects();
            }

            @Override
            public void onMessageDetailNotLoaded(WPCallInformation callInformation)
            {
            }
        });
    }

    /**
     * Helper method to display the provider not available dialog.
     */
    private void showProviderNotAvailableDialog()
    {
        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(this).setTitle(getString(R.string.dialog_title_we_are_sorry))
                .setMessage(getString(R.string.message_provider_not_available))
                .setDialogType(SHCMessageDialog.DialogType.InfoDialog).create();
        displayPopupMessage(messageDialog, false);
    }

    /**
     * Shows the 'add a new attachment' dialog to pick the item.
     */
    private void showAddAttachmentDialog()
    {
        // The size limit is handed over in bytes, while the settings hold kilobytes. Example:
        // 10240 KB becomes 10,485,760 bytes.
        displayPopupMessage(SHCMiscUtilities.createAddAttachmentDialog(this, getResources().getString(R.string.attach_addmenutitle),
            null,
            allowPhotos,
            false,
            allowCapture,
            1024L * attachmentSettings.getMaxVideoSize(),
            getVideoMimeTypes(),
            null,
            mAttachFileResultLauncher,
            null), false);
    }

    /**
     * Shows the 'modify attachment' dialog to pick the item.
     */
    private void showModifyAttachmentDialog(String label)
    {
        SHCMessageDialog modifyMessageDialog = new SHCMessageDialog.Builder(this)
                .setMessage(label)
                .showTitleImage(false).create();
        MessageDlgButtonDescriptor previewButton = new MessageDlgButtonDescriptor();
        previewButton.title = getResources().getString(R.string.attach_preview);
        previewButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        previewButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                // Only images and PDFs can be previewed; other types do nothing.
                Attachment attachment = attachments.get(selectedAttachment);

                // Allow preview of draft only for images or pdfs
                if (attachment.getType() == Attachment.AttachmentType.IMAGE || attachment.getType() == Attachment.AttachmentType.PDF)
                    previewSelectedDraftAttachment();
            }
        };

        MessageDlgButtonDescriptor removeButton = new MessageDlgButtonDescriptor();
        removeButton.title = getResources().getString(R.string.generic_delete);
        removeButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        removeButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                // The yes answer is handled in yesClicked.
                displayYesNoAlert(R.string.attach_confirmdelete);
            }
        };
        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(previewButton);
        buttons.add(removeButton);
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, modifyMessageDialog, buttons);
        modifyMessageDialog.getButtonListView().setAdapter(adapter);

        displayPopupMessage(modifyMessageDialog, false);
    }

    /**
     * Formats the list of all possible extensions.
     *
     * @param extensions The extensions to format.
     * @return The separated listing.
     */
    private String formatExtensionList(List<String> extensions)
    {
        StringBuilder formattedListBuilder = new StringBuilder();
        for (int i = 0, l = extensions.size(); i < l; i++)
        {
            formattedListBuilder.append(extensions.get(i));
            // The separator goes only between items: ["JPG", "PNG"] gives "JPG", separator, "PNG".
            if (i != l - 1)
                formattedListBuilder.append(CustomStrings.get(this, CustomStrings.StringType.ListSeparatorPrimary));
        }

        // Return the string.
        return formattedListBuilder.toString();
    }

    /**
     * Sets the thumbnail for the image at the index.
     */
    private void setThumbnail(int index)
    {
        // Get the image container.
        ImageView image = (ImageView)attachmentListView.getChildAt(index);
        // Indices below the attachment count show the attachment. Indices from there up to the
        // maximum show the paperclip, and higher indices are left alone.
        if (index < attachments.size())
        {
            Attachment attachment = attachments.get(index);
            // Drafts never use a generated thumbnail; they show the icon for the type.
            Bitmap thumbnail = isMessageDraft ? null : attachment.getThumbnail(this);

            // Set up the thumbnail.
            if (thumbnail != null)
                image.setImageBitmap(thumbnail);

                // If there is no thumbnail, default to the video thumbnail ic.
            else if (attachment.getType() == Attachment.AttachmentType.VIDEO)
                image.setImageResource(R.drawable.no_thumbnail_video);

            else if (attachment.getType() == Attachment.AttachmentType.PDF)
                image.setImageResource(R.drawable.icn_pdf);

                // Default to generic image.
            else
                image.setImageResource(R.drawable.icn_image);

            // Set up the content description.
            image.setContentDescription(getLabelForAttachment(index));
        }
        else if (index < attachmentSettings.getMaxAllowed())
        {
            // Before a draft exists the paperclip is tinted gray; the plain icon shows that
            // attachments can be added.
            if (draftDetails == null)
            {
                Drawable paperClip = getDrawable(R.drawable.icn_paperclip2);
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(this,R.color.shcGray), paperClip);
                image.setImageDrawable(paperClip);
            }
            else
                image.setImageResource(R.drawable.icn_paperclip2);
            image.setContentDescription(getString(R.string.attach_hintstart));
        }
    }

    /**
     * Sets up the label dialog text, if an attachment exists.
     */
    private void setLabelDialogText()
    {
        final String label = attachments.get(selectedAttachment).getLabel();
        if (WPString.isNullOrWhiteSpace(label))
        {
            editLabelView.setText("");
        }
        else
        {
            editLabelView.setText(label);
            editLabelView.setTextColor(getResources().getColor(R.color.shcGray));
            editLabelView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Clears the field on focus only while it still holds the original label, so
                    // edited text is kept.
                    if (v.isFocused() && ((EditText)v).getText().toString().equals(label))
                        ((EditText)v).setText("");
                }
            });
        }

        // The hint shows the numbered default that is used when the label is left blank.
        editLabelView.setHint(getDefaultLabel(selectedAttachment));
    }

    /**
     * Gets the default attachment label.
     * Videos, images and other documents each use their own format string,
     * numbered by how many attachments of the same type come up to this one.
     * @param index the attachment index
     * @return the default label as a string.
     */
    private String getDefaultLabel(int index)
    {
        // Get the attachment type.
        Attachment.AttachmentType currentType = attachments.get(index).getType();

        // Initialize label
        String defaultLabel;

        // Get the format string
        switch (currentType)
        {
            case VIDEO:
            {
                defaultLabel = getString(R.string.attach_video);
                break;
            }
            case IMAGE:
            {
                defaultLabel = getString(R.string.attach_image);
                break;
            }
            default:
            {
                defaultLabel = getString(R.string.attach_doc);
            }
        }
        // The number to replace
        int defaultID = 1;

        // How many previous attachments of the same type exist
        for (int i = 0; i < index; i++)
        {
            // Numbering counts earlier attachments of the same type. Example: for [image, video,
            // image], the third entry gets number 2 and the video gets number 1.
            Attachment.AttachmentType attachmentType = attachments.get(i).getType();
            if (attachmentType == currentType)
                defaultID++;
        }

        // Replace the string
        defaultLabel = String.format(defaultLabel, defaultID);

        return defaultLabel;
    }

    /**
     * Adds a thumbnail view to the attachment scroll view.
     */
    private void addThumbnailView()
    {
        // Create and set up the ImageView.
        int imageID = attachmentListView.getChildCount();
        final ImageView image = new ImageView(this);
        // The tag is the child index at creation. removeAttachmentFromView only ever drops the
        // last view, so tags stay equal to indices.
        image.setTag(imageID);
        // Adding 0.5f rounds the pixel size to the nearest whole number: 72.4 gives 72 and 72.6
        // gives 73.
        int sidePixels = (int)(getResources().getDimension(R.dimen.wp_compose_attachmentside) + 0.5f);
        int leftrightPixels = (int)(getResources().getDimension(R.dimen.wp_compose_attachmentleftrightmargin) + 0.5f);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(sidePixels, sidePixels);
        imageLayoutParams.setMargins(leftrightPixels, leftrightPixels, leftrightPixels, leftrightPixels);
        image.setLayoutParams(imageLayoutParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A filled slot opens the modify dialog. The empty slot opens the add dialog once
                // a draft exists.
                if ((Integer)image.getTag() < attachments.size())
                {
                    selectedAttachment = (Integer)image.getTag();
                    String label = getLabelForAttachment(selectedAttachment);
                    showModifyAttachmentDialog(label);
                }
                else if(draftDetails != null)
                {
                    showAddAttachmentDialog();
                }
            }
        });

        // The view needs to be added before it's set.  This'll set the icon (video or image)
        attachmentListView.addView(image);
        // setThumbnail reads the view by index, so the view must be added first.
        setThumbnail(imageID);
    }

    /**
     * Returns the label of the given attachment.  If that label is empty, it returns
     * the default label.
     *
     * @param id The index of the attachment we want.
     * @return The label of the attachment.
     */
    private String getLabelForAttachment(int id)
    {
        String label = attachments.get(id).getLabel();
        if (WPString.isNullOrWhiteSpace(label))
            label = getDefaultLabel(id);
        return label;
    }

    /**
     * Saves the changed label of an attachment from the Orion draft, downloading the file first if needed
     */
    private void processAttachmentChangeLabel()
    {
        // Only attachments fetched with the draft come through here, and their index is also their
        // container's index.
        if (selectedAttachment < draftAttachmentContainersFromOrion.size())
        {
            // get the selected attachment container in the list
            selectedAttachmentContainer = draftAttachmentContainersFromOrion.get(selectedAttachment);

            // If the file exists locally then save it with the new label.
            // Otherwise the attachment is saved once the download is complete.
            if (!TextUtils.isEmpty(selectedAttachmentContainer.getLocalFilepath()))
            {
                // The file is already local, so it is saved with the new label at once.
                Attachment selectedAttachment = attachments.get(this.selectedAttachment);
                selectedAttachment.setPath(selectedAttachmentContainer.getLocalFilepath());
                saveNewDraftMessageAttachment(selectedAttachment);
            }
            else
            {
                // download the image or pdf file
                if (selectedAttachmentContainer.isImage() || selectedAttachmentContainer.isPDF())
                {
                    // Get device metrics to decide on optimized bitmap size for downloading image
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Only images and PDFs are downloaded, sized for the screen; the label save
                    // then happens in attachmentDownloadSuccess. Other types are neither
                    // downloaded nor saved again here.
                    loader.setVisibility(View.VISIBLE);

                    selectedAttachmentContainer.downloadAttachment(displayMetrics.widthPixels, displayMetrics.heightPixels, ComposeActivity.this);
                    // Set after starting the download so that attachmentDownloadSuccess saves the
                    // file instead of opening a viewer.
                    attachmentChangeLabelInProgress = true;
                }
            }
        }
    }

    /**
     * Handles the selected draft attachment preview
     */
    private void previewSelectedDraftAttachment()
    {
        // Fetched attachments open through their container. Attachments added this session open
        // from the local file through FileProvider.
        if (selectedAttachment < draftAttachmentContainersFromOrion.size())
        {
            // get the selected attachment container in the list
            selectedAttachmentContainer = draftAttachmentContainersFromOrion.get(selectedAttachment);

            // No Change Label - just show draft attachment
            showDraftAttachment();
        }
        else
        {
            Attachment attachmentEpic = attachments.get(selectedAttachment);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(attachmentEpic.getExtension().toLowerCase(Locale.US));

            Uri fileUri = FileProvider.getUriForFile(this, FileUtil.getMyHealthAuthority(this), new File(attachmentEpic.getPath()));
            Intent newContentIntent = WPIntent.getViewIntent(fileUri, mimeType);
            // The viewer app gets read access to this one URI only.
            newContentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            WPUtil.launchIntentOrPlayStore(ComposeActivity.this, newContentIntent, null, false, 0, WPCustomFeature.WPFeatureType.APP);
        }
    }

    /**
     * Shows the selected draft attachment in the matching viewer, downloading it first if needed
     */
    private void showDraftAttachment()
    {
        if (!attachmentDisplayInProgress)
        {
            // Cleared when onActivityResult handles a REQUEST_CODE_VIEW_ATTACHMENT_FINISHED result
            // or when the download fails.
            attachmentDisplayInProgress = true;
            if (selectedAttachmentContainer.isDataAvailable())
            {
                if (selectedAttachmentContainer.isImage())
                {
                    startActivityForResult(PhotoViewerActivity.makePhotoViewerIntent(ComposeActivity.this,
                                    selectedAttachmentContainer.getLocalFilepath(), true, true, selectedAttachmentContainer.getOrionDraftAttachment().getParentMessagePublicId()),
                            Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
                else if (selectedAttachmentContainer.isPDF())
                {
                    Intent intent = PdfViewerActivity.makePdfViewerIntent(ComposeActivity.this, selectedAttachmentContainer.getLocalFilepath());
                    startActivityForResult(intent, Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
            }
            else
            {
                // If the selected draft attachment is not an image or a pdf, open the unsupported file viewer
                if (!selectedAttachmentContainer.isImage() && !selectedAttachmentContainer.isPDF())
                {
                    // Types with no in-app viewer are opened from their URL without a download.
                    startActivityForResult(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(this, selectedAttachmentContainer.getOrionAttachment().getUrl(),selectedAttachmentContainer.getOrionAttachment().getFileName(), selectedAttachmentContainer.getOrionDraftAttachment().getExtension()), Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
                else
                {
                    // Get device metrics to decide on optimized bitmap size for downloading image
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    loader.setVisibility(View.VISIBLE);

                    selectedAttachmentContainer.downloadAttachment(displayMetrics.widthPixels, displayMetrics.heightPixels, ComposeActivity.this);
                }
            }
        }
    }

    /** Shows the downloaded attachment, or saves it with its new label
     *  when a label change is in progress.
     */
    @Override
    public void attachmentDownloadSuccess()
    {
        loader.setVisibility(View.GONE);

        if (selectedAttachmentContainer != null && selectedAttachmentContainer.isDataAvailable())
        {
            // The flag set by processAttachmentChangeLabel tells whether this download was for a
            // preview or for a relabel.
            if (!attachmentChangeLabelInProgress)
            {
                if (selectedAttachmentContainer.isImage())
                {
                    startActivityForResult(PhotoViewerActivity.makePhotoViewerIntent(ComposeActivity.this,
                                    selectedAttachmentContainer.getLocalFilepath(), true, true, selectedAttachmentContainer.getOrionDraftAttachment().getParentMessagePublicId()),
                            Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
                else if (selectedAttachmentContainer.isPDF())
                {
                    Intent intent = PdfViewerActivity.makePdfViewerIntent(ComposeActivity.this, selectedAttachmentContainer.getLocalFilepath());
                    startActivityForResult(intent, Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
                else
                {
                    startActivityForResult(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(this, selectedAttachmentContainer.getOrionAttachment().getUrl(),selectedAttachmentContainer.getOrionAttachment().getFileName(), selectedAttachmentContainer.getOrionDraftAttachment().getExtension()), Constants.REQUEST_CODE_VIEW_ATTACHMENT_FINISHED);
                }
            }
            else
            {
                // Change Label Selected - save the attachment with its new label
                Attachment selectedAttachment = attachments.get(this.selectedAttachment);
                selectedAttachment.setPath(selectedAttachmentContainer.getLocalFilepath());
                saveNewDraftMessageAttachment(selectedAttachment);
                attachmentChangeLabelInProgress = false;
            }
        }
    }

    @Override
    public void attachmentDownloadFailed()
    {
        loader.setVisibility(View.GONE);
        // Both flags are cleared so the next preview or relabel can start.
        attachmentDisplayInProgress = false;
        if(attachmentChangeLabelInProgress)
            attachmentChangeLabelInProgress = false;
    }

    /**
     * Gets the image mime types from the settings.
     */
    private String[] getImageMimeTypes()
    {
        return getMediaMimeTypes(BASE_IMAGE_MIMETYPE, attachmentSettings.getAllowedImageExtensions());
    }

    /**
     * Gets the image and PDF mime types from the settings.
     */
    private String[] getImageAndPdfMimeTypes()
    {
        // Image mime types
        List<String> mimeTypesList = new ArrayList<String>(Arrays.asList(getImageMimeTypes()));

        // Add the pdf mime type
        mimeTypesList.add("application/pdf");

        return mimeTypesList.toArray(new String[mimeTypesList.size()]);
    }

    /**
     * Gets the video mime types from the settings.
     */
    private String[] getVideoMimeTypes()
    {
        return getMediaMimeTypes(BASE_VIDEO_MIMETYPE, attachmentSettings.getAllowedVideoExtensions());
    }

    /**
     * Gets the mime types given the server extensions
     */
    private String[] getMediaMimeTypes(String baseMimeType, List<String> extensions)
    {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        HashSet<String> mimeTypes = new HashSet<>(extensions.size());
        for (String extension : extensions)
        {
            // Extensions are lower-cased with Locale.US, so the mapping does not depend on the
            // device language.
            String lowercaseExtension = extension.toLowerCase(Locale.US);
            String mimeType = mime.getMimeTypeFromExtension(lowercaseExtension);
            // Example with base "video/": "mp4" maps to "video/mp4", and an unknown "xyz" becomes
            // "video/xyz". "pdf" maps to "application/pdf" and is dropped by the prefix check
            // below. The set removes duplicates, such as "jpg" and "jpeg" both giving
            // "image/jpeg".
            if (WPString.isNullOrEmpty(mimeType))
                mimeType = baseMimeType + lowercaseExtension;

            // Filter out unknown mimetype combinations
            // i.e. video/pdf will not go through
            if (mimeType.startsWith(baseMimeType))
                mimeTypes.add(mimeType);
        }

        String[] uniqueMimeTypes = new String[mimeTypes.size()];
        mimeTypes.toArray(uniqueMimeTypes);
        return uniqueMimeTypes;
    }

    /**
     * Logs Splunk event for send message (Medical or Billing)
     */
    private void logSplunkSendMessage()
    {
        // Replies log no send event.
        if (isCustomerSvcRequest)
            OrionApi.logEvent(OrionLogEventType.SEND_BILLING_MESSAGE, null, null);
        else if (!this.isMessageReply)
            OrionApi.logEvent(OrionLogEventType.SEND_MEDICAL_MESSAGE, null, null);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected boolean isDataDisplayed()
    {
        return isDataDisplayed;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected boolean isDataReady()
    {
        // Data counts as ready after a fresh load, or when both the bundle and the retained object
        // came back after a rotation.
        return (isInstanceStateRestored && isNonConfigStateRestored) || isDataLoaded;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected int layoutID()
    {
        return R.layout.compose;
    }

    /**
     * Loads configuration/settings for the Customer Service request form.
     */
    private void getCustomerServiceSettings()
    {
        WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<>(this, new WPAsyncListener<WebServiceResponse>() {
            @Override
            public void onTaskCompleted(WebServiceResponse object)
            {
              customerServiceSettings = WPXML.parseObject(object.getData(), "CustomerServiceSettings", CustomerServiceSettings.class);
              // A response that does not parse is handled like a failed call.
              if(customerServiceSettings==null)
              {
                  handleFailedTask(new WPCallInformation(new Exception("Failed to get customer service settings")), true);
              }
              else
              {
                  isDataLoaded = true;
                  displayData();
              }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
              handleFailedTask(callInformation, true);
            }
        });

        WPXMLSerializer s;

        try
        {
            // A failure while building the request goes to the same handler as a failed call.
            s = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2019_Service);

            s.startDocument();
            {
                s.startTag("GetCustomerServiceSettingsRequest");
                {
                    s.writeTag("EncMsgInfo", "");
                }
                s.endTag("GetCustomerServiceSettingsRequest");
            }
            s.endDocument();

            String requestBodyContent = s.toString();

            task.setNamespace(WPAsyncTask.Namespace.MyChart_2019_Service);
            task.setTaskType(WebServiceResponse.class);

            task.post("GetCustomerServiceSettings", requestBodyContent, Session.getPatientIndex());
        }
        catch(Exception ex)
        {
            handleFailedTask(new WPCallInformation(ex), true);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Web Service Calls">
    /*
     * Web Service calls.  All calls load the data, and then build the page.
     */

    /**
     * Gets the message recipients, pools and subjects from server, along with the attachment settings.
     * For ordered test questions, it checks whether the passed-in provider is still available.
     */
    private void getMessageRecipientsAndSubjects()
    {
        WPAsyncTask<MedicalAdviceSettings> task = new WPAsyncTask<>(this, new WPAsyncListener<MedicalAdviceSettings>() {
            @Override
            public void onTaskCompleted(MedicalAdviceSettings object)
            {
                setAttachmentVariables(object.getAttachmentSettings());

                ArrayList<MessageRecipient> compatibleProviders = object.getProviderList();
                MessageRecipient origProvider;

                // Check whether the passed-in provider is among the available providers.
                if (isOrderedTestQuestion || isMessageReply)
                {
                    MessageRecipient foundProvider;
                    // For a reply the original sender is providers.get(0) from the extras; for an
                    // ordered-test question it is the passed-in provider.
                    origProvider = isOrderedTestQuestion ? orderedTestOrderedByProvider : providers.get(0);
                    foundProvider = findRecipientInAvailableProviders(origProvider.getId(), compatibleProviders);

                    if (foundProvider != null && isOrderedTestQuestion)
                    {
                        // Swaps in the server's instance so doDisplay works with the loaded data.
                        orderedTestOrderedByProvider = foundProvider;
                        orderedTestOrderedByProviderFound = true;
                    }

                    // Use the providers and pools returned by the server.
                    providers = object.getProviderList();
                    // Pools are added after the providers, and positions in providers cover both.
                    providers.addAll(object.getPoolList());
                }
                else if (isResultQuestion)
                {
                    providers = object.getProviderList();
                    providers.addAll(object.getPoolList());
                }
                else if (isMessageDraft && draftDetails != null)
                {
                    // Use the entire list of providers for replacements and selections.
                    providers = object.getProviderList();
                    providers.addAll(object.getPoolList());
                    // A draft whose recipient is still offered is marked found. Otherwise
                    // populateDraftMessageData asks the user to pick another.
                    MessageRecipient selectedProvider = findRecipientInAvailableProviders(draftDetails.getRecipientId(), providers);
                    if (selectedProvider != null)
                        originalProviderFound = true;
                }
                else
                {
                    providers = object.getProviderList();
                    providers.addAll(object.getPoolList());
                }
                // Replies with attachments allowed need the reply settings
                if (isMessageReply && allowAttachments)
                    getReplySettings();
                else
                {
                    // Replies keep their fixed subject, so the subject list is stored only for
                    // other messages.
                    if (!isMessageReply)
                        subjects = object.getSubjectList();
                    isDataLoaded = true;
                    displayData();
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation,true);
            }
        });
        // This task shows no dialog of its own; the page loader stays up until displayData.
        task.setShowDialog(false);
        task.getObject("medicalAdviceRecipients", null, MedicalAdviceSettings.class, "MedicalAdviceSettings", true);
    }

    /**
     * Calls the web service asking for the subjects only.
     * Grabs all subjects that can be selected.<br/>
     * This both grabs the list of available subjects and the builds the page.
     */
    private void getSubjects()
    {
        WPAsyncTask<MedicalAdviceSettings> task = new WPAsyncTask<>(this, new WPAsyncListener<MedicalAdviceSettings>() {
            @Override
            public void onTaskCompleted(MedicalAdviceSettings object)
            {
                setAttachmentVariables(object.getAttachmentSettings());

                subjects = object.getSubjectList();
                isDataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
        task.setShowDialog(false);
        task.getObject("medicalAdviceRecipients", null, MedicalAdviceSettings.class, "MedicalAdviceSettings", true);
    }

    /**
     * Gets the attachment settings for this reply (allowed attachments, image sizes, etc.).
     * After execution, setAttachmentVariables is called.
     */
    private void getReplySettings()
    {
        WPAsyncTask<AttachmentSettings> task = new WPAsyncTask<>(this, new WPAsyncListener<AttachmentSettings>() {
            @Override
            public void onTaskCompleted(AttachmentSettings object)
            {
                // Store the attachment settings.
                setAttachmentVariables(object);
                isDataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
              handleFailedTask(callInformation, true);
            }
        });
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        // Loads attachment settings only; subjects and providers are not loaded on this path.
        task.getObject("message/replySettings", null, AttachmentSettings.class, "AttachmentSettings", true);
    }

    /**
     * Sets up the attachment settings for this activity.
     * @param settings the attachment settings object, may be null
     */
    private void setAttachmentVariables(AttachmentSettings settings)
    {
        if (settings != null)
        {
            attachmentSettings = settings;
            allowPhotos = attachmentSettings.areImagesAllowed();
            allowVideos = attachmentSettings.areVideosAllowed();
            // Capture needs both a camera and an SD card.
            allowCapture = WPDeviceUtil.hasCamera(getApplicationContext()) && WPDeviceUtil.hasSDCard();
            // Can only narrow allowAttachments: it also needs writable external storage, a maximum
            // above 0, and photos or videos allowed.
            allowAttachments = allowAttachments && WPDeviceUtil.isExternalStorageWriteable() && attachmentSettings.getMaxAllowed() > 0 && (allowPhotos || allowVideos);
        }
        else
        {
            // Missing settings turn attachments off.
            allowAttachments = false;
        }
    }
    // </editor-fold>

    /**
     * This will update the attachment views to update / hide the scroll buttons and the attachment text.
     */
    private void updateAttachmentViews()
    {
        // The add-attachment text disappears once the maximum is reached.
        if (attachments.size() < attachmentSettings.getMaxAllowed())
        {
            attachmentText.setVisibility(View.VISIBLE);
        }
        else
        {
            attachmentText.setVisibility(View.GONE);
        }
        // Post this runnable to update UI.  This way the view can get a good idea of its width to show whether or not they should be visible.
        attachmentScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted so widths are measured after layout.
                updateScrollArrowVisibility();
            }
        });
    }

    /**
     * Updates the visibility of left and right scroll arrows based on
     * the position of the scroll view.
     */
    private void updateScrollArrowVisibility()
    {
        // Update the right arrow
        int maxScrollX = attachmentScrollView.getChildAt(attachmentScrollView.getChildCount() - 1).getRight();
        // Example: last child's right edge at 900, width 600 and scroll 200 reach 800, so the
        // right arrow shows; at scroll 300 the sum reaches 900 and it hides.
        int currentScrollX = attachmentScrollView.getWidth() + attachmentScrollView.getScrollX();
        rightArrow.setVisibility((maxScrollX > currentScrollX) ? View.VISIBLE : View.INVISIBLE);

        // Update the left arrow
        int minX = attachmentScrollView.getChildAt(0).getLeft();
        // The left arrow hides only when the scroll position equals the first child's left edge.
        leftArrow.setVisibility((minX == attachmentScrollView.getScrollX()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void buildAlerts()
    {
        // A new dialog is built for each added attachment.
        AlertDialog.Builder modifyDialog = new AlertDialog.Builder(this, R.style.AlertDialog);

        // Build the EditText to add the label.
        editLabelView = new EditText(this);
        editLabelView.setBackground(getResources().getDrawable(R.drawable.shc_brightgray_border_white_bg_no_rounding));
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.msg_dlg_icon_w_h);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.msg_dlg_icon_w_h);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.shc_activity_margin);
        editLabelView.setLayoutParams(params);
        editLabelView.setSingleLine();
        // Labels are one line of at most LABEL_LENGTH_MAX (30) characters.
        editLabelView.setFilters(new InputFilter[] { new ToastingLengthFilter(this, LABEL_LENGTH_MAX, getString(R.string.attach_maxlabellength, String.valueOf(LABEL_LENGTH_MAX))), new WPUnsupportedCharsFilter(this)});
        container.addView(editLabelView);
        modifyDialog.setView(container);

        modifyDialog.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Apply the new label.
                attachments.get(selectedAttachment).setLabel(editLabelView.getText().toString());
                // For drafts the label change is uploaded. Fetched attachments go through
                // processAttachmentChangeLabel, which may need to download the file first; others
                // are saved directly.
                if (isMessageDraft)
                {

                    /* An attachment of the existing Orion draft has its label changed,
                     * otherwise the new attachment is saved
                     */
                    if (selectedAttachment < draftAttachmentContainersFromOrion.size())
                    {
                        processAttachmentChangeLabel();
                    }
                    else
                    {
                        saveNewDraftMessageAttachment(attachments.get(selectedAttachment));
                    }
                }
                dialog.dismiss();
                // Release the dialog reference.
                setLabelAlert = null;
            }
        });
        modifyDialog.setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (isMessageDraft)
                {
                    // Cancel still uploads a freshly added attachment. For one already in the
                    // draft, the unchanged label makes shouldSaveDraftAttachment skip it.
                    saveNewDraftMessageAttachment(attachments.get(selectedAttachment));
                }
                // Keep the label unchanged and dismiss the dialog.
                dialog.dismiss();
                // Release the dialog reference.
                setLabelAlert = null;
            }
        });

        setLabelAlert = modifyDialog.create();
        // A tap outside cannot close the dialog, so one of the two buttons always runs, and both
        // of them start the draft upload.
        setLabelAlert.setCanceledOnTouchOutside(false);
    }
}
