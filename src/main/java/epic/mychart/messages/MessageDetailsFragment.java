/*
 * Displays one inbox or sent message: its header, a plain or HTML body, attachments loaded on
 * demand, linked tasks and a reply button. onCreate reads the message id, folder and org id from
 * the navigation arguments. onViewCreated binds the views and then registers three LiveData
 * observers on the view model, which fill mMessage, mSchedulingTicketIds and the attachment strip.
 * displayData renders mMessage, so it must run only after the details observer has stored a
 * message. Reply, task and attachment taps start other activities through result launchers, whose
 * callbacks update the clicked-task fields and reload the details.
 */
package epic.mychart.messages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.InlineWebViewContainer;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;
import epic.mychart.customviews.UnsupportedFileViewerActivity;
import epic.mychart.customviews.VideoPlayerActivity;
import epic.mychart.customviews.WPAnimatedTextView;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.scheduling.SchedulingDataManager;
import org.lanvedor.myhealth.scheduling.TicketSchedulingActivity;
import org.lanvedor.myhealth.servers.SHCStorageUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;

/**
 * Also acts as the screen's menu provider. Its menu shows one delete item, which starts hidden and
 * is revealed only when showTasks finds no task still needing action.
 */
public class MessageDetailsFragment extends MyChartFragment implements MenuProvider {

    private static final String TAG = "MessageDetailsFragment";
    /**
     * Boolean extra read from a cancelled compose result. When it is true, the message is marked
     * as not repliable and the reply area is swapped for the cannot-reply footer.
     */
    public static final String EXTRA_SHOULD_DISABLE_REPLY = "epic.mychart.messages.MessageDetailsFragment#ExtraShouldDisableReply";

    // Details of message that should be displayed
    private MessageService.MessageFolder mFolder = MessageService.MessageFolder.INBOX;

    // Essentials
    private MessageDetailsFragmentViewModel mMessageDetailsFragmentViewModel;
    /**
     * Null until the details observer receives a message. displayData, resetReplyButton,
     * launchCompose and the task helpers all dereference it without checking, so none of them may
     * run before that first delivery.
     */
    private Message mMessage;
    private String mMessageId;
    /**
     * The empty default is replaced in onCreate by the navigation argument. It is passed with the
     * message id and folder to every details load and attachment load.
     */
    private String mOrgId = "";
    /**
     * Taken from the message's organization when one is present and forwarded to the attachment
     * load. It stays false when the message has no organization.
     */
    private boolean mIsExternal = false;

    // Local views
    private View mLoaderView;
    private View mParentView;
    private Button mShcReplyButton;
    private TextView mMessageReadTextView;
    private ViewGroup mShcReplyView;
    private ViewGroup mFooterView;
    private TextView mSenderTextView;
    private TextView mSenderLabelTextView;
    private TextView mDateTextView;
    private TextView mSubjectTextView;
    private FrameLayout mBodyContainer;
    private TextView mCannotReplyTextView;
    private TextView mLinkTextView;
    private LinearLayout mTaskContainer;
    private View mLinkParentView;
    private ImageView mAttachmentsImageView;
    private TextView mAttachmentsText;
    private TextView mAttachmentsTitle;
    private ProgressBar mAttachmentsProgress;
    private HorizontalScrollView mAttachmentsScrollView;
    private LinearLayout mAttachmentsLinearLayout;
    private LinearLayout mAttachmentsView;
    private ViewGroup mFooterLayout;
    /**
     * Kept from onCreateMenu so that showTasks can later reveal the delete item. showTasks
     * therefore relies on the menu having been created before tasks are rendered.
     */
    private Menu deleteMenu;

    // Flags for how the activity is in the middle of handling an button click
    private boolean mAttachmentDisplayInProgress = false;
    /**
     * Set to true before the attachment request is sent, so a second tap on the attachment strip
     * does not ask again. It is set once more when the attachments arrive.
     */
    private boolean mAttachmentsLoaded = false;

    // Clears the display-in-progress flag when an attachment viewer returns.
    private final ActivityResultLauncher<Intent> mViewAttachmentActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> mAttachmentDisplayInProgress = false);

    // The task that was clicked last and its text view
    private TextView mClickedTextView = null;
    /**
     * Set together with mClickedTextView when a task row is tapped. The scheduling result callback
     * reads both fields, and both task result callbacks clear them afterwards.
     */
    private MessageTask mClickedTask = null;

    // Stores the filtered schedulable visit ids
    private HashMap<String, String> mSchedulingTicketIds = new HashMap<>();
    // Handlers for user interacting with the messaging fragment.
    private final ActivityResultLauncher<Intent> mComposeActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a cancelled compose result is examined, and only its disable-reply extra
            // matters. Any other result code leaves the message and the reply button as they are.
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                // Hides the reply button when the compose screen asks for it.
                Intent intent = result.getData();
                if (intent != null && intent.getBooleanExtra(EXTRA_SHOULD_DISABLE_REPLY, false)) {
                    // The flag is changed on mMessage first because resetReplyButton reads it to
                    // choose between the reply area and the cannot-reply footer, and to pick the
                    // reason text.
                    mMessage.setCanBeReplied(false);
                    resetReplyButton();
                }
            }
        }
    });
    private final ActivityResultLauncher<Intent> mMessagingAgreementActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        // Only an agreement result carrying REQUEST_CODE_MESSAGE_AGREEMENT_DONE in its data goes on
        // to compose.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                // Reads the code the agreement screen put in its result data. Any code other than
                // the agreement-done one is ignored, so compose opens only after that code is
                // returned.
                int requestCode = intent.getIntExtra("RequestCode", 0);
                switch (requestCode) {
                    case Constants.REQUEST_CODE_MESSAGE_AGREEMENT_DONE:
                        launchCompose();
                        break;
                }
            }
        }
    });

    // Activity result launchers
    private final ActivityResultLauncher<Intent> mTicketSchedulingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Unlike the web task callback, the result code is not checked here. Only the presence
            // of result data decides whether the task row is updated and the details are reloaded.
            Intent data = result.getData();
            if(data != null) {
                String csn = data.getStringExtra("CSN");
                // A non-empty CSN takes precedence over the declined flag. When neither is set,
                // the task row is left alone, but the views are still reset and the details
                // reloaded.
                boolean ticketDeclined = data.getBooleanExtra("TicketDeclined", Boolean.FALSE);
                // If appointment was booked, remove task and refresh data.
                if(!WPString.isNullOrEmpty(csn)) {
                    if(mClickedTextView != null && mClickedTask != null) {
                        // markTaskAsDone must run before checkMessageTaskStatus. That way the
                        // clicked task already counts as completed when all tasks are checked, and
                        // the incomplete-task flag can be cleared.
                        markTaskAsDone();
                        checkMessageTaskStatus();
                    }
                }
                else if(ticketDeclined) {
                    if(mClickedTextView != null && mClickedTask != null) {
                        markSchedulingTaskAsDeclined();
                    }
                }
                // Shows the loader and hides the content until the reload reaches the observers
                // again. The reload then rebuilds the body and the task rows from fresh data.
                resetViews();
                mMessageDetailsFragmentViewModel.loadMessageDetails(mMessageId, mOrgId, mFolder);
            }
            // Both fields are cleared even when there is no result data. This keeps a later result
            // from acting on a task row that is no longer current.
            mClickedTextView = null;
            mClickedTask = null;
        }
    });

    private final ActivityResultLauncher<Intent> mWebMessageTaskActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_OK triggers a reset and reload. A cancelled web task leaves the current
            // display untouched, but the clicked-task fields are still cleared below.
            if (result.getResultCode() == Activity.RESULT_OK) {
                resetViews();
                mMessageDetailsFragmentViewModel.loadMessageDetails(mMessageId, mOrgId, mFolder);
            }
            mClickedTextView = null;
            mClickedTask = null;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was created without arguments, so every
        // navigation to this screen must supply the message id, folder and org id.
        Bundle bundle = requireArguments();
        MessageDetailsFragmentArgs args = MessageDetailsFragmentArgs.fromBundle(bundle);
        mMessageId  = args.getMessageId();
        mFolder = MessageService.MessageFolder.getEnum(args.getFolder());
        mOrgId = args.getOrgId();
        // Scoped to this fragment, so the same view model instance is returned on recreation and
        // keeps its LiveData across configuration changes.
        mMessageDetailsFragmentViewModel = new ViewModelProvider(this).get(MessageDetailsFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so the menu is removed when the view is destroyed and
        // added again when it is recreated.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
        setupViews(view);
        setupListeners();
        // The list view model is taken from the messagesTabBarFragment back stack entry and keyed
        // by folder name, so this screen shares the instance the message list uses.
        // getBackStackEntry throws if that destination is not on the back stack.
        NavBackStackEntry backStackEntry = NavHostFragment.findNavController(this).getBackStackEntry(R.id.messagesTabBarFragment);
        MessagesListViewModel sharedViewModel = new ViewModelProvider(backStackEntry, new MessageListViewModelFactory(mFolder)).
                get(mFolder.name(), MessagesListViewModel.class);

        mMessageDetailsFragmentViewModel.getMessageDetails(mMessageId, mOrgId, mFolder).observe(getViewLifecycleOwner(), (details) -> {
            // details pairs a message with call information. A null message sends the failure
            // information on to handleFailedTask instead of rendering anything.
            if (details.first != null) {
                mMessage = details.first;
                if (mMessage.getOrganization() != null)
                    mIsExternal = mMessage.getOrganization().isExternal();
                // Inbox messages are marked read locally and pushed to the shared list model, but
                // this observer does not render them; displayData is reached through the
                // scheduling ticket observer. Sent messages render at once.
                if (mFolder == MessageService.MessageFolder.INBOX) {
                    mMessage.setRead(true);
                    sharedViewModel.setReadOrTaskCompletedMessage(mMessage);
                } else if(mFolder == MessageService.MessageFolder.SENT) {
                    displayData();
                }
            } else {
                handleFailedTask(details.second, false);
            }
        });

        mMessageDetailsFragmentViewModel.getSchedulingTicketIds().observe(getViewLifecycleOwner(), (schedulingTicketIds) -> {
            // A non-null map is checked against the live tickets before rendering. A null map
            // renders straight away with whatever map the field already holds.
            if (schedulingTicketIds != null) {
                mSchedulingTicketIds = schedulingTicketIds;
                checkTicketsAreActive(true);
            } else {
                displayData();
            }
        });

        mMessageDetailsFragmentViewModel.getMessageAttachments().observe(getViewLifecycleOwner(), (attachments) -> {
            if (attachments.first != null) {
                List<Attachment> attachmentList = attachments.first;
                // The progress bar, placeholder image and prompt text are hidden because the
                // attachment rows now take their place.
                mAttachmentsProgress.setVisibility(View.GONE);
                mAttachmentsImageView.setVisibility(View.GONE);
                mAttachmentsText.setVisibility(View.GONE);
                mAttachmentsLoaded = true;
                // The loaded list replaces the message's attachments, so later code such as
                // openAttachments and storeData works on these same objects.
                mMessage.setAttachments(attachmentList);
                for (Attachment attachment : attachmentList) {
                    View attachmentView = getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, mAttachmentsScrollView, false);
                    ((TextView) attachmentView.findViewById(R.id.wp_view_attachments_label)).setText(attachment.getLabel());
                    TextView txtType = (TextView) attachmentView.findViewById(R.id.wp_view_attachments_type);
                    // The type text joins the extension and a short file size. For example, an
                    // attachment with extension pdf and 2048 bytes reads as pdf, a dash and about
                    // 2 kB, in the platform's short unit format.
                    txtType.setText(String.format("%s - %s", attachment.getExtension(), Formatter.formatShortFileSize(requireContext(), attachment.getSize())));
                    ImageView attachmentImageView = (ImageView) attachmentView.findViewById(R.id.wp_view_attachments_thumbnail);
                    switch (attachment.getType()) {
                        case IMAGE:
                            attachmentImageView.setImageResource(R.drawable.icn_image);
                            break;
                        case VIDEO:
                            attachmentImageView.setImageResource(R.drawable.icn_video);
                            break;
                        case PDF:
                            attachmentImageView.setImageResource(R.drawable.icn_pdf);
                            break;
                        case UNKNOWN:
                            attachmentImageView.setImageResource(R.drawable.icn_unsupported_file_type);
                            break;
                    }
                    // measure(0, 0) passes unspecified measure specs and gives the row its natural
                    // width. The width is then capped at 160 dp, so a row wanting 220 dp is shown
                    // at 160 dp, while a 120 dp row keeps its own width.
                    attachmentView.measure(0, 0);
                    attachmentView.getLayoutParams().width = Math.min(attachmentView.getMeasuredWidth(), SHCMiscUtilities.dpToPixels(160.0F, requireContext()));
                    attachmentView.setOnClickListener((clickedView) -> openAttachments(attachment));
                    mAttachmentsLinearLayout.addView(attachmentView);
                }
                // Written to the cache before the strip is shown, so each attachment already has a
                // file path by the time its row can be tapped and opened.
                storeData(attachmentList);
                mAttachmentsScrollView.setVisibility(View.VISIBLE);
                // The rows fade in from fully transparent to fully opaque over 500 ms.
                AlphaAnimation fadein = new AlphaAnimation(0f, 1f);
                fadein.setDuration(500);
                mAttachmentsLinearLayout.startAnimation(fadein);
            } else {
                String attachmentsErrorMessage;
                // The external-organization text wins whenever the organization is external and
                // has a non-blank name. Otherwise an OutOfMemoryError cause picks the memory text,
                // and any other failure gets the generic text.
                if (mMessage.getOrganization() != null && mMessage.getOrganization().isExternal() && !WPString.isNullOrWhiteSpace(mMessage.getOrganization().getOrganizationName())) {
                    attachmentsErrorMessage = getString(R.string.wp_message_body_attachments_failed_h2g, mMessage.getOrganization().getOrganizationName());
                } else if (attachments.second.getException() instanceof OutOfMemoryError) {
                    attachmentsErrorMessage = getString(R.string.wp_message_body_attachments_failed_out_of_memory, "Sample Clinic");
                } else {
                    attachmentsErrorMessage = getString(R.string.wp_message_body_attachments_failed);
                }
                mAttachmentsText.setText(attachmentsErrorMessage);
                mAttachmentsText.setTextColor(getResources().getColor(R.color.shcRed, requireContext().getTheme()));
                // INVISIBLE rather than GONE keeps the progress bar's layout space while the error
                // text takes its place.
                mAttachmentsProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // The schedule menu resource is reused for this screen. Its first item is retitled Delete
        // and hidden until showTasks finds no task that still needs action.
        menuInflater.inflate(R.menu.schedule_appt_menu, menu);
        deleteMenu = menu;
        deleteMenu.getItem(0).setTitle("Delete");
        deleteMenu.getItem(0).setVisible(false);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Only the delete item is handled here. Returning false for any other item leaves it to
        // other menu handlers.
        if (menuItem.getItemId() == R.id.schedule_cancel) {
            showDeleteMessageDialog();
            return true;
        }
        return false;
    }

    private void showDeleteMessageDialog() {
        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.generic_confirm))
                .setMessage("Are you sure you want to delete this message?")
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        // Delete confirms through deleteMessage, while Cancel's listener does nothing.
        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = "Delete";
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = (v) -> deleteMessage();

        MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
        secondaryButton.title = "Cancel";
        secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = (v) -> {};

        ArrayList<MessageDlgButtonDescriptor> actions = new ArrayList<>();
        actions.add(primaryButton);
        actions.add(secondaryButton);

        // The adapter receives the dialog together with the two buttons. It is then set on the
        // dialog's list before the hosting activity shows the popup.
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(requireActivity(), messageDialog, actions);
        messageDialog.getButtonListView().setAdapter(adapter);
        ((MyChartActivity) requireActivity()).displayPopupMessage(messageDialog, false);
    }

    private void deleteMessage() {
        // The delete always names the INBOX folder, whatever folder the message was opened from.
        MessageService.deleteMessage(mMessage, MessageService.MessageFolder.INBOX, new MessageService.OnMessageDeleteListener() {
            // On failure the screen stays open and an error popup is shown through the hosting
            // activity.
            @Override
            public void onMessageNotDeleted(WPCallInformation task) {
                ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.messagesmenu_couldnotdelete), "Error", false);
            }

            @Override
            public void onMessageDeleted(String messageId) {
                // The deleted id is published as the fragment result MSG_DELETED under the key
                // DELETED_MESSAGE_ID before navigating. A listener on the parent fragment manager
                // can use it to update its list.
                Bundle result = new Bundle();
                result.putString("DELETED_MESSAGE_ID", mMessage.getId());
                getParentFragmentManager().setFragmentResult("MSG_DELETED", result);

                NavController navController = NavHostFragment.findNavController(MessageDetailsFragment.this);
                // Pops the back stack down to messagesTabBarFragment. Passing false keeps that
                // destination itself on the stack.
                navController.popBackStack(R.id.messagesTabBarFragment, false);
            }
        });
    }

    /**
     * Initializes views for this fragment instance
     *
     * @param view {@link View} This fragment's view
     */
    private void setupViews(View view) {
        // Must run before the observers are registered in onViewCreated, since every observer
        // writes to these views.
        mLoaderView = view.findViewById(R.id.loading_view);
        mParentView = view.findViewById(R.id.MessageBody_Parent);
        mMessageReadTextView = view.findViewById(R.id.shc_message_read);
        mShcReplyView = view.findViewById(R.id.shc_reply_view);
        mShcReplyButton = view.findViewById(R.id.shc_reply_button);
        mFooterView = view.findViewById(R.id.wp_toolbarfooter);
        mSenderTextView = view.findViewById(R.id.MessageBody_Sender);
        mSenderLabelTextView = view.findViewById(R.id.MessageBody_SenderLabel);
        mDateTextView = view.findViewById(R.id.MessageBody_Date);
        mSubjectTextView = view.findViewById(R.id.MessageBody_Subject);
        mBodyContainer = view.findViewById(R.id.MessageBody_BodyContainer);
        mCannotReplyTextView = view.findViewById(R.id.MessageBody_CannotReply);
        mLinkTextView = view.findViewById(R.id.MessageBody_LinkText);
        mTaskContainer = view.findViewById(R.id.wp_Messagebody_Tasks_Container);
        mLinkParentView = view.findViewById(R.id.MessageBody_Links);
        mAttachmentsImageView = view.findViewById(R.id.wp_message_body_attachments_imageview);
        mAttachmentsText = view.findViewById(R.id.wp_message_body_attachments_text);
        mAttachmentsProgress = view.findViewById(R.id.wp_message_body_attachments_progress_bar);
        mAttachmentsScrollView = view.findViewById(R.id.wp_message_body_attachments_scrollview);
        mAttachmentsLinearLayout = view.findViewById(R.id.wp_message_body_attachments_linearlayout);
        mAttachmentsTitle = view.findViewById(R.id.wp_Messagebody_Attachments_Header);
        mAttachmentsView = view.findViewById(R.id.wp_message_body_attachments);
        mFooterLayout = view.findViewById(R.id.footer_layout);
    }


    private void setupListeners() {
        mShcReplyButton.setOnClickListener((view) -> {
            // The agreement screen is shown while the show-once preference is true or unset. Once
            // it is false, a reply tap goes on to the reply check or straight to compose.
            String showOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            if (prefs.getBoolean(showOnceKey, true)) {
                Intent intent = new Intent(requireContext(), MessagingAgreementActivity.class);
                intent.putExtra("showAgreeButton",true);
                mMessagingAgreementActivityResultLauncher.launch(intent);
            }
            else {
                // Without the CheckMessageReply server feature, compose opens with no server
                // check.
                if (!WPUtil.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.CheckMessageReply)) {
                    launchCompose();
                    return;
                }
                // Ask the server whether the message can still be replied to before composing.
                checkingReply(true);
                // An IOException thrown while starting the check is wrapped by handleThrowable and
                // reported through the same failed-task path as a server error.
                try {
                    MessageService.checkMessageReply(mMessage.getId(), new MessageService.OnCheckMessageReplyListener() {
                        @Override
                        public void onCanReply(String message) {
                            // Each callback checks isAdded first because the fragment may have
                            // left its activity before the server answers.
                            if (!isAdded()) return;
                            checkingReply(false);
                            launchCompose();
                        }

                        @Override
                        public void onCannotReply(String message) {
                            // The message flag is updated before the isAdded check, so the model
                            // is correct even when there is no view left to update.
                            mMessage.setCanBeReplied(false);
                            if (!isAdded()) return;
                            resetReplyButton();
                            checkingReply(false);
                        }

                        @Override
                        public void onServerError(WPCallInformation task) {
                            if (!isAdded()) return;
                            checkingReply(false);
                            handleFailedTask(task, false);
                        }
                    });
                } catch (IOException e) {
                    if (!isAdded()) return;
                    checkingReply(false);
                    handleThrowable(e, false);
                }
            }
        });
    }

    /**
     * Handles an unexpected throwable (likely a java system exception) that arose while
     * executing a WebService.
     *
     * @param ioe The unexpected throwable that caused the task to fail.
     * @param returnNotRequired Whether return is not required
     */
    public void handleThrowable(Throwable ioe, boolean returnNotRequired) {
        // Wraps the throwable in a new call-information object, so that thrown errors and server
        // failures are handled by the same handleFailedTask logic.
        WPCallInformation connTask = new WPCallInformation();
        connTask.setException(ioe);
        handleFailedTask(connTask, returnNotRequired);
    }

    /**
     * Starts the compose activity.
     */
    private void launchCompose() {
        // The original sender becomes the single recipient of the reply. The subject, body, send
        // date and original id travel along as extras for the compose screen.
        ArrayList<Object> toPeople = new ArrayList<>(1);
        toPeople.add(mMessage.getFrom());

        Intent intent = new Intent(requireContext(), ComposeActivity.class);
        intent.putExtra("fromActivity", Constants.ACTIVITY_MESSAGE_DETAILS);
        intent.putExtra("extras_body", mMessage.getBody());
        intent.putExtra("extras_providers", toPeople);
        intent.putExtra("extras_to", mMessage.getTo().getFormattedName(requireContext()));
        intent.putExtra("extras_subject", mMessage.getSubject());
        intent.putExtra("extras_datesent", WPDate.DateToString(requireContext(), mMessage.getDate(), WPDate.DateFormatType.DATETIME));
        intent.putExtra("extras_original", mMessage.getId());
        intent.putExtra("extras_allow_attachments", mMessage.allowReplyAttachments());

        mComposeActivityResultLauncher.launch(intent);
    }

    /**
     * Sets the views within this fragment back to their initial state.
     */
    private void resetViews() {
        // The reply button is made unclickable while loading, so it cannot open compose on stale
        // data. resetReplyButton sets it again after the next display.
        mLoaderView.setVisibility(View.VISIBLE);
        mParentView.setVisibility(View.GONE);
        mShcReplyButton.setClickable(false);
        hideTask();
    }

    /**
     * Checks if ticket is still in list of eligible tickets.
     *
     * @param ticketList List of eligible tickets from a scheduling service.
     * @return boolean
     */
    private boolean isTicketActive(ArrayList<OrionAppointmentSchedulingTicket> ticketList, String ticketId) {
        // Each live ticket decides for itself whether the id matches it. The first match returns
        // true, and an empty list returns false.
        for (OrionAppointmentSchedulingTicket ticket : ticketList) {
            if (ticket.isTicketActive(ticketId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Filters out any schedulable visits that are present in the mSchedulingTicketIds map,
     * but not present in the live ticket list from EMP.
     *
     * @param repeatCall Boolean to indicate whether we make one more call to orion.
     */
    private void checkTicketsAreActive(boolean repeatCall) {
        // An empty map needs no live check, so the message renders at once.
        if (mSchedulingTicketIds.isEmpty()) {
            displayData();
        } else {
            // Fetches the live tickets and compares them with the map in up to two passes. With
            // repeatCall true, an empty live list or the first missing id clears the visit-type
            // cache and repeats once with repeatCall false. That second pass drops every missing
            // id, or all ids if the list is empty, and then renders.
            SchedulingDataManager.getInstance().getSchedulingTicketsFromOrion(new SchedulingDataManager.OrionResultListener() {
                @Override
                public void OrionCallSuccess() {
                    if (!isAdded()) return;

                    // The live tickets are read back from the data manager after the call reports
                    // success, then copied into a list.
                    ArrayList<OrionAppointmentSchedulingTicket> ticketList = new ArrayList<>(Arrays.asList(SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets()));
                    boolean ticketsChecksComplete = false;
                    boolean isCancelled = false;

                    // On the first pass an empty list leaves ticketsChecksComplete false, so the
                    // code falls through to the cache clear and retry below.
                    if (ticketList.isEmpty()) {
                        if (repeatCall){
                            Log.d(TAG, "**** first time - no active tickets from Orion");
                        } else {
                            Log.d(TAG, "**** second time - no active tickets from Orion");
                            // No active tickets on the second pass: drop all ticket ids
                            mSchedulingTicketIds.clear();
                            ticketsChecksComplete = true;
                            displayData();
                            return;
                        }
                    } else {
                        Iterator<Map.Entry<String, String>> iterator = mSchedulingTicketIds.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> ticketPair = iterator.next();
                            // Remove tickets that are in the mSchedulingTicketIds that are not present in the ticket list
                            if (!isTicketActive(ticketList, ticketPair.getValue())) {
                                if(repeatCall) {
                                    Log.d(TAG, "**** encrypted ticket id " + ticketPair.getValue() + "not found");
                                    isCancelled = true;
                                    break;
                                } else {
                                    // Remove encrypted ticketID
                                    Log.d(TAG, "**** removing ticket id " + ticketPair.getKey() + "from map");
                                    // Removal goes through the iterator because removing from the
                                    // map directly during this loop would throw
                                    // ConcurrentModificationException.
                                    iterator.remove();
                                }
                            }
                        }
                        ticketsChecksComplete = !isCancelled;
                    }


                    if(repeatCall && !ticketsChecksComplete) {
                        // Clear the visit type cache and check the tickets once more
                        Log.d(TAG, "**** calling clearVisitTypeCache() ");
                        // After the cache is cleared, the tickets are checked once more with
                        // repeatCall false, so this branch runs at most once per chain of calls.
                        OrionApi.clearVisitTypeCache(SHCMiscUtilities.getCurrentUserRelationshipId(), result -> {
                            Log.d(TAG, "**** calling checkTicketsAreActive(), repeateIfNeeded = false ");
                            if (!isAdded()) return;
                            checkTicketsAreActive(false);
                        });
                    } else {
                        displayData();
                    }

                }

                @Override
                public void OrionCallError(ConnectionError connectionError) {
                    // On a connection error, and on the unspecific error below, the map is kept as
                    // it is and the message renders.
                    if (!isAdded()) return;
                    displayData();
                }

                @Override
                public void OrionCallUnspecificError() {
                    if (!isAdded()) return;
                    displayData();
                }
            });
        }
    }

    /**
     * Change a UI attribute to indicate when the app is checking for the message replay option.
     *
     * @param isChecking the state of the check reply button
     */
    private void checkingReply(boolean isChecking){
        // While checking, the loader covers the screen and the reply button ignores taps. Both are
        // restored when the check finishes.
        mShcReplyButton.setClickable(!isChecking);
        mLoaderView.setVisibility(isChecking ? View.VISIBLE : View.GONE);
    }

    /**
     * Renders mMessage into the bound views, so it needs both set first. Each call rebuilds the
     * body and the task rows, so it can safely run again after a reload.
     */
    public void displayData() {
        if (mFolder == MessageService.MessageFolder.SENT) {
            // Sent messages show a read banner. Unread ones get a mustard banner that opens a
            // sent-message dialog when tapped; read ones get a green banner.
            if(!mMessage.getRead()){
                mMessageReadTextView.setBackgroundColor(requireContext().getColor(R.color.shcLightMustard));
                mMessageReadTextView.setText(R.string.shc_message_read);
                mMessageReadTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                                .setTitle("Sent Message")
                                .setMessage(requireContext().getResources().getString(R.string.compose_alert_messagesent))
                                .setDialogType(SHCMessageDialog.DialogType.Success)
                                .create();

                        ((MyChartActivity) requireContext()).displayPopupMessage(dialog,false);
                    }
                });
            }
            else{
                mMessageReadTextView.setBackgroundColor(requireContext().getColor(R.color.shcGreen));
                mMessageReadTextView.setText(R.string.shc_message_has_been_read);
            }
            mMessageReadTextView.setVisibility(View.VISIBLE);
        }
        if (mMessage.getHasAttachments()) {
            mAttachmentsProgress.setVisibility(View.INVISIBLE);
            mAttachmentsTitle.setVisibility(View.VISIBLE);
            mAttachmentsView.setVisibility(View.VISIBLE);
            // A count of 0 shows the prompt without a number. A count of 3 fills the count string
            // with the text 3.
            if (mMessage.getAttachmentCount() == 0) {
                mAttachmentsText.setText(R.string.wp_message_body_load_attachments);
            } else {
                mAttachmentsText.setText(getString(R.string.wp_message_body_load_attachments_count, String.valueOf(mMessage.getAttachmentCount())));
            }
            // Tapping the section starts loading the attachments. viewAttachments makes sure this
            // happens only once.
            mAttachmentsView.setOnClickListener((view) -> viewAttachments());
        } else {
            mAttachmentsTitle.setVisibility(View.GONE);
            mAttachmentsView.setVisibility(View.GONE);
        }

        // In the inbox the sender is shown under From. When there is no sender, the recipient is
        // shown under To, and with neither the name is blank.
        if (mFolder == MessageService.MessageFolder.INBOX) {
            if (mMessage.getFrom() != null) {
                mSenderLabelTextView.setText("From: ");
                mSenderTextView.setText(mMessage.getFrom().getName());
            } else if (mMessage.getTo() != null){
                mSenderLabelTextView.setText("To: ");
                mSenderTextView.setText(mMessage.getTo().getName());
            }else {
                mSenderTextView.setText("");
            }
        } else if (mFolder == MessageService.MessageFolder.SENT) {
            mSenderLabelTextView.setText("To: ");
            mSenderTextView.setText(mMessage.getTo().getName());
        }

        if (mMessage.getDate() != null) {
            mDateTextView.setText(WPDate.DateToString(requireContext(), mMessage.getDate(), WPDate.DateFormatType.DATETIME));
        } else {
            mDateTextView.setText("");
        }

        // A null or zero-length subject shows the no-subject string instead.
        if (mMessage.getSubject() == null || mMessage.getSubject().length() == 0) {
            mSubjectTextView.setText(R.string.messages_no_subject);
        } else {
            mSubjectTextView.setText(mMessage.getSubject());
        }

        // When both bodies are blank, the container is emptied and made INVISIBLE. Otherwise it is
        // rebuilt, and the HTML body takes priority over the plain body.
        if (WPString.isNullOrWhiteSpace(mMessage.getBody()) && WPString.isNullOrWhiteSpace(mMessage.getHtmlBody())) {
            mBodyContainer.removeAllViews();
            mBodyContainer.setVisibility(View.INVISIBLE);
        } else {
            mBodyContainer.removeAllViews();
            // If there is HTML in the body, use an InlineWebViewContainer instead of a TextView to display the message contents.
            if (!WPString.isNullOrWhiteSpace(mMessage.getHtmlBody())) {
                InlineWebViewContainer webViewContainer = new InlineWebViewContainer(requireContext(), false);
                mBodyContainer.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                webViewContainer.loadHtmlString(mMessage.getHtmlBody());
            } else {
                SpannableString messageBody = SHCMessageHelper.processMessageBody(requireContext(), mMessage.getBody());
                WPAnimatedTextView body = new WPAnimatedTextView(requireContext());
                body.setTextAppearance(R.style.MessageBodyContainer);
                body.setTypeface(SHCCustomFont.fromString("sanspro_regular", requireContext()));
                // Web URLs, email addresses and map addresses in the plain body become links, and
                // LinkMovementMethod makes them tappable.
                body.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                body.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                body.setMovementMethod(LinkMovementMethod.getInstance());
                body.setTextIsSelectable(true);
                body.setText(messageBody);
                // When the body has links, the accessibility text is prefixed to the body so a
                // screen reader can announce it.
                if (MessageService.messageHasLinks(mMessage.getBody())) {
                    String accessibilityText = getString(R.string.wp_message_body_has_links_accessibility_text);
                    body.setContentDescription(accessibilityText + messageBody);
                }
                mBodyContainer.addView(body, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mBodyContainer.setVisibility(View.VISIBLE);
        }

        // With the mobile-optimized feature, each task gets its own row. Without it, only a
        // generic notice is shown while the message has an incomplete task.
        if(JavaScriptWebViewActivity.isMobileOptimizedFeatureAvailable()) {
            if (mMessage.getTasks().size() > 0) {
                showTasks();
            } else {
                hideTask();
            }
        } else if (mMessage.getHasIncompleteTask()) {
            mLinkParentView.setVisibility(View.VISIBLE);
            mLinkTextView.setVisibility(View.VISIBLE);
            mLinkTextView.setText(R.string.messagebody_hastask);
        } else {
            hideTask();
        }

        if (mFolder == MessageService.MessageFolder.SENT) {
            // Sent messages hide the footer layout.
            mFooterLayout.setVisibility(View.GONE);
        }

        mParentView.setVisibility(View.VISIBLE);

        mLoaderView.setVisibility(View.GONE);

        // The reply state is set last, from the flag on the loaded message.
        resetReplyButton();
    }

    /**
     * Allows the user to view attachments associated with the current message.
     */
    private void viewAttachments() {
        // The flag is set before the request is made, so repeated taps cannot start a second load.
        if (!mAttachmentsLoaded) {
            mAttachmentsLoaded = true;

            mAttachmentsProgress.setVisibility(View.VISIBLE);
            mAttachmentsText.setText(R.string.wp_message_body_attachments_load);
            mMessageDetailsFragmentViewModel.loadMessageAttachments(mMessageId, mOrgId, mIsExternal, mFolder);
        }
    }

    /**
     * Resets reply button and text state depending on whether the message can be replied to
     */
    private void resetReplyButton() {
        // The reply area and the footer are mutually exclusive. A repliable message shows the
        // reply area with the footer INVISIBLE; otherwise the footer is shown with the reason
        // text.
        if (mMessage.getCanBeReplied()) {
            mShcReplyButton.setClickable(true);
            mShcReplyView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.INVISIBLE);
        } else {
            mShcReplyButton.setClickable(false);
            mShcReplyView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.VISIBLE);
            mCannotReplyTextView.setText(getCannotReplyReasonText(mMessage));
        }
    }

    /**
     * Gets the reason that the current message cannot be replied to.
     *
     * @return {@link String} The reason text; the message's own note when it has one and no specific reason applies.
     */
    private String getCannotReplyReasonText(Message message) {
        // -1 marks the case where the message's own note is returned instead of a string resource.
        final int NO_TEXT_RESOURCE = -1;
        int resourceId = R.string.messagebody_cannotReplyGenericMessage;

        String reason = null;
        // Examples: kNoReplyReasonExpired gives the expired string. Cross-deployment and
        // closed-encounter keep the generic string. Any other reason returns the note when it is
        // non-blank, and the generic string when it is blank.
        switch (message.getNoteID()) {
            case kNoReplyReasonWebMessage:
                resourceId = R.string.messagebody_cannotReplyReasonWebMessage;
                break;

            case kNoReplyReasonCrossDeployment:
            case kNoReplyReasonClosedEncounter:
                break;

            case kNoReplyReasonAutomatedMessage:
                resourceId = R.string.messagebody_cannotReplyAutomatedMessage;
                break;

            case kNoReplyReasonMarkedNoReply:
                resourceId = R.string.messagebody_cannotReplyMarkedNoReply;
                break;

            case kNoReplyReasonExpired:
                resourceId = R.string.messagebody_cannotReplyReasonExpired;
                break;

            case kNoReplyReasonMaintenance:
                resourceId = R.string.messagebody_cannotReplyMaintenance;
                break;

            default:
                // Any other reason uses the message's own note when it has one
                resourceId = R.string.messagebody_cannotReplyGenericMessage;
                String rawNote = message.getNote();
                reason = rawNote;
                if (!WPString.isNullOrWhiteSpace(rawNote)) {
                    resourceId = NO_TEXT_RESOURCE;
                }
                break;
        }

        if (resourceId == NO_TEXT_RESOURCE) {
            return reason;
        }

        return getString(resourceId);
    }


    /**
     * Builds the task rows from mMessage's tasks. Rows for scheduling tasks are built by
     * configureTicketSchedulingTask, and rows for every other type are built here.
     */
    private void showTasks() {
        // Show the task links below the message, unless the only task has nothing to open.
       if(mMessage.getTasks().size()==1 && ((mMessage.getTasks().get(0).getType() == MessageTask.Type.SCHEDULING) ? WPString.isNullOrEmpty(mMessage.getTasks().get(0).getTicketId()) : mMessage.getTasks().get(0).getType() == MessageTask.Type.UNKNOWN)){
           // A lone task is hidden when it is a scheduling task without a ticket id or, for any
           // other type, when it is UNKNOWN.
           hideTask();
       } else {
           mLinkParentView.setVisibility(View.VISIBLE);
           LayoutInflater inflater = getLayoutInflater();
           // Old rows are removed first, so a repeated displayData does not duplicate them.
           mTaskContainer.removeAllViews();
           if(!hasActiveTasks()){
               // The delete item appears only when no task still needs action, as judged by
               // hasActiveTasks.
               deleteMenu.getItem(0).setVisible(true);
           }
           boolean needSeparator = true;
           for (MessageTask inflatedTask : mMessage.getTasks()) {
                boolean isLocked = lackSecurityPoint(inflatedTask);
                boolean isCompleted = inflatedTask.getIsCompleted();
                // Scheduling tasks without a ticket id or without the security point have nothing to open,
                // hence skipping these without showing the button
                if (((inflatedTask.getType() == MessageTask.Type.SCHEDULING) && ((WPString.isNullOrEmpty(inflatedTask.getTicketId())) || (isLocked)))) {
                   continue;
               } else if (inflatedTask.getType() == MessageTask.Type.SCHEDULING) {
                    configureTicketSchedulingTask(inflatedTask, needSeparator);
                    if (needSeparator) {
                        needSeparator = false;
                    }
               } else {
                   final TextView taskLayout = (TextView) inflater.inflate(R.layout.wp_messagetaskrow, mTaskContainer, false);
                   taskLayout.setTextSize(15);
                   String taskName = inflatedTask.getName();
                   // A locked task that is not completed shows its name wrapped in the unavailable
                   // tag.
                   if (isLocked && !isCompleted) {
                       String unavailableTaskName = getString(R.string.wp_messagebody_tasks_unavailabletag, taskName);
                       taskLayout.setText(unavailableTaskName);
                   } else {
                       taskLayout.setText(taskName);
                   }

                   int drawableId;
                   int taskType = inflatedTask.getType();

                   // Completion overrides the text set above. For example, a locked task that is
                   // completed shows its name followed by the complete suffix, with the complete
                   // icon.
                   if (isCompleted) {
                       taskLayout.setText(taskName + " " + getResources().getString(R.string.task_complete));
                       taskLayout.setTextColor(getResources().getColor(R.color.shcPrimaryGray,requireContext().getTheme()));
                       Typeface typeface = SHCCustomFont.fromString("sanspro_regular", requireContext());
                       taskLayout.setTypeface(typeface);
                       drawableId = R.drawable.complete_icon;
                   } else if (isLocked || taskType == MessageTask.Type.UNKNOWN) {
                       // Locked and UNKNOWN tasks get the unavailable icon but keep the default
                       // text style.
                       drawableId = R.drawable.wp_messagetask_unavailable_shc;
                   } else {
                       taskLayout.setTextColor(getResources().getColor(R.color.shcTeal,requireContext().getTheme()));
                       Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", requireContext());
                       taskLayout.setTypeface(typeface);
                       drawableId = R.drawable.questionnaire_icon;
                   }
                   taskLayout.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), drawableId), null, null, null);
                   mTaskContainer.addView(taskLayout);
                   taskLayout.setOnClickListener((linkView) -> {
                       // Taps on completed rows are ignored. Any other row records itself as the
                       // clicked task and row before opening the task.
                       if (!isCompleted) {
                           mClickedTask = inflatedTask;
                           mClickedTextView = taskLayout;
                           openTask(inflatedTask);
                       }
                   });
               }
           }
       }
    }

    /**
     * A task is locked when the feature flag for its type is off: "MSGAPPT" for SCHEDULING,
     * "GENERALQUESTIONNAIRE" for QUESTIONNAIRE, "HISTORYQUESTIONNAIRE" for HISTORY_QUESTIONNAIRE.
     * Any other type is never locked.
     */
    private boolean lackSecurityPoint(MessageTask task) {
        return (task.getType() == MessageTask.Type.SCHEDULING && !WPUtil.isFeatureEnabled("MSGAPPT")) ||
                (task.getType() == MessageTask.Type.HISTORY_QUESTIONNAIRE && !WPUtil.isFeatureEnabled("HISTORYQUESTIONNAIRE")) ||
                (task.getType() == MessageTask.Type.QUESTIONNAIRE && !WPUtil.isFeatureEnabled("GENERALQUESTIONNAIRE"));
    }

    private void configureTicketSchedulingTask(MessageTask task, boolean needSeparator) {
        // A scheduling row has three states. A completed row shows the complete suffix. A row
        // whose ticket id is missing from the filtered map shows as not available. A row whose
        // ticket id is in the map is active and clickable.
        boolean isCompleted = task.getIsCompleted();
        final TextView taskLayout = (TextView) getLayoutInflater().inflate(R.layout.wp_messagetaskrow, mTaskContainer, false);
        taskLayout.setTextSize(15);
        if (isCompleted) {
            taskLayout.setText(task.getName() + " " + getResources().getString(R.string.task_complete));
            taskLayout.setTextColor(getResources().getColor(R.color.shcPrimaryGray,requireContext().getTheme()));
            Typeface typeface = SHCCustomFont.fromString("sanspro_regular", requireContext());
            taskLayout.setTypeface(typeface);
            taskLayout.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), R.drawable.complete_icon), null, null, null);
        } else if (!mSchedulingTicketIds.containsKey(task.getTicketId())) {
            // A ticket id missing from the filtered map was not found among the live tickets, so
            // this row gets no click listener.
            Log.d(TAG, "**** Ticket Id " + task.getTicketId() + "is not in the map, EXPIRED");
            taskLayout.setText(task.getName() + " " + getResources().getString(R.string.task_invitation_not_available));
            taskLayout.setTextColor(getResources().getColor(R.color.shcPrimaryGray,requireContext().getTheme()));
            Typeface typeface = SHCCustomFont.fromString("sanspro_regular", requireContext());
            taskLayout.setTypeface(typeface);
            taskLayout.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), R.drawable.expired_icon), null, null, null);
        } else {
            Log.d(TAG, "**** Ticket Id " + task.getTicketId() + "is in the map, ACTIVE");
            taskLayout.setText(task.getName());
            taskLayout.setTextColor(getResources().getColor(R.color.shcTeal,requireContext().getTheme()));
            Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", requireContext());
            taskLayout.setTypeface(typeface);
            taskLayout.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), R.drawable.task_ticket_begin), null, null, null);
            // Only active scheduling rows get a listener. It records the task and row before
            // opening the task.
            taskLayout.setOnClickListener((linkView) -> {
                mClickedTask = task;
                mClickedTextView = taskLayout;
                openTask(task);
            });
        }
        mTaskContainer.addView(taskLayout);
    }

    /**
     * Returns true at the first task that still needs action. A scheduling task counts when its
     * ticket id is still in mSchedulingTicketIds, even if not marked completed. Any other task
     * counts when it is not completed. Locked tasks, UNKNOWN tasks and scheduling tasks without a
     * ticket id are ignored. An empty task list gives false.
     */
    private boolean hasActiveTasks(){
        boolean hasActiveTasks = false;
        for (MessageTask inflatedTask : mMessage.getTasks()) {
            boolean isLocked = lackSecurityPoint(inflatedTask);
            boolean isCompleted = inflatedTask.getIsCompleted();
            if ((inflatedTask.getType() == MessageTask.Type.SCHEDULING && (WPString.isNullOrEmpty(inflatedTask.getTicketId()) || (isLocked)))
                    || isLocked
                    || inflatedTask.getType() == MessageTask.Type.UNKNOWN) {
                continue;
            } else {
                // Example: with a completed questionnaire and a scheduling task whose id is in the
                // map, the loop returns true at the second task. With the completed questionnaire
                // alone, it returns false.
                if(inflatedTask.getType() == MessageTask.Type.SCHEDULING && !WPString.isNullOrEmpty(inflatedTask.getTicketId())){
                    hasActiveTasks = mSchedulingTicketIds.containsKey(inflatedTask.getTicketId());
                }else {
                    hasActiveTasks = !isCompleted;
                }
            }
            if(hasActiveTasks){
                break;
            }
        }
        return hasActiveTasks;
    }

    private void hideTask() {
        mLinkParentView.setVisibility(View.GONE);
    }

    private void openTask(MessageTask inflatedTask) {

        // Only a scheduling task whose ticket id is still in the map opens the ticket flow. Every
        // other task, including a SCHEDULING task not in the map, goes to the web task screen by mode.
        if(inflatedTask.getType() == MessageTask.Type.SCHEDULING && mSchedulingTicketIds.containsKey(inflatedTask.getTicketId())) {

            // The live ticket array is read again from the data manager. When it is null or empty,
            // an error dialog with a phone number is shown instead of starting the flow.
            OrionAppointmentSchedulingTicket[] tickets = SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets();

            if(tickets == null || tickets.length == 0) {
                Resources res = getResources();
                ((MyChartActivity)requireActivity()).displayMessageWithPhoneNumber(res.getString(R.string.dialog_title_we_are_sorry),
                        res.getString(R.string.scheduling_tickets_no_tickets_failure),
                        "555-555-0100", SHCMessageDialog.DialogType.ErrorDialog);
            }
            else { // start flow to select ticket
                // Passes the map's value for the task's ticket id, which is the same value the
                // live ticket check matched.
                startTicketSchedulingFlow(mSchedulingTicketIds.get(inflatedTask.getTicketId()));
            }
        }
        else {
            // A null mode, for any type other than the three mapped ones, or a null intent shows a
            // generic server-error toast instead of opening anything.
            String mode = getMode(inflatedTask);
            if (mode != null) {
                Intent intent = WebMessageTasksActivity.makeMessageTasksIntent(requireContext(), mode, mMessage.getId(), inflatedTask.getId());
                if (intent != null) {
                    mWebMessageTaskActivityResultLauncher.launch(intent);
                } else {
                    Toast.makeText(requireContext(), getString(R.string.generic_servererr), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.generic_servererr), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startTicketSchedulingFlow(String ticketId) {
        Intent intent = new Intent(requireContext(), TicketSchedulingActivity.class);
        intent.putExtra("SchedulingTicketId", ticketId);
        mTicketSchedulingActivityResultLauncher.launch(intent);
    }


    /**
     * Opens an attachment for viewing once the user has clicked on it.
     *
     * @param attachment The Attachment object representing the selected attachment.
     */
    private void openAttachments(Attachment attachment) {
        // The flag blocks a second viewer while one is open. The viewer launcher's result callback
        // clears it when the viewer returns.
        if (!mAttachmentDisplayInProgress) {
            mAttachmentDisplayInProgress = true;
            switch (attachment.getType()) {
                case IMAGE:
                    mViewAttachmentActivityResultLauncher.launch(PhotoViewerActivity.makePhotoViewerIntent(requireContext(), attachment.getLabel(), attachment.getPath()));
                    break;
                case VIDEO:
                    mViewAttachmentActivityResultLauncher.launch(VideoPlayerActivity.makeVideoPlayerIntent(requireContext(), attachment.getLabel(), attachment.getPath()));
                    break;
                case PDF:
                    mViewAttachmentActivityResultLauncher.launch(PdfViewerActivity.makePdfViewerIntent(requireContext(), attachment.getLabel(), attachment.getPath()));
                    break;
                case UNKNOWN:
                    // The unsupported-file viewer takes the path before the label, plus the
                    // extension, unlike the other three viewers.
                    mViewAttachmentActivityResultLauncher.launch(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(requireContext(), attachment.getPath(), attachment.getLabel(), attachment.getExtension()));
                    break;
            }
        }
    }

    /**
     * Returns a mode for the message task mode intent based on the task type.
     *
     * @param inflatedTask The MessageTask that a mode should be found for.
     * @return Returns the mode string that the message task mode will use based on the message task type.
     */
    private String getMode(MessageTask inflatedTask) {
        // The returned mode names the web task screen for each type. Any other type returns null,
        // which openTask turns into an error toast.
        switch (inflatedTask.getType()) {
            case MessageTask.Type.HISTORY_QUESTIONNAIRE:
                return "HistoryQuestionnaire";
            case MessageTask.Type.QUESTIONNAIRE:
                return "Questionnaire";
            case MessageTask.Type.SCHEDULING:
                return "MessageAppointmentMake";
        }
        return null;
    }

    /**
     * Stores all Attachment objects to file.
     *
     * @param attachments {@link List <Attachment>} The attachments to write to the cache directory.
     */
    public void storeData(List<Attachment> attachments) {
        // The counter is appended to each file name, so two attachments with the same label get
        // different files. It grows only for attachments that are written.
        int i = 0;
        for (Attachment attachment : attachments) {
            // If this is an offline attachment, don't rewrite it to disk.
            if (!TextUtils.isEmpty(attachment.getPath())) continue;

            File storagePath = FileUtil.getDirectory(requireContext(), FileUtil.FileType.MYCHART_INTERNAL_CACHE);
            // Example: if the formatted label is scan.jpg at index 0, the name scan.jpg_0 splits
            // into two parts, so no extension is added. A formatted label scan becomes scan_0,
            // which gains a dot and the extension.
            String tempPath = SHCStorageUtil.checkAndFormatFileName(attachment.getLabel()) + "_" + i++;
            String[] temp = tempPath.split("\\.");
            if (temp.length < 2) {
                tempPath += "." + attachment.getExtension();
            }
            File attachmentFile = new File(storagePath, tempPath);
            FileOutputStream attachmentStream = null;
            try {
                attachmentStream = new FileOutputStream(attachmentFile);
                // A failed write is only logged. The path is still set and the in-memory data
                // released after the attempt, whatever its outcome.
                attachmentStream.write(attachment.getData());
            } catch (Exception e) {
                SHCLog.e(TAG, "Exception! fileName: " + tempPath + ", path: " + attachmentFile);
            } finally {
                WPUtil.closeCloseable(attachmentStream);
            }
            attachment.setPath(attachmentFile.getAbsolutePath());
            attachment.clearData();
        }
    }

    /**
     * Updates the visual style of the task that has been completed.
     */
    private void markTaskAsDone() {
        // Marks the model task completed and swaps the row's icon; the row's tap now only shows a
        // completed toast. The caller follows with resetViews and a reload.
        mClickedTask.setIsCompleted(true);
        mClickedTextView.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), R.drawable.complete_icon), null, null, null);
        mClickedTextView.setOnClickListener((linkView) -> { Toast.makeText(requireContext(), R.string.wp_messagebody_tasks_completed, Toast.LENGTH_SHORT).show();});
    }

    private void markSchedulingTaskAsDeclined() {
        mClickedTextView.setText(mClickedTask.getName() + " "+ getResources().getString(R.string.task_invitation_declined));
        mClickedTextView.setTextColor(getResources().getColor(R.color.shcPrimaryGray,requireContext().getTheme()));
        Typeface typeface = SHCCustomFont.fromString("sanspro_regular", requireContext());
        mClickedTextView.setTypeface(typeface);
        mClickedTextView.setCompoundDrawablesWithIntrinsicBounds(WPAndroidAPI.getDrawable(requireContext(), R.drawable.expired_icon), null, null, null);
        //Setting canClick false
        mClickedTextView.setClickable(false);
    }

    private void checkMessageTaskStatus() {
        // The message counts as complete only when every task is completed, and an empty task list
        // also counts as complete. The incomplete flag is only ever cleared here, never set.
        boolean isComplete = true;
        for (MessageTask task : mMessage.getTasks()) {
            if (!task.getIsCompleted()) {
                isComplete = false;
                break;
            }
        }

        if (isComplete) {
            mMessage.setHasIncompleteTask(false);
        }
    }
}
