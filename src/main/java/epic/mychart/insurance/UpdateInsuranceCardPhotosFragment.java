/*
 * Shows a full-screen dialog with the front and back photos of one insurance coverage's card, lets
 * the user replace either photo, and uploads the changes. onAttach registers the file-picker
 * launcher and shows a loading dialog. The LiveData observer in onViewCreated dismisses that
 * dialog and fills the two InsurancePhotoViews, preferring files already held in the view model so
 * a re-created view keeps the user's picks. onEditPhoto records which side is being edited before
 * pictureSelected stores the returned file, and Save is enabled only while either side's new file
 * is a different object from its original. Saving calls updateCard to upload the images, then
 * updateInsurance to attach the returned document ids to the coverage.
 */
package epic.mychart.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPMediaFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.customviews.InsurancePhotoView;
import org.lanvedor.myhealth.echeckin.pages.ECheckinInsurancePage;
import org.lanvedor.myhealth.echeckin.pages.NewInsurancePage;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCard;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverage;

/**
 * Implements the photo-edit listener so both photo views report which side the user is changing
 * before the picker returns a file.
 */
public class UpdateInsuranceCardPhotosFragment extends DialogFragment implements InsurancePhotoView.OnEditPhotoListener {

    /**
     * Created in onAttach and handed to both photo views through setupLayout; each picked file
     * comes back through pictureSelected.
     */
    private ActivityResultLauncher<Intent> mAttachFileResultLauncher;
    /**
     * Bundle keys: COVERAGE_ID and PAYOR_NAME for the arguments written by newInstance,
     * IS_SELECTING_FRONT for the saved instance state.
     */
    private static final String COVERAGE_ID = "coverageId";
    private static final String PAYOR_NAME = "payorName";
    private static final String IS_SELECTING_FRONT = "isSelectingFrontCardPhoto";

    private UpdateInsuranceCardPhotosFragmentViewModel mViewModel;
    private InsurancePhotoView mCardFrontView;
    private InsurancePhotoView mCardBackView;
    /**
     * Side that the next picked photo belongs to. onEditPhoto sets it, onSaveInstanceState saves
     * it and onCreate restores it, with front as the default.
     */
    private boolean mIsSelectingFrontCardPhoto = true;
    private InsurancePhotoView mCurrentSelectedCardView;
    /**
     * Both are read from the arguments in onViewCreated. The coverage id drives the image load and
     * the updateInsurance payload; the payor name is passed to updateCard.
     */
    private String mCoverageId;
    private String mPayorName;
    private Button mSaveButton;

    public UpdateInsuranceCardPhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle rather than constructor parameters because the framework
     * re-creates fragments through the empty constructor and keeps only the arguments.
     */
    public static UpdateInsuranceCardPhotosFragment newInstance(String coverageId, String payorName) {
        UpdateInsuranceCardPhotosFragment fragment = new UpdateInsuranceCardPhotosFragment();
        Bundle args = new Bundle();
        args.putString(COVERAGE_ID, coverageId);
        args.putString(PAYOR_NAME, payorName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MyChartActivity or this cast throws ClassCastException; its loading
        // dialog and message methods are used throughout.
        MyChartActivity mychartActivity = (MyChartActivity) context;

        mAttachFileResultLauncher = NewInsurancePage.registerAttachFileResultLauncher(mychartActivity, new NewInsurancePage.OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(WPMediaFile file) {
                pictureSelected(file);
            }
        });

        // The loading dialog stays up until the card-images observer in onViewCreated dismisses
        // it, on success or on a connection error.
        mychartActivity.showLoadingDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_FullScreen);
        // Scoping the view model to this fragment keeps the loaded images and the original/new
        // files across configuration changes.
        mViewModel = new ViewModelProvider(this).get(UpdateInsuranceCardPhotosFragmentViewModel.class);
        if (savedInstanceState != null) {
            // Restores the side chosen before re-creation, so a picker result that arrives after
            // rotation still goes to the correct card.
            mIsSelectingFrontCardPhoto = savedInstanceState.getBoolean(IS_SELECTING_FRONT, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_SELECTING_FRONT, mIsSelectingFrontCardPhoto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_insurance_card_photos_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null and these reads throw.
        Bundle args = getArguments();
        mCoverageId = args.getString(COVERAGE_ID);
        mPayorName = args.getString(PAYOR_NAME);

        ScrollView scrollView = view.findViewById(R.id.scrollview);

        mCardFrontView = view.findViewById(R.id.front_insurance_photo_view);
        mCardFrontView.setOnEditInsurancePhotoListener(this);

        mCardBackView = view.findViewById(R.id.back_insurance_photo_view);
        mCardBackView.setOnEditInsurancePhotoListener(this);

        // Close dialog
        TextView closeView = view.findViewById(R.id.close_textview);
        closeView.setOnClickListener((v) -> dismiss());

        // Save button, should only be enabled if photos have been modified
        mSaveButton = view.findViewById(R.id.save_button);
        mSaveButton.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getActivity()));
        mSaveButton.setOnClickListener((v) -> {
            updateInsuranceCards();
        });
        // On first creation all four view-model files are null, so originals equal new files and
        // Save starts disabled.
        updateSaveButton();

        EmptyStateView emptyView = view.findViewById(R.id.empty_state_view);

        // getCardImages sends one request per view model, and LiveData hands its latest value to a
        // new observer, so a re-created view gets the loaded data again without a second request.
        mViewModel.getCardImages(mCoverageId).observe(getViewLifecycleOwner(), (orionECheckinInsuranceCoverages) -> {
            ((MyChartActivity) getContext()).dismissDialog();

            // If data exists, show the two cards, otherwise show empty state
            if (orionECheckinInsuranceCoverages != null) {
                scrollView.setVisibility(View.VISIBLE);
                // Only the first coverage is used. An empty array leaves both photo views as
                // inflated, without setupLayout.
                if (orionECheckinInsuranceCoverages.getOrionECheckinInsuranceCoverageArray().length > 0) {
                    OrionECheckinInsuranceCoverage firstCoverage = orionECheckinInsuranceCoverages.getOrionECheckinInsuranceCoverageArray()[0];
                    OrionECheckinInsuranceCard cardFront = firstCoverage.getCardFront();
                    OrionECheckinInsuranceCard cardBack = firstCoverage.getCardBack();

                    // A side counts as having a stored photo only when its document id is
                    // non-empty.
                    if (cardFront != null && !TextUtils.isEmpty(cardFront.getDocumentId())) {
                        WPMediaFile frontFileForView;
                        // Source order is: the user's pick, then the loaded original, then the
                        // base64 image data decoded to a file, then an image-less file that
                        // carries only the extension and attachment type. After rotation, a pick
                        // therefore wins over the server copy.
                        if (mViewModel.getNewFrontFile() != null) {
                            frontFileForView = mViewModel.getNewFrontFile();
                        } else if (mViewModel.getOriginalFrontFile() != null) {
                            frontFileForView = mViewModel.getOriginalFrontFile();
                        } else if (!TextUtils.isEmpty(cardFront.getImageData())) {
                            frontFileForView = SHCMiscUtilities.generateWPMediaFileFromBase64String(getContext(), cardFront.getImageData(), cardFront.getFileExtension());
                            // Original and new are set to the same object, so the reference check
                            // in updateSaveButton sees no change and Save stays disabled.
                            mViewModel.setOriginalFrontFile(frontFileForView);
                            mViewModel.setNewFrontFile(frontFileForView);
                        } else {
                            frontFileForView = new WPMediaFile(getContext(), null);
                            frontFileForView.setExtension(cardFront.getFileExtension());
                            frontFileForView.setType(SHCMiscUtilities.getAttachmentTypeFromFileExtension(cardFront.getFileExtension()));
                            mViewModel.setOriginalFrontFile(frontFileForView);
                            mViewModel.setNewFrontFile(frontFileForView);
                        }
                        String frontDocumentId = cardFront.getDocumentId();
                        mCardFrontView.setupLayout(true, true, frontFileForView, frontDocumentId, mAttachFileResultLauncher);
                    } else {
                        // With no stored document, only a file picked earlier is shown. The
                        // original stays null, so any pick leaves Save enabled.
                        WPMediaFile frontFileForView = null;
                        if (mViewModel.getNewFrontFile() != null) {
                            frontFileForView = mViewModel.getNewFrontFile();
                        }
                        mCardFrontView.setupLayout(true, true, frontFileForView, null, mAttachFileResultLauncher);
                    }

                    // Same precedence as the front card, applied to the back card's view-model
                    // fields.
                    if (cardBack != null && !TextUtils.isEmpty(cardBack.getDocumentId())) {
                        WPMediaFile backFileForView;
                        if (mViewModel.getNewBackFile() != null) {
                            backFileForView = mViewModel.getNewBackFile();
                        } else if (mViewModel.getOriginalBackFile() != null) {
                            backFileForView = mViewModel.getOriginalBackFile();
                        } else if (!TextUtils.isEmpty(cardBack.getImageData())) {
                            backFileForView = SHCMiscUtilities.generateWPMediaFileFromBase64String(getContext(), cardBack.getImageData(), cardBack.getFileExtension());
                            mViewModel.setOriginalBackFile(backFileForView);
                            mViewModel.setNewBackFile(backFileForView);
                        } else {
                            backFileForView = new WPMediaFile(getContext(), null);
                            backFileForView.setExtension(cardBack.getFileExtension());
                            backFileForView.setType(SHCMiscUtilities.getAttachmentTypeFromFileExtension(cardBack.getFileExtension()));
                            mViewModel.setOriginalBackFile(backFileForView);
                            mViewModel.setNewBackFile(backFileForView);
                        }
                        String backDocumentId = cardBack.getDocumentId();
                        mCardBackView.setupLayout(false, true, backFileForView, backDocumentId, mAttachFileResultLauncher);
                    } else {
                        WPMediaFile backFileForView = null;
                        if (mViewModel.getNewBackFile() != null) {
                            backFileForView = mViewModel.getNewBackFile();
                        }
                        mCardBackView.setupLayout(false, true, backFileForView, null, mAttachFileResultLauncher);
                    }
                }
            } else {
                // A null value is how the view model reports a connection error, so both cards are
                // hidden and the empty state is shown instead.
                mCardFrontView.setVisibility(View.GONE);
                mCardBackView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                emptyView.setupView("\u00BB", getString(R.string.update_insurance_card_photos_screen_empty_state_view_title), getString(R.string.update_insurance_card_photos_screen_empty_state_view_description));
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Example: the user taps the back view, so onEditPhoto(view, false) runs. The picked file
     * becomes the new back file, the back thumbnail changes, and Save is enabled because the new
     * back file is no longer the original object.
     */
    private void pictureSelected(WPMediaFile mediaFile) {
        if (mIsSelectingFrontCardPhoto) {
            mViewModel.setNewFrontFile(mediaFile);
        } else {
            mViewModel.setNewBackFile(mediaFile);
        }
        // The side recorded by onEditPhoto is kept across re-creation, so the matching view is
        // looked up from it.
        (mIsSelectingFrontCardPhoto ? mCardFrontView : mCardBackView).setThumbnail(mediaFile);
        updateSaveButton();
    }

    private void updateSaveButton() {
        // Enable or disable save button based on dirtiness
        if (mViewModel.getOriginalFrontFile() == mViewModel.getNewFrontFile() && mViewModel.getOriginalBackFile() == mViewModel.getNewBackFile()) {
            mSaveButton.setEnabled(false);
            mSaveButton.setAlpha(0.5f);
        } else {
            mSaveButton.setEnabled(true);
            mSaveButton.setAlpha(1f);
        }
    }

    /**
     * Reads each side's photo path and extension from the photo views, not from the view model. A
     * side whose view has an empty path is left out of the upload as null.
     */
    public void updateInsuranceCards() {
        ((MyChartActivity) getContext()).showLoadingDialog();
        OrionECheckinInsuranceCard cardFront = null;
        OrionECheckinInsuranceCard cardBack = null;
        if (!TextUtils.isEmpty(mCardFrontView.getPhotoPath())) {
            cardFront = new OrionECheckinInsuranceCard();
            cardFront.setFileExtension(mCardFrontView.getPhotoExtension());
            // The file at the view's path is sent as base64 image data.
            cardFront.setImageData(SHCMiscUtilities.getBase64StringForFile(mCardFrontView.getPhotoPath()));
        }

        if (!TextUtils.isEmpty(mCardBackView.getPhotoPath())) {
            cardBack = new OrionECheckinInsuranceCard();
            cardBack.setFileExtension(mCardBackView.getPhotoExtension());
            cardBack.setImageData(SHCMiscUtilities.getBase64StringForFile(mCardBackView.getPhotoPath()));
        }

        // A request is sent only when at least one side has a photo.
        if (cardFront != null || cardBack != null) {
            // First step: upload the card images. Its response carries the new document ids that
            // the second step links to the coverage.
            OrionApi.updateCard(SHCMiscUtilities.getCurrentUserRelationshipId(),
                    "1",
                    mPayorName,
                    cardFront,
                    cardBack,
                    (orionAPIResult -> {
                        // Keys for reading the response and building the coverage JSON. In this
                        // lambda, COVERAGE_ID is the local key "coverageID", not the argument key
                        // of the same name.
                        final String FRONT_CARD = "cardFront";
                        final String BACK_CARD = "cardBack";
                        final String STATUS = "status";
                        final String COVERAGE_ID = "coverageID";
                        final String DOCUMENT_ID = "documentId";
                        // The response can arrive after the fragment is detached, when getContext
                        // returns null and getString throws IllegalStateException.
                        if (!isAdded()) {
                            return; // don't display any messages or dialogs if we're not tied to our activity anymore
                        }
                        if (orionAPIResult.getConnectionError() == null) {
                            OrionECheckinInsuranceCard orionECheckinInsuranceCardFront = new OrionECheckinInsuranceCard();
                            OrionECheckinInsuranceCard orionECheckinInsuranceCardBack = new OrionECheckinInsuranceCard();

                            // Each side's card is read from the response under its own key to get
                            // its new document id.
                            orionECheckinInsuranceCardFront.setJSONObject(orionAPIResult.getResponseObject().getOrionResponseJSONObject().optJSONObject(FRONT_CARD));
                            orionECheckinInsuranceCardBack.setJSONObject(orionAPIResult.getResponseObject().getOrionResponseJSONObject().optJSONObject(BACK_CARD));

                            JSONArray insuranceCoverageJsonArray = new JSONArray();
                            String frontDocumentId = orionECheckinInsuranceCardFront.getDocumentId();
                            String backDocumentId = orionECheckinInsuranceCardBack.getDocumentId();
                            // If neither side got a document id, the upload is treated as failed
                            // and the second request is not sent.
                            if (TextUtils.isEmpty(frontDocumentId) && TextUtils.isEmpty(backDocumentId)) {
                                ((MyChartActivity) getContext()).dismissDialog();
                                ((MyChartActivity) getContext()).displayErrorMessage(getString(R.string.insurance_update_photos_failed_message), getString(R.string.dialog_title_we_are_sorry), false);
                            } else {
                                JSONObject insuranceCoverageJson = new JSONObject();
                                try {
                                    // Marks this coverage entry as a photo-only edit, using the
                                    // insurance status's step id.
                                    insuranceCoverageJson.put(STATUS, ECheckinInsurancePage.InsuranceStatus.SHCECheckInInsuranceEditPhotoOnly.geteCheckInStepID());
                                    insuranceCoverageJson.put(COVERAGE_ID, mCoverageId);
                                    // Only sides with a document id are added. Example: if only
                                    // the front uploaded, the entry is {status, coverageID,
                                    // cardFront:{documentId}} with no cardBack.
                                    if (!TextUtils.isEmpty(frontDocumentId)) {
                                        JSONObject frontJSONObject = new JSONObject();
                                        frontJSONObject.put(DOCUMENT_ID, frontDocumentId);
                                        insuranceCoverageJson.put(FRONT_CARD, frontJSONObject);
                                    }
                                    if (!TextUtils.isEmpty(backDocumentId)) {
                                        JSONObject backJSONObject = new JSONObject();
                                        backJSONObject.put(DOCUMENT_ID, backDocumentId);
                                        insuranceCoverageJson.put(BACK_CARD, backJSONObject);
                                    }
                                    insuranceCoverageJsonArray.put(insuranceCoverageJson);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // update insurance
                                OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(),
                                        "",
                                        "NONE",
                                        insuranceCoverageJsonArray,
                                        (orionAPIResult1 -> {
                                            // Same detachment guard as the first callback, for a
                                            // response that arrives after the dialog is gone.
                                            if (!isAdded()) {
                                                return; // don't display any messages or dialogs if we're not engaged with our activity anymore
                                            } else {
                                                ((MyChartActivity) getContext()).dismissDialog();
                                                if (orionAPIResult1.getConnectionError() == null) {
                                                    ((MyChartActivity) getContext()).displaySuccessMessage(getString(R.string.insurance_update_photos_success_message), getString(R.string.dialog_title_success), false);
                                                    // Update mOriginalFrontFile and mOriginalBackFile and disable the Save button
                                                    mViewModel.setOriginalFrontFile(mViewModel.getNewFrontFile());
                                                    // With originals now the same objects as the new
                                                    // files, updateSaveButton disables Save until the
                                                    // next pick.
                                                    mViewModel.setOriginalBackFile(mViewModel.getNewBackFile());
                                                    updateSaveButton();
                                                } else {
                                                    ((MyChartActivity) getContext()).displayErrorMessage(getString(R.string.insurance_update_photos_failed_message), getString(R.string.dialog_title_we_are_sorry), false);
                                                }
                                            }
                                        }));
                            }
                        } else {
                            ((MyChartActivity) getContext()).dismissDialog();
                            ((MyChartActivity) getContext()).displayErrorMessage(getString(R.string.insurance_update_photos_failed_message), getString(R.string.dialog_title_we_are_sorry), false);
                        }
                    }));
        }

    }

    @Override
    public void onEditPhoto(InsurancePhotoView view, boolean isFront) {
        // Records the side before the picker opens, so pictureSelected knows which view-model
        // field and thumbnail to update when the file returns.
        mCurrentSelectedCardView = view;
        mIsSelectingFrontCardPhoto = isFront;
    }
}
