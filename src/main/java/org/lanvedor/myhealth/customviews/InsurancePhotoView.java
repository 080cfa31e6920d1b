package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;
import epic.mychart.customviews.UnsupportedFileViewerActivity;
import epic.mychart.insurance.MyChartTiffViewerActivity;
import epic.mychart.messages.Attachment;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Tile for one side (front or back) of an insurance card. setupLayout must run before setThumbnail
 * or reset, because the child views are only looked up there.
 */
public class InsurancePhotoView extends ConstraintLayout {

    // MEMBER VARIABLES ======================================================================================================================================================================

    /** Whether this photo is the front photo (false for back photo). */
    private boolean mIsFront = true;

    /** Whether we are using this view for viewing existing file coverage. */
    private boolean mIsOnFileCoverage;

    /** Edit listener. Called when the photo picker is shown for this insurance photo. */
    private OnEditPhotoListener mOnEditInsurancePhotoListener;

    /** Insurance card image view. Shows a photo icon by default, or insurance card thumbnail if photos have previously been saved. */
    private ImageView mCardImageView;

    /** Insurance card name text view. Shows the card name. */
    private TextView mCardNameTextView;

    /** Insurance card instructions text view. Shows the "attach photo" or "attach second photo" instructions. */
    private TextView mCardInstructionsTextView;

    /** Insurance card remove button. Removes a new photo card and displays instructions to attach a photo again. */
    private Button mCardRemoveButton;

    /** Insurance card edit button. Shows the photo picker to choose a new photo. */
    private Button mCardEditButton;

    /** The attached or on-file insurance photo file. */
    private WPMediaFile mFile;

    /** Card name. */
    private String mCardName;

    /** Whether an insurance photo has been updated. */
    private boolean mPhotoUpdated;

    // CONSTRUCTORS ==========================================================================================================================================================================

    public InsurancePhotoView(Context context) {
        // Passes null attrs so a view built in code inflates the same layout as one built from
        // XML.
        this(context, null);
    }

    public InsurancePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the children directly to this view; setupLayout
        // looks them up later.
        inflater.inflate(R.layout.insurance_photo_view, this);
    }

    // METHODS ===============================================================================================================================================================================

    /**
     * Initializes the uploaded insurance card view for first-time use.
     *
     * @param isFront Whether this photo is the front photo (false for back photo).
     * @param isOnFileCoverage Whether we are using this view for viewing existing file coverage.
     * @param docId The document id for a coverage on file to launch the TIFF viewer.
     */
    public void setupLayout(boolean isFront, boolean isOnFileCoverage, WPMediaFile file, final String docId, final ActivityResultLauncher<Intent> attachFileResultLauncher) {
        // The click listeners below read mFile when tapped, not now, so later setThumbnail or
        // reset calls change what a tap opens.
        mIsFront = isFront;
        mIsOnFileCoverage = isOnFileCoverage;
        mFile = file;
        mCardImageView = findViewById(R.id.card_imageview);
        mCardNameTextView = findViewById(R.id.card_name_textview);
        mCardInstructionsTextView = findViewById(R.id.card_instructions_textview);
        mCardRemoveButton = findViewById(R.id.remove_card_button);
        mCardEditButton = findViewById(R.id.edit_card_button);

        // Launch a photo picker, or photo viewer, when the card image view is tapped.
        mCardImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the photo viewer screen.
                if (mFile != null) {
                    // The extension check ignores case, so "TIF" matches too. A TIFF opens by
                    // document id, not by file path. A null extension fails both checks and falls
                    // through to the type checks.
                    if ("tif".equalsIgnoreCase(mFile.getExtension()) || "tiff".equalsIgnoreCase(mFile.getExtension())) {
                        // Launch the TIFF viewer screen.
                        if (!TextUtils.isEmpty(docId)) {
                            Intent intent = MyChartTiffViewerActivity.makeMyChartTiffViewerIntent(InsurancePhotoView.this.getContext(), docId);
                            InsurancePhotoView.this.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(InsurancePhotoView.this.getContext(), InsurancePhotoView.this.getResources().getString(R.string.insurance_photo_invalid_doc_id), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Launch the photo viewer screen.
                        if (mFile.getType() == Attachment.AttachmentType.IMAGE) {
                            InsurancePhotoView.this.getContext().startActivity(PhotoViewerActivity.makePhotoViewerIntent(InsurancePhotoView.this.getContext(), mFile.getFilePath()));
                        } else if (mFile.getType() == Attachment.AttachmentType.PDF) {
                            // Launch the PDF viewer screen.
                            InsurancePhotoView.this.getContext().startActivity(PdfViewerActivity.makePdfViewerIntent(InsurancePhotoView.this.getContext(), mFile.getFilePath()));
                        } else {
                            // Launch the unsupported file viewer screen.
                            InsurancePhotoView.this.getContext().startActivity(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(InsurancePhotoView.this.getContext(), mFile.getFilePath(), mFile.getDescription(), mFile.getExtension()));
                        }
                    }
                } else {
                    // Launch a photo picker.
                    showPhotoPicker(attachFileResultLauncher);
                }
            }
        });

        // Launch a photo picker when the card instructions text view is tapped.
        mCardInstructionsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPicker(attachFileResultLauncher);
            }
        });

        // Launch a photo picker when the card edit button is tapped.
        mCardEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch a photo picker.
                showPhotoPicker(attachFileResultLauncher);
            }
        });

        // The remove button is hidden for on-file coverage; otherwise tapping it asks to remove the attached photo.
        if (mIsOnFileCoverage) {
            // INVISIBLE rather than GONE keeps the button's space, so the other views keep their
            // places. No click listener is attached in this case.
            mCardRemoveButton.setVisibility(INVISIBLE);
        } else {
            mCardRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Display alert dialog/ popup asking if the user wants to remove the insurance card.
                    final SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(InsurancePhotoView.this.getContext())
                            .setTitle(InsurancePhotoView.this.getResources().getString(R.string.generic_remove))
                            .setMessage(InsurancePhotoView.this.getResources().getString(R.string.shc_echeckinRemoveInsuranceDialogMessage, mCardName))
                            .setDialogType(SHCMessageDialog.DialogType.Confirm)
                            .create();

                    // Add Yes button.
                    final MessageDlgButtonDescriptor descriptorYes = new MessageDlgButtonDescriptor();
                    // Yes only calls reset, which clears mFile and mPhotoUpdated.
                    descriptorYes.title = InsurancePhotoView.this.getResources().getString(R.string.generic_yes);
                    descriptorYes.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                    descriptorYes.listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset the insurance photo view and let the user try uploading another photo.
                            InsurancePhotoView.this.reset();
                        }
                    };

                    // Add No button. The user should continue viewing the insurance card.
                    final MessageDlgButtonDescriptor descriptorNo = new MessageDlgButtonDescriptor();
                    descriptorNo.title = InsurancePhotoView.this.getResources().getString(R.string.generic_no);
                    descriptorNo.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                    descriptorNo.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shcMessageDialog.dismiss();
                        }
                    };

                    // Yes is added before No, and the adapter gets the list in that order.
                    ArrayList<MessageDlgButtonDescriptor> descriptorList = new ArrayList<>();
                    descriptorList.add(descriptorYes);
                    descriptorList.add(descriptorNo);
                    PopupButtonListAdapter adapter = new PopupButtonListAdapter(InsurancePhotoView.this.getContext(), shcMessageDialog, descriptorList);
                    shcMessageDialog.getButtonListView().setAdapter(adapter);
                    shcMessageDialog.showWindow(InsurancePhotoView.this);
                }
            });
        }

        // Set the insurance card instruction.
        mCardInstructionsTextView.setText(mIsFront ? R.string.insurance_upload_front_photo_text : R.string.insurance_upload_back_photo_text);

        // When we have an insurance card already attached in the viewing coverage screen, let's show the card thumbnail, and card name, instead of the instructions.
        if (mIsOnFileCoverage && (mFile != null)) {
            Bitmap bitmap = null;
            // TIFF files get no decoded thumbnail even when typed IMAGE; they fall back to the
            // card icon.
            if (mFile.getType() == Attachment.AttachmentType.IMAGE && !("tif".equalsIgnoreCase(mFile.getExtension()) || "tiff".equalsIgnoreCase(mFile.getExtension()))) {
                bitmap = WPUtil.getImageThumbnail(getContext(), mFile.getId(), mFile.getFilePath());
            }

            if (bitmap != null) {
                mCardImageView.setImageBitmap(bitmap);
            } else {
                setDefaultThumbnail();
            }

            mCardInstructionsTextView.setVisibility(View.GONE);
            mCardNameTextView.setVisibility(View.VISIBLE);
            // Set here so that setThumbnail keeps this name in on-file mode.
            mCardName = mIsFront ? "Front photo" : "Back photo";
            mCardNameTextView.setText(mCardName);
            mCardEditButton.setVisibility(View.VISIBLE);
        }
    }

    /** Sets the file returned from the photo picker as the selected insurance photo. */
    public void setThumbnail(WPMediaFile file) {
        // file must not be null; its id and path are read right away.
        mFile = file;

        // Uses the uncropped thumbnail, unlike setupLayout, which uses getImageThumbnail.
        Bitmap bitmap = WPUtil.getUncroppedImageThumbnail(getContext(), mFile.getId(), mFile.getFilePath());
        if (bitmap != null) {
            // White behind a picked image; setDefaultThumbnail and reset switch back to
            // transparent.
            mCardImageView.setBackgroundColor(getContext().getColor(R.color.shcWhite));
            mCardImageView.setImageBitmap(bitmap);
        } else {
            setDefaultThumbnail();
        }
        mCardInstructionsTextView.setVisibility(View.GONE);
        mCardNameTextView.setVisibility(View.VISIBLE);
        mCardEditButton.setVisibility(View.VISIBLE);
        // In on-file mode an existing name is kept; otherwise it is always replaced with the
        // default for this side.
        if (!mIsOnFileCoverage || TextUtils.isEmpty(mCardName)) {
            // Set default card name text.
            mCardName = mIsFront ? "Front photo" : "Back photo";
            mCardNameTextView.setText(mCardName);
        }
        // The remove button is only shown for new coverage; for on-file coverage it stays
        // INVISIBLE from setupLayout.
        if (!mIsOnFileCoverage) {
            mCardRemoveButton.setVisibility(View.VISIBLE);
        }
        // Set for every picked file, on-file mode included; only reset clears it.
        mPhotoUpdated = true;
    }

    /** Sets the default thumbnail image, when the insurance photo is not found or can't be loaded. */
    private void setDefaultThumbnail() {
        mCardImageView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        mCardImageView.setImageResource(R.drawable.icn_insurance_card);
    }

    /** Resets the insurance photo view to its default state, and allows the user to upload a new insurance photo. */
    public void reset() {
        mCardImageView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        // The paperclip icon marks "no file", unlike the card icon used when a file exists but has
        // no thumbnail.
        mCardImageView.setImageResource(R.drawable.icn_paperclip2);
        mCardInstructionsTextView.setVisibility(View.VISIBLE);
        mCardNameTextView.setVisibility(View.GONE);
        mCardEditButton.setVisibility(View.GONE);
        mCardRemoveButton.setVisibility(View.GONE);
        // With mFile null, a tap on the image opens the picker instead of a viewer, and both
        // getters return null.
        mFile = null;
        mPhotoUpdated = false;
    }

    /** Returns the insurance photo file extension, or null if no insurance photo has been set. */
    public String getPhotoExtension() {
        if (mFile != null) {
            return mFile.getExtension();
        }
        return null;
    }

    /** Returns the insurance photo file path, or null if no insurance photo has been set. */
    public String getPhotoPath() {
        if (mFile != null) {
            return mFile.getFilePath();
        }
        return null;
    }

    /** Shows the photo picker. */
    private void showPhotoPicker(ActivityResultLauncher<Intent> attachFileResultLauncher) {
        Context context = getContext();
        // A view's context can be a theme wrapper around the activity. One level is unwrapped so
        // the cast in showAddAttachmentDialog receives the MyChartActivity.
        if (!(context instanceof MyChartActivity) && context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper)context).getBaseContext();
        }

        // The dialog opens whether or not a listener is set; the listener is told only after it is
        // shown.
        showAddAttachmentDialog(context, attachFileResultLauncher);

        // Notify the listener that a photo is about to be edited.
        if (mOnEditInsurancePhotoListener != null) {
            mOnEditInsurancePhotoListener.onEditPhoto(this, mIsFront);
        }
    }

    /** Shows the add attachment dialog for this insurance photo. */
    private void showAddAttachmentDialog(Context context, ActivityResultLauncher<Intent> attachFileResultLauncher) {
        // context must be a MyChartActivity, or the cast below throws ClassCastException.
        String dialogTitle = context.getString(mIsFront ? R.string.insurance_upload_front_photo_dialog_title : R.string.insurance_upload_back_photo_dialog_title);
        String instructionText = context.getString(R.string.insurance_upload_photo_instructions);
        ((MyChartActivity) context).displayPopupMessage(SHCMiscUtilities.createAddAttachmentDialog(((MyChartActivity) context), dialogTitle, instructionText, true, false, true, 0L, null, null, attachFileResultLauncher, null), false);
    }

    /** Returns whether a photo for this insurance card has been updated/ set. */
    public boolean isPhotoUpdated() {
        return mPhotoUpdated;
    }

    /** Sets the {@link OnEditPhotoListener} instance. */
    public void setOnEditInsurancePhotoListener(OnEditPhotoListener listener) {
        mOnEditInsurancePhotoListener = listener;
    }

    // INTERFACES ============================================================================================================================================================================

    /** An interface used to track an insurance photo being edited. */
    public interface OnEditPhotoListener {
        /** Called when the photo picker is shown for an insurance card photo. */
        void onEditPhoto(InsurancePhotoView insurancePhotoView, boolean isFrontPhotoView);
    }
}
