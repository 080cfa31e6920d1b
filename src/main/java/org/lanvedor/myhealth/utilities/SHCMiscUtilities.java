/*
 * Static helpers shared across screens. They cover account and appointment checks, device-state
 * queries (Bluetooth, GPS, notifications, keyboard, network type), window and unit helpers,
 * preference-key building, a typeface span and the attachment flow. The attachment path starts in
 * createAddAttachmentDialog, where each button launches an intent through one caller-owned
 * ActivityResultLauncher, tagged with a request code in most cases. Received bytes or base64 text
 * are then written to a cache file by the generateWPMediaFile methods and typed by
 * getAttachmentTypeFromFileExtension. isIncompressibleFileOverSizeLimit then checks the file
 * against the size limit. The two extension arrays are the only shared state, and every method is
 * static, so nothing needs to be called first.
 */
package org.lanvedor.myhealth.utilities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.WindowInsetsCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.custominterfaces.OnFilifiedListener;
import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.medications.Medication;
import epic.mychart.messages.Attachment;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPNetwork;
import epic.mychart.utilities.WPUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.permissions.PermissionCallback;
import org.lanvedor.myhealth.permissions.PermissionsManager;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentSignatureField;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;

public class SHCMiscUtilities
{
    // File extensions accepted for image and file attachments.
    public static final String[] SUPPORTED_IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "bmpf", "tif", "tiff"};
    /**
     * Differs from the image list: it adds pdf and leaves out bmpf. isSupportedFileExtension
     * checks against this list, while getAttachmentTypeFromFileExtension uses the image list.
     */
    public static final String[] SUPPORTED_FILE_EXTENSIONS = {"bmp", "jpeg", "jpg", "pdf", "png", "tif", "tiff"};

    /**
     * Maps the signed-in user's id through the current account's relationship lookup. Returns null
     * when no account is loaded, otherwise whatever the account's lookup returns for that id.
     */
    public static String getCurrentUserRelationshipId()
    {
        String currentUserId = WPUtil.getWPRid();
        OrionAccount currentAccount = SHCApplication.getCurrentAccount();
        return currentAccount != null ? currentAccount.getRelationshipIdByAccountId(currentUserId) : null;
    }

    /**
     * Matches on product name, one space, then dosage info, compared exactly and case-sensitively
     * with each renewal's medication name. For example, "Lisinopril" and "10 mg" match only a
     * renewal named "Lisinopril 10 mg". An empty list gives false.
     */
    public static boolean IsMedicationRenewalRequested(Medication medication, ArrayList<OrionMedicationRenewal> medicationRenewalArrayList)
    {
        String medicationName = medication.getProductName() + " " + medication.getDosageInfo();
        for(OrionMedicationRenewal item : medicationRenewalArrayList)
        {
            if(item.getMedicationName().equals(medicationName))
                return true;
        }
        return false;
    }

    public static boolean isPhoneAppointment(String displayName) {
        // Both the name and the marker are lower-cased, so the #|P|# marker matches in any letter
        // case. A null name counts as not a phone visit.
        return displayName!= null && displayName.toLowerCase().contains("#|P|#".toLowerCase());
    }

    public static boolean isVideoAppointment(String displayName, boolean isVideoVisitFlag) {
        // The flag alone is enough: a true flag returns true even when the name is null or lacks
        // the #|V|# marker.
        return (displayName!= null && displayName.toLowerCase().contains("#|V|#".toLowerCase()))
                || isVideoVisitFlag;
    }

    public static boolean isGeneralAppointment(String displayName) {
        return displayName!= null && displayName.toLowerCase().contains("#|G|#".toLowerCase());
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces all of its colors with the given color,
     * which gives a flat single-color tint.
     */
    public static void colorifyImage(int color, Drawable img) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        // mutate() comes before the filter so the tint applies to this drawable's own state rather
        // than the constant state shared by drawables loaded from the same resource.
        img.mutate();
        img.setColorFilter(filter);
    }

    // Are there any unfilled questionnaires for this appointment?
    public static boolean hasUnfilledQuestionnaires(Appointment appt)
    {
        // Check history questionnaires.
        if(WPUtil.isFeatureEnabled("HISTORYQUESTIONNAIRE"))
        {
            // Each feature-enabled block returns true at the first unfilled item it finds. A
            // disabled feature is skipped entirely, so with both features off the result is always
            // false.
            List<HistoryQuestionnaire> histQuests = appt.getHistoryQuests();

            for(HistoryQuestionnaire hq : histQuests)
            {
                if(!hq.isFilled())
                {
                    return true;
                }
            }
        }

        // Check general questionnaires.
        if(WPUtil.isFeatureEnabled("GENERALQUESTIONNAIRE"))
        {
            // Questionnaires use isBeenFilled where history questionnaires use isFilled. Both are
            // negated the same way, so either kind left unfilled makes the appointment count as
            // pending.
            List<Questionnaire> questionnaires = appt.getQuestionnaires();

            for(Questionnaire q : questionnaires)
            {
                if(!q.isBeenFilled())
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isBluetoothEnabledOnDevice()
    {
        boolean result = false;
        // getDefaultAdapter returns null on hardware without Bluetooth, and that case is reported
        // as disabled rather than throwing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
        {
            result = adapter.isEnabled();
        }
        return result;
    }

    public static boolean isLocationServicesEnabled(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so location that is on through the network provider
        // alone still reports false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNotificationAllowed(Context context)
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        return nm.areNotificationsEnabled();
    }

    /**
     * Converts Density independent pixels to real pixels
     * @param dp - DIP value to convert.
     * @param context - Context.
     * @return Pixel value of the specified dp value.
     */
    public static int dpToPixels(float dp, Context context)
    {
        // applyDimension multiplies dp by the display density. For example, 16 dp at density 2.0
        // gives 32.0, and the int cast truncates any fraction toward zero (24.75 becomes 24).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Check if the keyboard is visible or not.
     * @param view - View.
     * @return True if the keyboard is visible, false otherwise.
     */
    public static boolean isKeyboardOpen(View view)
    {
        // getRootWindowInsets returns null until the view is attached to a window, so a detached
        // or null view reports the keyboard as closed instead of failing.
        if(view == null || view.getRootWindowInsets() == null)
        {
            return false;
        }
        else
        {
            // The compat wrapper gives the ime() visibility query one API across platform
            // versions.
            WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets(), view);
            return insets.isVisible(WindowInsetsCompat.Type.ime());
        }
    }

    public static String getNetworkType(Activity activity)
    {
        // A null NetworkInfo (no active network) and any type other than Wi-Fi or mobile, such as
        // ethernet, both report "Unknown".
        NetworkInfo networkInfo = WPNetwork.getNetworkInfo(activity);
        String networkType = "Unknown";
        if(networkInfo != null)
        {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                networkType = "Wifi";
            }
            else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                networkType = "Cellular";
            }
        }
        return networkType;
    }

    /** Shows or hides the status bar for the [activity]. On Android R it uses insets controller
     * and for earlier version it uses the activity window.
     */
    public static void setStatusBarVisibility(Activity activity, boolean isVisible)
    {
        // Both branches act on the activity's current window, so the activity must already have
        // one. The flag route applies below API level 30 only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if(isVisible)
            {
                activity.getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
            }
            else
            {
                activity.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            }
        }
        else
        {
            if(isVisible)
            {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Generate a preference key for a one-time popup
     *
     * @param settingKey the unique key for that specific preference item.
     * @return a string, settingKey_myChartId, which will be used as a setting key for a one-time popup.
     */
    @NonNull
    public static String getSharedPreferenceShowOnceKey(String settingKey)
    {
        return getSharedPreferenceShowOnceKey(settingKey, false);
    }

    /**
     * Generate a preference key for a one-time, admission-based event such as a popup or survey.
     *
     * @param settingKey the unique key for that specific preference item.
     * @param isAdmissionDependant if the item should display once per admission
     * @return a string, settingKey_myChartId_csn, which will be used as a setting key for a one-time popup.
     */
    @NonNull
    public static String getSharedPreferenceShowOnceKey(String settingKey, boolean isAdmissionDependant)
    {
        // Requires a loaded current account, because getCurrentAccount() is dereferenced without a
        // null check. For example, key "survey" with account id 123 gives "survey_123".
        StringBuilder  builder = new StringBuilder(settingKey).append("_").append(SHCApplication.getCurrentAccount().getMyChartId());

        // Append the admitted CSN when the key depends on the admission.
        if(isAdmissionDependant)
        {
            String admittedCsn = SHCApplication.getShared().getCurrentAdmittedCsn();
            // With no admitted CSN the suffix is dropped and the key falls back to the per-account
            // form. "survey_123" becomes "survey_123_456" only while CSN 456 is set.
            if(!TextUtils.isEmpty(admittedCsn))
            {
                builder.append("_").append(admittedCsn);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the shorthand name for the app mode: OP, ED, IP.
     */
    public static String getAppModeString(SHCApplication.AppMode appMode)
    {
        // A null appMode throws NullPointerException at the switch. Any enum constant not listed
        // here falls through to "UNKNOWN".
        switch (appMode)
        {
            case OUT_PATIENT:
                return "OP";
            case IN_PATIENT:
                return "IP";
            case EMERGENCY_DEPT:
                return "ED";
        }

        return "UNKNOWN";
    }

    /*
    * Determines if the document to be signed contains signature fields. For example, when patient has two documents
    * available that needs to be signed, this method will determine if each individual document can be signed or not
    * based on the presence of signature fields.
    */
    public static boolean isDocumentSignable(OrionESigDocumentSignatureField[] signatureFields)
    {
        // Returns true at the first field flagged as a signature field. An empty array gives
        // false.
        for(OrionESigDocumentSignatureField signatureField : signatureFields)
        {
            if(signatureField.getIsSignatureField())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the paint's typeface with a fixed one. It fakes any bold or italic that the
     * previous typeface carried but the new one lacks, so styled text keeps its look.
     */
    public static class CustomTypefaceSpan extends MetricAffectingSpan
    {
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeFace)
        {
            typeface = typeFace;
        }

        @Override
        public void updateDrawState (TextPaint ds)
        {
            apply(ds);
        }

        @Override
        public void updateMeasureState(TextPaint textPaint)
        {
            // Measurement gets the same change as drawing so measured widths agree with what is
            // drawn, including the fake bold and skew.
            apply(textPaint);
        }

        private void apply(Paint paint)
        {
            Typeface typeface = paint.getTypeface();
            // A paint with no typeface counts as plain style 0, so nothing is faked and only the
            // new typeface is set.
            int oldStyle = 0;
            if(typeface != null)
            {
                oldStyle = typeface.getStyle();
            }
            // These are the style bits set on the old typeface but missing from the new one. For
            // example, old BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, which is ITALIC, so
            // only the skew is faked.
            int newStyle = oldStyle & ~this.typeface.getStyle();

            if ((newStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((newStyle & Typeface.ITALIC) != 0) {
                // A negative skew of 0.25 slants the glyphs to imitate italics when the typeface
                // has no italic form.
                paint.setTextSkewX(-0.25f);
            }

            // The typeface is set last because the fake-style decisions above read the paint's
            // previous typeface.
            paint.setTypeface(this.typeface);
        }
    }

    /**
     * Receives the outcome of the attachment picker when it does not end in a launched intent.
     * onFailure has an empty default, so implementers only have to handle cancellation.
     */
    public interface AddAttachmentDialogCallback
    {
        void onCancelled();
        default void onFailure(){}
    }

    /**
     * Builds the attachment picker. Every action goes through the one launcher, so each intent
     * carries "extras_request_code" for the result handler to tell them apart:
     * REQUEST_CODE_CAPTURE_PICTURE, REQUEST_CODE_SELECT_PICTURE, REQUEST_CODE_CAPTURE_VIDEO,
     * REQUEST_CODE_SELECT_VIDEO, or REQUEST_CODE_SELECT_FILE for the default file chooser. A
     * caller-supplied file intent is launched as given, with no request code added.
     */
    public static SHCMessageDialog createAddAttachmentDialog(
            final MyChartActivity context,
            String title,
            String description,
            boolean isPhotoAttachmentAllowed,
            boolean isVideoAttachmentAllowed,
            boolean isCameraUseAllowed,
            long maxAttachVideoSize,
            final String[] attachVideoMimeTypes,
            final Intent attachFileIntent,
            final ActivityResultLauncher<Intent> launcher,
            final AddAttachmentDialogCallback dialogCallback)
    {

        SHCMessageDialog.Builder shcMessageDialogBuilder = new SHCMessageDialog.Builder(context)
                .setTitle(title)
                .setDialogType(SHCMessageDialog.DialogType.SelectAttachmentDialog);

        if (!TextUtils.isEmpty(description))
        {
            shcMessageDialogBuilder.setMessage(description);
        }

        // The dialog is built before the buttons so the close view and the button adapter below
        // can refer to it.
        final SHCMessageDialog dialog = shcMessageDialogBuilder.create();

        final MessageDlgButtonDescriptor takePhotoButton = new MessageDlgButtonDescriptor();
        takePhotoButton.title = context.getResources().getString(R.string.attach_addmenuphoto);
        takePhotoButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        takePhotoButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // make temp file
                final Uri mediaUri = FileUtil.makeTempImageFile(context);

                if (mediaUri == null)
                {
                    Toast.makeText(context, R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
                PermissionsManager
                        .Builder()
                        .permission(android.Manifest.permission.CAMERA)
                        .permissionCallback(new PermissionCallback()
                        {
                            @Override
                            public void result(boolean permissionGranted)
                            {
                                if (permissionGranted)
                                {
                                    // Create intent for taking a photo
                                    Intent takePhotoIntent = WPIntent.getTakeImageIntent(mediaUri);
                                    // Grants the camera app read and write access to the content
                                    // URI so it can store the captured image there.
                                    takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // Pass the URI as an extra so it can be read in the result callback
                                    takePhotoIntent.putExtra("extras_media_uri_string", mediaUri.toString());

                                    // Launch intent
                                    int requestCode = Constants.REQUEST_CODE_CAPTURE_PICTURE;
                                    takePhotoIntent.putExtra("extras_request_code", requestCode);
                                    try
                                    {
                                        // If no camera app exists, the user gets a toast and
                                        // onFailure is called. A denied permission in the else
                                        // branch calls onFailure without a toast.
                                        launcher.launch(takePhotoIntent);
                                    }
                                    catch(android.content.ActivityNotFoundException exception)
                                    {
                                        // No activity to handle the intent, suppress.
                                        Toast.makeText(context, "Error! Unable to open camera.", Toast.LENGTH_SHORT).show();
                                        if(dialogCallback != null)
                                        {
                                            dialogCallback.onFailure();
                                        }
                                    }
                                }
                                else
                                {
                                    if (dialogCallback != null)
                                    {
                                        dialogCallback.onFailure();
                                    }
                                }
                            }
                        })
                        .ask(context);
            }
        };

        final MessageDlgButtonDescriptor choosePhotoButton = new MessageDlgButtonDescriptor();
        choosePhotoButton.title = context.getResources().getString(R.string.attach_addmenuchoosephoto);
        choosePhotoButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        choosePhotoButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picking from the album needs no permission request, unlike the two camera
                // actions.
                Intent photoAlbumIntent = WPIntent.getPickImageIntent();
                int requestCode = Constants.REQUEST_CODE_SELECT_PICTURE;
                photoAlbumIntent.putExtra("extras_request_code", requestCode);
                try
                {
                    launcher.launch(photoAlbumIntent);
                }
                catch(android.content.ActivityNotFoundException ex)
                {
                    // No activity to handle the intent, suppress.
                    Toast.makeText(context, "Error! Unable to open photo album.", Toast.LENGTH_SHORT).show();
                    if(dialogCallback != null)
                    {
                        dialogCallback.onFailure();
                    }
                }
            }
        };

        final MessageDlgButtonDescriptor chooseFileButton = new MessageDlgButtonDescriptor();
        chooseFileButton.title = context.getResources().getString(R.string.attach_addmenuchoosefile);
        chooseFileButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        chooseFileButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A caller-supplied intent is launched unchanged. Only the default chooser built
                // below gets the request code extra, so the result handler must recognise the
                // caller's own intent some other way.
                Intent chooseFileIntent = attachFileIntent;
                if(chooseFileIntent == null)
                {
                    // If null, create default image and document picker intent.
                    Intent intent = WPIntent.getPickImageAndDocIntent();
                    String title = "Choose a file";
                    // Wrapping the picker in a chooser makes the system show its app list rather
                    // than jumping straight to a default handler.
                    chooseFileIntent = Intent.createChooser(intent, title);
                    int requestCode = Constants.REQUEST_CODE_SELECT_FILE;
                    chooseFileIntent.putExtra("extras_request_code", requestCode);
                }

                try
                {
                    launcher.launch(chooseFileIntent);
                }
                catch(android.content.ActivityNotFoundException ex)
                {
                    // No activity to handle the intent, suppress.
                    Toast.makeText(context, "Error! Unable to open file browser.", Toast.LENGTH_SHORT).show();
                    if(dialogCallback != null)
                    {
                        dialogCallback.onFailure();
                    }
                }
            }
        };

        final MessageDlgButtonDescriptor recordVideoButton = new MessageDlgButtonDescriptor();
        recordVideoButton.title = context.getResources().getString(R.string.attach_addmenuvideo);
        recordVideoButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        recordVideoButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PermissionsManager
                        .Builder()
                        .permission(android.Manifest.permission.CAMERA)
                        .permissionCallback(new PermissionCallback()
                        {
                            @Override
                            public void result(boolean permissionGranted)
                            {
                                if (permissionGranted)
                                {
                                    // The size limit goes into the capture intent. This button is
                                    // only added to the list when that limit is positive.
                                    Intent recordVideoIntent = WPIntent.getTakeVideoIntent(maxAttachVideoSize);
                                    int requestCode = Constants.REQUEST_CODE_CAPTURE_VIDEO;
                                    recordVideoIntent.putExtra("extras_request_code", requestCode);
                                    try
                                    {
                                        launcher.launch(recordVideoIntent);
                                    }
                                    catch(android.content.ActivityNotFoundException ex)
                                    {
                                        // No activity to handle the intent, suppress.
                                        Toast.makeText(context, "Error! Unable to open camera.", Toast.LENGTH_SHORT).show();
                                        if(dialogCallback != null)
                                        {
                                            dialogCallback.onFailure();
                                        }
                                    }
                                }
                                else
                                {
                                    if (dialogCallback != null)
                                    {
                                        dialogCallback.onFailure();
                                    }
                                }
                            }
                        })
                        .ask(context);
            }
        };

        final MessageDlgButtonDescriptor chooseVideoButton = new MessageDlgButtonDescriptor();
        chooseVideoButton.title = context.getResources().getString(R.string.attach_addmenuchoosevideo);
        chooseVideoButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        chooseVideoButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller's MIME types narrow which videos the picker offers.
                Intent chooseVideoIntent = WPIntent.getPickVideoIntent(attachVideoMimeTypes);
                int requestCode = Constants.REQUEST_CODE_SELECT_VIDEO;
                chooseVideoIntent.putExtra("extras_request_code", requestCode);
                try
                {
                    launcher.launch(chooseVideoIntent);
                }
                catch(android.content.ActivityNotFoundException ex)
                {
                    // No activity to handle the intent, suppress.
                    Toast.makeText(context, "Error! Unable to open file browser.", Toast.LENGTH_SHORT).show();
                    if(dialogCallback != null)
                    {
                        dialogCallback.onFailure();
                    }
                }
            }
        };

        final MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
        cancelButton.title = context.getResources().getString(R.string.generic_cancel);
        cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

        // With no callback, the cancel button gets no listener and the close view is left as the
        // dialog built it.
        if (dialogCallback != null)
        {
            cancelButton.listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogCallback.onCancelled();
                }
            };

            dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCallback.onCancelled();
                    // The close view notifies first, then dismisses the dialog itself.
                    dialog.dismiss();
                }
            });
        }

        // Button order is choose photo, take photo, choose file, record video, choose video,
        // cancel. Take photo needs camera use, and record video also needs a positive size limit.
        // For example, photos allowed with camera and video off gives choose photo, choose file,
        // cancel.
        final ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();

        if(isPhotoAttachmentAllowed)
        {
            buttonList.add(choosePhotoButton);
            if(isCameraUseAllowed)
            {
                buttonList.add(takePhotoButton);
            }
        }
        // Choose file and cancel are added whatever the flags, so the list is never empty.
        buttonList.add(chooseFileButton);
        if(isVideoAttachmentAllowed)
        {
            if (isCameraUseAllowed && maxAttachVideoSize > 0)
            {
                buttonList.add(recordVideoButton);
            }
            buttonList.add(chooseVideoButton);
        }
        buttonList.add(cancelButton);

        // The adapter renders the chosen buttons in the dialog's list view. This method does not
        // show the dialog; the caller does.
        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(context, dialog, buttonList);
        dialog.getButtonListView().setAdapter(buttonAdapter);

        return dialog;
    }


    /**
     * Decodes the text and delegates to generateWPMediaFileFromBytes, so the result is null
     * whenever that write fails.
     */
    public static WPMediaFile generateWPMediaFileFromBase64String(Context ctx, String base64EncodedStr, String fileName)
    {
        byte[] fileData = WPUtil.decodeBase64String(base64EncodedStr);
        return generateWPMediaFileFromBytes(ctx, fileData, fileName);
    }

    /*
     *   This function will give the WPMediaFile object from array of byte data.
     */
    @Nullable
    public static WPMediaFile generateWPMediaFileFromBytes(Context context, byte[] data, String filename)
    {
        // The bytes go to an internal cache file obtained for this filename, and the media file
        // then wraps that file's URI.
        File tempFile = FileUtil.getInternalCacheTempFile(context, filename);

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(tempFile);
            fos.write(data);
        }catch (Exception e)
        {
            // Any exception while opening or writing returns null. The finally block still closes
            // the stream before returning.
            return null;
        }
        finally
        {
            WPUtil.closeCloseable(fos);
        }
        WPMediaFile mediaFile = new WPMediaFile(context, Uri.fromFile(tempFile));
        // The attachment type comes from matching filename against the known extension lists.
        mediaFile.setType(getAttachmentTypeFromFileExtension(filename));
        return mediaFile;
    }

    /*
     *   This function will create the WPMediaFile object from array of byte data in the background
     *   and pass it to the listener on the UI thread.
     */
    public static void generateWPMediaFileFromBytesInBackground(Context context, byte[] data, String filename, OnFilifiedListener listener)
    {
        // Each call creates a new single-thread executor and does the write off the UI thread.
        // Both outcomes are posted back with runOnUiThread, so context must be an instance of the
        // activity type it is cast to.
        Executors.newSingleThreadExecutor().submit(() -> {
            FileOutputStream fos = null;
            File tempFile;

            try
            {
                // createTempFile inserts a unique part between prefix and suffix, so repeated
                // calls with the same name do not collide. A prefix shorter than three characters
                // makes it throw, which lands in the failure path below.
                tempFile = File.createTempFile(filename +"_", "." + filename, context.getCacheDir());
                fos = new FileOutputStream(tempFile);
                fos.write(data);
            }catch (final Exception e)
            {
                ((MyChartActivity)context).runOnUiThread(() -> listener.notFilified(new IOException()));
                // On failure the listener receives a new IOException rather than the caught one.
                // The stream is still closed in finally.
                return;
            }
            finally
            {
                WPUtil.closeCloseable(fos);
            }

            // Reached only after a successful write, which is what guarantees tempFile is assigned
            // here.
            final WPMediaFile mediaFile = new WPMediaFile(context, Uri.fromFile(tempFile));
            mediaFile.setType(getAttachmentTypeFromFileExtension(filename));
            ((MyChartActivity)context).runOnUiThread(() -> listener.onFilified(mediaFile));
        });
    }

    /*
     *   This function will encode the content of a file in base 64 format.
     */
    public static String getBase64StringForFile(String file)
    {
        // length() is 0 for a missing file. Opening the stream then throws, and the method returns
        // null.
        File attachmentFile = new File(file);
        int size = (int) attachmentFile.length();
        byte[] bytes = new byte[size];

        BufferedInputStream buf;
        try
        {
            buf = new BufferedInputStream(new FileInputStream(attachmentFile));
            // Only the count returned by this single read is passed to the encoder together with
            // the array.
            int bytesRead = buf.read(bytes, 0, bytes.length);
            buf.close();
            return WPUtil.encodeToString(bytes, bytesRead);
        }
        catch (IOException e)
        {
            // There was an error reading the file bytes.
            e.printStackTrace();
        }

        // Reached only after an IOException, so null means the file could not be read.
        return null;
    }

    /*
     *   This function maps a file extension to its attachment type.
     */
    public static Attachment.AttachmentType getAttachmentTypeFromFileExtension(String fileName)
    {
        // The whole argument is compared case-insensitively with each image extension. For
        // example, "JPG" gives IMAGE, "pdf" gives PDF, and anything else, including "report.pdf",
        // gives UNKNOWN.
        for(String imageExtension: SUPPORTED_IMAGE_EXTENSIONS)
        {
            if(fileName.equalsIgnoreCase(imageExtension))
                return Attachment.AttachmentType.IMAGE;
        }

        if(fileName.equalsIgnoreCase("pdf"))
            return Attachment.AttachmentType.PDF;

        return  Attachment.AttachmentType.UNKNOWN;
    }

    /**
     * Returns whether or not the provided extension is a file type supported for upload in Message attachments or document filing
     */
    public static boolean isSupportedFileExtension(String fileExt)
    {
        boolean isExtensionInList = false;
        for (String extension : SUPPORTED_FILE_EXTENSIONS)
        {
            // Calling equalsIgnoreCase on the list entry means a null fileExt yields false instead
            // of throwing.
            if (extension.equalsIgnoreCase(fileExt))
            {
                isExtensionInList = true;
                break;
            }
        }
        return isExtensionInList;
    }

    /**
     * Checks if the media file has a .jpg, .jpeg, or .png extension. Because Android can use the Bitmap Compress method to compress those file types
     * if they are too large, they should not be blocked even if they are above the size limit. Instead they should be compressed using this method.
     * If the file is bigger than the limit and not one of these formats it can't be compressed and the attachment should be stopped from being uploaded
     */
    public static boolean isIncompressibleFileOverSizeLimit(WPMediaFile mediaFile)
    {
        // True only when the extension is not jpeg, jpg or png and the size in kilobytes exceeds
        // the image limit. For example, a 6000 KB pdf against a 5000 KB limit returns true, while
        // a 6000 KB png returns false.
        return !(mediaFile.getExtension().equalsIgnoreCase("JPEG") ||
                mediaFile.getExtension().equalsIgnoreCase("JPG") ||
                mediaFile.getExtension().equalsIgnoreCase("PNG")) &&
                mediaFile.getKilobytes() > mediaFile.getMaxImageAttachmentSize();
    }
}
