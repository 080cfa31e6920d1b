/*
 * Fills an inflated provider card for one visit: the provider name and photo, the department name,
 * an address or map button, a phone button and an arrival button, each hidden when it has no data
 * or does not apply. There are three public setup methods, one for a booked Appointment and two
 * for scheduling-review slots. Each one looks up the child views it needs with findViewById and
 * stores them in fields, so one of them must run before the private helpers and setupFonts use
 * those fields. Button clicks go to the listener given to setListener, and clicks made before a
 * listener is set are ignored. The photo is read from ProviderImageCache by provider name or
 * downloaded. onImageDownloadCompleted then scales it and shows it, and tapping it opens a
 * full-screen popup.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.SurgicalCase;
import epic.mychart.appointments.SurgicalProcedure;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.scheduling.InsuranceProviderNetworkView;
import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

import java.util.List;

/**
 * Implements the downloader's listener so that an ImageDownloader created in setupProviderImage
 * can call onImageDownloadCompleted on this view.
 */
public class SHCVisitProviderView extends LinearLayout implements ImageDownloader.ImageDownloadedListener {
    /**
     * Only setupLayout assigns this, so it stays null in views set up for a scheduling review.
     * onImageDownloadCompleted checks for that.
     */
    Appointment mAppointment;
    RelativeLayout mMyLayout;
    TextView mProviderTextView;
    TextView mDepartmentTextView;
    Button mEArrivalButton;
    ImageView mProviderImage;
    ProgressBar prgPhoto;
    ProviderViewButtonsClickedListener mListener;
    Button mPhoneCallButton;
    Button mAddressMapButton;
    /**
     * The bitmap currently on screen. It can be a scaled copy of the downloaded image, and that
     * copy is written back to the cache.
     */
    Bitmap mImage;

    // The default is false. Set from the department auto-arrival flag passed to setupLayout.
    boolean mDepAutoArrivalEnabled = false;
    String mProviderImageUrl = "";
    /**
     * Used both as the displayed provider's key into ProviderImageCache and as the key passed to
     * the downloader, so the same name must be used on both sides.
     */
    String mProviderName = "";
    /**
     * Built lazily on the first tap of the photo and reused afterwards. It stays null until then.
     */
    private PopupWindow mProviderPopupImage;

    /**
     * Click callbacks for the three buttons. The View argument is the button that was clicked.
     */
    public interface ProviderViewButtonsClickedListener {
        void onCallButtonClick(View v);
        void onArrivalButtonClick(View v, boolean isAutoArrivalAvailable);
        void onMapButtonClick(View v);
    }

    /**
     * Every constructor inflates the same layout into this view. The view fields stay null until a
     * setup method assigns them.
     */
    public SHCVisitProviderView(Context ctx){
        super(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.shc_visit_provider_view, this);
    }

    public SHCVisitProviderView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        LayoutInflater.from(ctx).inflate(R.layout.shc_visit_provider_view, this);
    }

    public SHCVisitProviderView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        LayoutInflater.from(ctx).inflate(R.layout.shc_visit_provider_view, this);
    }

    /**
     * When apt is null, only the view lookups and the arrival flag are stored, and nothing is
     * filled or made visible. The order inside the non-null branch matters: the photo URL is
     * resolved before setupProviderImage reads it, and the arrival flag is stored before
     * setupEArrivalSection reads it.
     */
    public void setupLayout(Appointment apt, OrionAppointment orionAppointment, boolean isDepartmentAutoArrivalAvailable){

        mAppointment = apt;

        mProviderTextView = (TextView)findViewById(R.id.provider_textview);
        mDepartmentTextView = (TextView)findViewById(R.id.department_textview);
        mProviderImage = (ImageView)findViewById(R.id.provider_image);
        prgPhoto = (ProgressBar) findViewById(R.id.wp_futureappointmentprovider_photoloading);
        mDepAutoArrivalEnabled = isDepartmentAutoArrivalAvailable;
        mPhoneCallButton = (Button)findViewById(R.id.provider_phone_button);
        mEArrivalButton = (Button)findViewById(R.id.earrival_button);
        mAddressMapButton = (Button)findViewById(R.id.address_map_button);
        mMyLayout = (RelativeLayout)findViewById(R.id.provider_layout);
        if(apt != null){
            OrionAppointmentProvider orionAppointmentProvider = null;
            // This name comes from the appointment's own provider and keys both the Orion lookup
            // and the photo cache. The text shown by setupProviderSection can differ from it, for
            // example a surgeon's name.
            String providerName = mAppointment.getProvider().getName();
            mProviderName = providerName;
            // Check for provider image in orion object
            if(orionAppointment != null) {
                // Get provider by name and check for image
                orionAppointmentProvider = orionAppointment.getProviderByName(providerName);
            }
            // A non-empty Orion image URL takes priority. Otherwise the appointment provider's
            // photo URL is used, which may be null or blank, and in that case setupProviderImage
            // skips the download.
            if(orionAppointmentProvider != null && orionAppointmentProvider.getImageUrl() != null && !orionAppointmentProvider.getImageUrl().equalsIgnoreCase("")){
                mProviderImageUrl = orionAppointmentProvider.getImageUrl();
            } else {
                mProviderImageUrl = mAppointment.getProvider().getPhotoURL();
            }

            setupProviderImage();
            setupProviderSection(apt, orionAppointment);
            setupAddressSection(apt, orionAppointment);
            setupPhoneSection(apt);
            setupEArrivalSection(apt);
            setupFonts(getContext());
            mMyLayout.setVisibility(VISIBLE);

        }
    }

    /**
     * The arrival button is always hidden here, and the progress bar is never looked up.
     * mAppointment is not touched, so a downloaded photo is not written to storage.
     */
    public void setupLayoutForSchedulingReview(OrionVisitSchedulingReview review, OrionVisitSchedulingSlot slot){

        mProviderTextView = (TextView)findViewById(R.id.provider_textview);
        mDepartmentTextView = (TextView)findViewById(R.id.department_textview);
        mAddressMapButton = (Button)findViewById(R.id.address_map_button);
        mPhoneCallButton = (Button)findViewById(R.id.provider_phone_button);
        mMyLayout = (RelativeLayout)findViewById(R.id.provider_layout);
        mEArrivalButton = (Button)findViewById(R.id.earrival_button);
        mEArrivalButton.setVisibility(GONE);
        mProviderImage = (ImageView)findViewById(R.id.provider_image);

        mProviderTextView.setText(slot.getProvider().getName());
        mProviderName = slot.getProvider().getName();

        String providerImageUrl = slot.getProvider().getImageUrl();
        mProviderImageUrl = providerImageUrl;
        // An empty or null URL skips setupProviderImage completely, so no photo is shown even if
        // one is cached under this provider name.
        if (providerImageUrl != null && !providerImageUrl.equals("")) {
            setupProviderImage();
        }

        OrionAppointmentDepartment department = slot.getDepartment();
        // An empty department name hides the department line. Any other name is shown as it is.
        if(!department.getName().equals(""))
            mDepartmentTextView.setText(department.getName());
        else
            mDepartmentTextView.setVisibility(GONE);

        // A telemedicine visit, or one whose patient instructions mark it as a phone visit, gets
        // false. setupDepartmentInfo then hides the address button. In-person visits get true and
        // may show it.
        boolean isPortrait = false;
        if (review.getIsTelemedicine() || SHCMiscUtilities.isPhoneAppointment(review.getPatientInstructions())) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }

        setupDepartmentInfo(isPortrait, slot);
        setupFonts(getContext());

        mMyLayout.setVisibility(VISIBLE);

    }


    /**
     * The panel variant hides the provider name and the arrival button, loads no photo, and can
     * add an insurance network status view.
     */
    public void setupLayoutForPanelSchedulingReview(OrionPanelBundleSchedulingReview review, OrionVisitSchedulingSlot slot, boolean isOrionEnabledForInsuranceCheck){

        // These two views are hidden through lookups without storing them. setupFonts still finds
        // the provider text view by its id.
        findViewById(R.id.provider_textview).setVisibility(GONE);
        findViewById(R.id.earrival_button).setVisibility(GONE);
        mDepartmentTextView = (TextView)findViewById(R.id.department_textview);
        mAddressMapButton = (Button)findViewById(R.id.address_map_button);
        mPhoneCallButton = (Button)findViewById(R.id.provider_phone_button);
        mMyLayout = (RelativeLayout)findViewById(R.id.provider_layout);
        mEArrivalButton = (Button)findViewById(R.id.earrival_button);
        mEArrivalButton.setVisibility(GONE);

        OrionAppointmentDepartment department = slot.getDepartment();
        if(!department.getName().equals(""))
            mDepartmentTextView.setText(department.getName());
        else
            mDepartmentTextView.setVisibility(GONE);

        boolean isPortrait;
        // Only the telemedicine flag decides here. Unlike setupLayoutForSchedulingReview, the
        // patient instructions are not checked for a phone visit.
        if (review.getTelemedicine()) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }

        setupDepartmentInfo(isPortrait, slot);

        // The network view is set up and made visible only when the flag is true and the current
        // security profile exists and has the INSNETWORKCHECK point. Otherwise it keeps its
        // visibility from the layout.
        if (isOrionEnabledForInsuranceCheck) {
            InsuranceProviderNetworkView providerNetworkView = (InsuranceProviderNetworkView) findViewById(R.id.provider_network_status_layout);

            OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
            if (profile != null && profile.hasSecurityPoints("INSNETWORKCHECK")) {
                providerNetworkView.setupLayout(slot.getProviderNetwork(), slot.getInsurancePlanName());
                providerNetworkView.setVisibility(VISIBLE);
            }
        }

        setupFonts(getContext());

        mMyLayout.setVisibility(VISIBLE);

    }

    /**
     * The address button shows only when isPortrait is true and the address text is not empty. The
     * phone button depends only on the department having a phone number, whatever isPortrait is.
     */
    private void setupDepartmentInfo(boolean isPortrait, OrionVisitSchedulingSlot slot) {
        OrionAppointmentDepartment department = slot.getDepartment();

        if(isPortrait){
            String addressString = department.getOrionAddress().addressToString();
            if (!addressString.equals("")) {
                mAddressMapButton.setText(addressString);
                mAddressMapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map, 0, 0, 0);
                // getCompoundDrawables()[0] is the start drawable just set on the line above, and
                // it is tinted with the teal color.
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mAddressMapButton.getCompoundDrawables()[0]);
                mAddressMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onMapButtonClick(view);
                        }
                    }
                });
            } else {
                mAddressMapButton.setVisibility(GONE);
            }
        } else {
            mAddressMapButton.setVisibility(GONE);
        }


        if (!TextUtils.isEmpty(department.getPhone())) {
            mPhoneCallButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mPhoneCallButton.getCompoundDrawables()[0]);
            mPhoneCallButton.setText(department.getPhone());
            mPhoneCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCallButtonClick(view);
                    }
                }
            });
        } else {
            mPhoneCallButton.setVisibility(GONE);
        }
    }

    /**
     * Does nothing if the photo has never been tapped, because the popup is only created on the
     * first tap.
     */
    public void dismissPopupWindow() {
        if (mProviderPopupImage != null) {
            mProviderPopupImage.dismiss();
        }
    }

    /**
     * A cached bitmap is shown at once. Otherwise a non-blank URL starts a download, and the
     * result arrives through onImageDownloadCompleted. With no cached bitmap and no usable URL,
     * the image view keeps its layout state.
     */
    private void setupProviderImage() {
        WPUI.getUserColor(getContext(), WPUtil.getWPRid(), WPUI.UserColorEnum.HIGHLIGHT);
        WPUI.getUserColor(getContext(), WPUtil.getWPRid(), WPUI.UserColorEnum.NORMAL);

        Bitmap pic = ProviderImageCache.getInstance().getImage(mProviderName);
        if(pic != null){
            mImage = pic;
            setProviderImage();
        }
        else if (!WPString.isNullOrWhiteSpace(mProviderImageUrl))
        {
            // The provider name is passed as the key. onImageDownloadCompleted reads the cache
            // back under the same mProviderName.
            new ImageDownloader(getContext(), this).downloadImage(mProviderImageUrl, (mProviderName));
        }
    }

    /** Make provider picture uniform size */
    @Override
    public void onImageDownloadCompleted() {
        Bitmap image = ProviderImageCache.getInstance().getImage(mProviderName);
        mImage = image;

        int width = image.getWidth();
        int height = image.getHeight();

        // Keeps the aspect ratio when the width changes. A 100×120 image gives a ratio of 1.2.
        float ratio = (float) height / (float) width;

        // Images narrower than 150 pixels are scaled up to a width of 150. For example, 100×120
        // becomes 150×round(150×1.2) = 150×180. Wider images are left as they are.
        if(width < 150){
            int smallerWidth = 150;
            int smallerHeight = Math.round(smallerWidth * ratio);

            mImage = Bitmap.createScaledBitmap(image, smallerWidth, smallerHeight, true);
            setProviderImage();
            // The scaled copy replaces the cached entry, so later cache hits in setupProviderImage
            // get the scaled bitmap directly.
            ProviderImageCache.getInstance().updateImageForKey(mProviderName, mImage);
        }
        else{
            setProviderImage();
        }
        // Scheduling review layouts have no appointment to store the photo for
        if (mAppointment != null) {
            // The bitmap is saved as a .png under the provider's ID. When storage finishes, the
            // callback records the local URI on the appointment's provider.
            Storage.putBitmapIntoTemporaryStorage(getContext(),
                    mImage,
                    mAppointment.getProvider().getID(),
                    ".png",
                    new Storage.OnImageStoredListener() {
                        @Override
                        public void onImageStored(String localUri) {
                            mAppointment.getProvider().setLocalPhotoURL(localUri);
                        }
                    });
        }
    }

    /**
     * A null bitmap leaves the image view unchanged. Otherwise the photo is shown and made
     * tappable to open the popup.
     */
    private void setProviderImage() {
        if (mImage != null) {
            mProviderImage.setImageBitmap(mImage);
            mProviderImage.setVisibility(VISIBLE);
            mProviderImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup is built once, from the bitmap at the first tap. A later change to
                    // mImage does not update an existing popup.
                    if (mProviderPopupImage == null) {
                        createProviderPopupWindow(mImage);
                    }
                    mProviderPopupImage.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * Creates a full-screen ImageView that shows the whole bitmap on a colored, padded backdrop.
     * Tapping the image closes the popup.
     */
    private void createProviderPopupWindow(Bitmap bitmap) {
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(10, 10, 10, 10);
        view.setBackgroundColor(0xaa000000);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mProviderPopupImage.dismiss();
            }
        });
        mProviderPopupImage = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The provider name comes from the first procedure's primary surgeon when the appointment is
     * an inpatient visit with a case that has procedures. Otherwise it falls back to the
     * appointment's provider. The department name prefers the Orion department name, then the
     * primary department's name. Each line is hidden when its text ends up empty.
     */
    private void setupProviderSection(Appointment appointment, OrionAppointment orionAppointment) {
        String providerName = null;
        String departmentName = null;

        if (orionAppointment != null) {
            departmentName = orionAppointment.getDepartmentName();
        }

        // If inpatient appointment with surgery case, use primary surgeon as the provider name.
        if (appointment.isInpatientContext() && appointment.getCases().size() > 0) {
            SurgicalCase surgicalCase = appointment.getCases().get(0);
            // A case with no procedures leaves providerName null, so the appointment provider
            // below is used instead.
            if (surgicalCase.getProcedures().size() > 0) {
                SurgicalProcedure surgicalProcedure = surgicalCase.getProcedures().get(0);
                providerName = surgicalProcedure.getPrimarySurgeon().getName();
            }

        }

        if (TextUtils.isEmpty(providerName) && appointment.getProvider() != null) {
            providerName = appointment.getProvider().getName();
        }

        if (!TextUtils.isEmpty(providerName)) {
            mProviderTextView.setText(providerName);
        } else {
            mProviderTextView.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(departmentName) && appointment.getPrimaryDepartment() != null) {
            departmentName = appointment.getPrimaryDepartment().getName();
        }

        if (!TextUtils.isEmpty(departmentName)) {
            mDepartmentTextView.setText(departmentName);
        } else {
            mDepartmentTextView.setVisibility(GONE);
        }
    }


    /**
     * Video, phone and general visits hide the button at once. Otherwise the address is looked for
     * in this order: the first Orion provider department's address, then the first entry of
     * getProviders(), then getProvider(). The button is hidden if every source is empty or the
     * visit is telemedicine.
     */
    private void setupAddressSection(Appointment appointment, OrionAppointment orionAppointment) {

        if (!shouldShowAddressButton(appointment)) {
            mAddressMapButton.setVisibility(GONE);
            return;
        }

        String primaryProviderOrSurgeonAddress = null;

        if (orionAppointment != null) {
            if (orionAppointment.getOrionProviderDepartments() != null
                    && orionAppointment.getOrionProviderDepartments().length > 0) {
                primaryProviderOrSurgeonAddress =
                        orionAppointment.getOrionProviderDepartments()[0].getOrionAppointmentDepartment().getOrionAddress().addressToString();
            }
        }


        // If we don't have one from the orion provider department, then use the primary provider or surgeon.
        if (TextUtils.isEmpty(primaryProviderOrSurgeonAddress)) {
            List<WPProvider> providers = appointment.getProviders();

            if (providers != null && providers.size() > 0) {
                primaryProviderOrSurgeonAddress = providers.get(0).getAddress();
            } else {
                primaryProviderOrSurgeonAddress = appointment.getProvider().getAddress();
            }

        }

        if (WPString.isNullOrEmpty(primaryProviderOrSurgeonAddress)) {
            mAddressMapButton.setVisibility(GONE);
            return;
        }
        // Past the early return the address is known to be non-empty, so only the telemedicine
        // flag can still hide the button here.
        if (!WPString.isNullOrEmpty(primaryProviderOrSurgeonAddress) && !appointment.isTelemedicine()) {
            mAddressMapButton.setText(primaryProviderOrSurgeonAddress);
            mAddressMapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mAddressMapButton.getCompoundDrawables()[0]);
            mAddressMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onMapButtonClick(view);
                    }
                }
            });
        } else {
            mAddressMapButton.setVisibility(GONE);
        }

    }

    /**
     * Returns false as soon as the patient instructions or the telemedicine flag classify the
     * visit as video, phone or general.
     */
    private boolean shouldShowAddressButton(Appointment appointment) {
        boolean isVideoAppointment = SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine());
        boolean isPhoneAppointment = SHCMiscUtilities.isPhoneAppointment(appointment.getPatientInstruction());
        boolean isGeneralAppointment = SHCMiscUtilities.isGeneralAppointment(appointment.getPatientInstruction());
        boolean showAddressButton = !isVideoAppointment && !isPhoneAppointment && !isGeneralAppointment;

        return showAddressButton;

    }

    private void setupPhoneSection(Appointment appointment) {

        // A missing primary department gives a null number, and the button is hidden below.
        String phoneNum = appointment.getPrimaryDepartment() != null ? appointment.getPrimaryDepartment().getPhone() : null;

        if (WPString.isNullOrEmpty(phoneNum)) {
            mPhoneCallButton.setVisibility(GONE);
        } else {
            mPhoneCallButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mPhoneCallButton.getCompoundDrawables()[0]);
            mPhoneCallButton.setText(phoneNum);
            mPhoneCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCallButtonClick(view);
                    }
                }
            });
        }

    }

    /**
     * The button is hidden for video and phone visits, for surgeries and for upcoming admissions.
     * Otherwise it stays clickable in both states. The label shows whether department auto-arrival
     * is available, and that same flag is passed to onArrivalButtonClick for the listener to act
     * on.
     */
    private void setupEArrivalSection(Appointment appointment) {

        boolean isVideoAppointment = SHCMiscUtilities.isVideoAppointment(appointment.getPatientInstruction(), appointment.isTelemedicine());
        boolean isPhoneAppointment = SHCMiscUtilities.isPhoneAppointment(appointment.getPatientInstruction());
        boolean isInpatientAppointment = (appointment.isSurgery() || (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission));
        boolean hideEarrivalButton = isVideoAppointment || isPhoneAppointment || isInpatientAppointment;

        if (hideEarrivalButton) {
            mEArrivalButton.setVisibility(GONE);
        } else {

            mEArrivalButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_loc_avail, 0, 0, 0);
            if (mDepAutoArrivalEnabled) {
                mEArrivalButton.setText(getResources().getString(R.string.earrival_available));
            } else {
                mEArrivalButton.setText(getResources().getString(R.string.earrival_unavailable));
            }
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mEArrivalButton.getCompoundDrawables()[0]);
            mEArrivalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onArrivalButtonClick(view, mDepAutoArrivalEnabled);
                    }
                }
            });
        }
    }

    /**
     * This depends on mPhoneCallButton, mEArrivalButton and mAddressMapButton, which all three
     * setup methods assign. The provider and department views are found by id, because the panel
     * setup never stores mProviderTextView.
     */
    private void setupFonts(Context context){
        Typeface bold = SHCCustomFont.fromString("sanspro_semibold", context);
        Typeface light = SHCCustomFont.fromString("sanspro_regular", context);

        TextView provider = (TextView) findViewById(R.id.provider_textview);
        TextView department = (TextView) findViewById(R.id.department_textview);

        provider.setTypeface(bold);
        department.setTypeface(light);
        mPhoneCallButton.setTypeface(light);
        mEArrivalButton.setTypeface(light);
        mAddressMapButton.setTypeface(light);
    }

    public void setListener(ProviderViewButtonsClickedListener listener){
        mListener = listener;
    }

}
