/*
 * Supplies the helpers the permission flow relies on: a grant check, a way to open the app's
 * system settings page, and two small records in SharedPreferences. One record is the time of the
 * last startup permission check; the other is whether the Bluetooth permission was requested
 * before. It also builds the explaining, follow-up and denied dialogs. Each dialog factory
 * lowercases the permission name and tests substrings in a fixed order, so the first matching
 * branch wins. All members are static, and no state is kept apart from those preference files.
 */
package org.lanvedor.myhealth.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;

public class PermissionsUtility {
    /**
     * Preference file that stores the last check time under the key "time".
     */
    private static final String SP_NAME_APP_STARTUP_PERMISSION_CHECK_DATE = "PermissionsCheckDate";
    private static final String SP_KEY_BLUETOOTH_PERMISSION_FIRST_REQ = "bluetooth_permission_first_request";
    /**
     * The Bluetooth flag lives in its own preference file, separate from the check-time record.
     */
    private static final String SP_NAME_BLUETOOTH_PERMISSIONS = "bluetooth_permissions";

    /**
     * Check to see if the provided permission has been granted.
     */
    public static boolean isPermissionGranted(Context context, String manifestPermission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, manifestPermission);
        // Only PERMISSION_GRANTED counts; any other result reads as false.
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    private static Intent openApplicationSettings(String appPackageName) {
        // The package: URI aims the application details settings screen at the named package,
        // where the app's permissions can be changed.
        return new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + appPackageName));
    }

    public static void openApplicationSettings(Context context, String appPackageName) {
        // Starts the intent built above from the given context.
        context.startActivity(openApplicationSettings(appPackageName));
    }

    /**
     * Saves the current date as the date of the most recent permission check.
     */
    public static void saveCurrentDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_STARTUP_PERMISSION_CHECK_DATE, Context.MODE_PRIVATE);

        // Stores wall-clock milliseconds, the same clock isWaitPeriodOver reads. apply updates the
        // in-memory value at once and writes to disk in the background.
        sp.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    /**
     * Check if time between current time and last saved time is exceeded than threshold or not.
     */
    public static boolean isWaitPeriodOver(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_STARTUP_PERMISSION_CHECK_DATE, Context.MODE_PRIVATE);

        // A missing key reads as 0, which the next check treats as never saved.
        Date savedDate = new Date(sp.getLong("time", 0));

        // if no time has been saved, the app is launched for the first time
        if (savedDate.getTime() == 0) {
            return true;
        }

        long differenceInMS = System.currentTimeMillis() - savedDate.getTime();

        // The conversion truncates to whole days. A gap of 30 days and 23 hours gives 30, while 31
        // days gives 31. A clock set back before the saved time gives a negative count.
        long differenceInDays = TimeUnit.DAYS.convert(differenceInMS,
                TimeUnit.MILLISECONDS);

        // Strictly greater than 30, so 30 whole days and any negative count return false, and 31
        // returns true.
        if (differenceInDays > 30)
            return true;
        else
            return false;
    }

    /**
     * Saves the bluetooth settings at first request status.
     */
    public static void setBluetoothPermissionFirstRequest(Context context) {
        // Writes false to mark that the first request has happened; nothing here sets it back to
        // true.
        context.getSharedPreferences(SP_NAME_BLUETOOTH_PERMISSIONS, Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_BLUETOOTH_PERMISSION_FIRST_REQ, false).apply();
    }

    /**
     * Obtain first request status for bluetooth permission.
     */
    public static boolean isBluetoothPermissionFirstRequest(Context context) {
        // Reads true until setBluetoothPermissionFirstRequest has run for this app's data.
        return context.getSharedPreferences(SP_NAME_BLUETOOTH_PERMISSIONS, Context.MODE_PRIVATE).getBoolean(SP_KEY_BLUETOOTH_PERMISSION_FIRST_REQ, true);
    }

    /**
     * Builds the dialog shown before the system prompt. Each branch turns off cancel and the close
     * button, and PermissionsManager adds the single proceed button.
     */
    public static SHCMessageDialog getPreConditionDialog(AppCompatActivity activity, String manifestPermission) {
        // Tested before the Bluetooth branch, so any name containing "location", background
        // location included, gets the location dialog.
        if (manifestPermission.toLowerCase().contains("location")) {
            return new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_location_precondition_title))
                    .setMessage(activity.getResources().getString(R.string.shc_location_precondition_message))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTopic(SHDialogTopic.LOCATION)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("bluetooth_connect")) {
            // Matches names containing bluetooth_connect, such as
            // android.permission.BLUETOOTH_CONNECT, and uses the call topic.
            return new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.myhealth_access_permission_request_dialog_title))
                    .setMessage(activity.getString(R.string.video_visit_wireless_audio_permission_request))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTopic(SHDialogTopic.CALL)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        } else {
            return new SHCMessageDialog.Builder(activity)
                    .setTitle("Default title")
                    .setMessage("Default message.")
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTitleImage(R.drawable.ic_locat)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        }
    }

    public static SHCMessageDialog getPostConditionDialog(AppCompatActivity activity, String manifestPermission) {
        // Each branch builds a confirm dialog with cancel and close turned off. PermissionsManager
        // then adds the allow and deny buttons.
        if (manifestPermission.toLowerCase().contains("location")) {
            return new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_location_postcondition_title))
                    .setMessage(activity.getResources().getString(R.string.shc_location_postcondition_message_pre_s))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTitleImage(R.drawable.ic_locat)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("some other permission")) {
            return new SHCMessageDialog.Builder(activity)
                    .setTitle("Some other title")
                    .setMessage("Some other message.")
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTitleImage(R.drawable.ic_locat)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        } else {
            return new SHCMessageDialog.Builder(activity)
                    .setTitle("Default Title")
                    .setMessage("Default Message.")
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTitleImage(R.drawable.ic_locat)
                    .setCancelable(false)
                    .showCloseButton(false)
                    .create();
        }
    }

    public static SHCMessageDialog getPermissionDeniedDialog(AppCompatActivity activity, String manifestPermission) {
        // The two-argument form used by PermissionsManager adds no settings button.
        return getPermissionDeniedDialog(activity, manifestPermission, false);
    }

    public static SHCMessageDialog getPermissionDeniedDialog(AppCompatActivity activity,
                                                             String manifestPermission,
                                                             boolean showSettingsButton){
        SHCMessageDialog dlg;
        // Completely denied
        // User denied it cannot ask for the permission
        // User needs to go to settings to grant it
        if (manifestPermission.toLowerCase().contains("camera")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().
                            getString(R.string.shc_permission_denied_message, "Camera"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("audio")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Microphone"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("storage")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Storage"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("media_images")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Photos and videos"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("background_location")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Background location"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("bluetooth")) {
            // Any permission whose name contains bluetooth, connect or scan alike, gets the Nearby
            // devices label.
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Nearby devices"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("fine_location")) {
            String fineLocationPermissionMessage;

            // Below Build.VERSION_CODES.S the label is Location; from S on it names precise
            // location.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                fineLocationPermissionMessage = activity.getResources().getString(R.string.shc_permission_denied_message, "Location");
            } else {
                fineLocationPermissionMessage = activity.getResources().getString(R.string.shc_permission_denied_message, " Precise location");
            }

            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(fineLocationPermissionMessage)
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else if (manifestPermission.toLowerCase().contains("notifications")) {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, "Notifications"))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        } else {
            dlg = new SHCMessageDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.shc_permission_denied_title))
                    .setMessage(activity.getResources().getString(R.string.shc_permission_denied_message, ""))
                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                    .create();
        }

        // The optional button opens the app's settings page; without it, the dialog keeps only
        // what the builder gave it.
        if(showSettingsButton){
            MessageDlgButtonDescriptor button1 = new MessageDlgButtonDescriptor();
            button1.title = activity.getString(R.string.update_settings_button_title);
            button1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            // Uses the activity's own package name, so the page opened is always this app's.
            button1.listener = (view) -> openApplicationSettings(activity, activity.getPackageName());

            List<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
            buttonDescriptors.add(button1);

            // The adapter puts the descriptor list into the dialog's button list view, the same
            // way PermissionsManager attaches its dialog buttons.
            PopupButtonListAdapter adapter = new PopupButtonListAdapter(activity, dlg, buttonDescriptors);
            dlg.getButtonListView().setAdapter(adapter);
        }

        return dlg;
    }
}
