/*
 * Runs one runtime permission request through an optional explaining dialog, the system prompt and
 * an optional follow-up dialog, then reports the outcome to a callback. Callers take the shared
 * object from Builder(), set it up with the chained setters and call ask(activity). The activity
 * must pass onRequestPermissionsResult to the static handleResult, which finds the pending request
 * through the static instance field. showResult clears that field, so settings apply only to the
 * request in flight and the next Builder() starts from defaults.
 */
package org.lanvedor.myhealth.permissions;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

public class PermissionsManager {
    /**
     * Non-null from the first Builder() call until showResult runs; handleResult does nothing
     * while it is null.
     */
    private static PermissionsManager instance = null;
    private boolean isPermissionGranted = false;
    private boolean isPreConditionDialogUsed = false;
    private boolean isPostConditionDialogUsed = false;
    private boolean showPermissionDeniedDialog = true;
    private PermissionCallback permissionCallback;
    private String permissionRequested;
    /**
     * Default code 200. handleResult ignores any other code, so the activity can forward every
     * result unfiltered.
     */
    private int requestCode = 200;
    /**
     * Set by ask and cleared only in showResult, so it stays true while any dialog or the system
     * prompt is open.
     */
    private boolean requestInProgress = false;

    private PermissionsManager() {

    }

    /**
     * Returns the pending object if one exists, so calling it again before the outcome is reported
     * reuses and can overwrite that request's settings.
     */
    public static PermissionsManager Builder() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * This method should be called by AppcompatActivity(s) on onRequestPermissionsResult
     */
    public static void handleResult(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (instance == null || activity == null || requestCode != instance.requestCode) {
            return;
        }

        instance.isPermissionGranted = false;

        if (grantResults.length == 0 || permissions.length == 0) {
            // Interrupted or cancelled request: report it as not granted.
            instance.showResult();
            return;
        }

        // Only the first entry is examined, since every request made here asks for exactly one
        // permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //Permission granted
            instance.isPermissionGranted = true;
        }

        if (instance.isPermissionGranted) {
            //Permission granted
            instance.showResult();
        } else {
            // This is true after a denial the system will still prompt again for, and false once
            // further prompts are blocked. So only a re-askable denial reaches the follow-up
            // dialog.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);

            // No outcome is reported yet. The allow button re-requests with the same code, which
            // comes back into handleResult, and the deny button reports the denial.
            if (instance.isPostConditionDialogUsed && showRationale) {
                //Show postcondition dialog
                instance.showPostConditionDialog(activity, permissions[0]);
            } else if (instance.showPermissionDeniedDialog) {
                // The denied dialog has no settings button, and the result is reported right after
                // it is shown, without waiting for the user to close it.
                instance.showPermissionDeniedDialog(activity, permissions[0]);
                instance.showResult();
            } else {
                //Proceed
                instance.showResult();
            }
        }
    }

    /**
     * Shows precondition dialog before the system permission request.
     */
    private void showPreConditionDialog(AppCompatActivity activity, String permission) {
        // The dialog offers only a proceed button, whose click raises the system prompt with the
        // current request code so its result reaches handleResult like a direct request.
        SHCMessageDialog dialog = PermissionsUtility.getPreConditionDialog(activity, permission);

        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = activity.getResources().getString(R.string.generic_proceed);
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionsManager.this.requestCode);
            }
        };

        List<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();

        buttonDescriptors.add(primaryButton);

        PopupButtonListAdapter adapter = new PopupButtonListAdapter(activity, dialog, buttonDescriptors);
        dialog.getButtonListView().setAdapter(adapter);
        dialog.showWindow(activity.getWindow().getDecorView());
    }

    /**
     * Shows postcondition dialog if the postcondition dialog is used
     */
    private void showPostConditionDialog(AppCompatActivity activity, String permission) {
        SHCMessageDialog dialog = PermissionsUtility.getPostConditionDialog(activity, permission);

        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = activity.getResources().getString(R.string.shc_permission_allow_button);
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionsManager.this.requestCode);
            }
        };

        MessageDlgButtonDescriptor transparentButton = new MessageDlgButtonDescriptor();
        transparentButton.title = activity.getResources().getString(R.string.shc_permission_deny_button);
        transparentButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        transparentButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instance still refers to this object here because nothing has been reported yet,
                // so the callback receives false.
                instance.showResult();
            }
        };

        List<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(primaryButton);
        buttonDescriptors.add(transparentButton);

        PopupButtonListAdapter adapter = new PopupButtonListAdapter(activity, dialog, buttonDescriptors);
        dialog.getButtonListView().setAdapter(adapter);
        dialog.showWindow(activity.getWindow().getDecorView());
    }

    /**
     * Shows permission denied dialog
     */
    private void showPermissionDeniedDialog(AppCompatActivity activity, String permission) {
        SHCMessageDialog dialog = PermissionsUtility.getPermissionDeniedDialog(activity, permission);
        dialog.showWindow(activity.getWindow().getDecorView());
    }

    /**
     * Ask for permission.
     * If it is already granted, or user has now given permission, you will be informed by callback
     * otherwise user has denied it and you will also be informed by callback
     */
    public void ask(AppCompatActivity activity) {
        // A second ask while one is pending is dropped, and neither request gets an extra
        // callback.
        if (this.requestInProgress) {
            return;
        }


        this.requestInProgress = true;

        // When the permission is already granted, the callback fires synchronously inside ask and
        // the shared object is released before ask returns.
        if (PermissionsUtility.isPermissionGranted(activity, permissionRequested)) {
            //Permission granted just show callback
            instance.isPermissionGranted = true;
            showResult();
        } else {
            //Permission denied need to get it

            if (instance.isPreConditionDialogUsed) {
                //Show precondition dialog
                instance.showPreConditionDialog(activity, permissionRequested);
            } else {
                //Request system popup
                ActivityCompat.requestPermissions(activity, new String[]{permissionRequested}, requestCode);
            }
        }
    }

    /**
     * Releases the shared object before invoking the callback, so a callback that starts a new
     * request through Builder() gets a fresh object with default settings.
     */
    private void showResult() {
        this.requestInProgress = false;
        instance = null;

        if (permissionCallback != null) {
            permissionCallback.result(isPermissionGranted);
        }
    }

    /**
     * @param permission you would like to ask
     * @return Instance
     */
    public PermissionsManager permission(String permission) {
        // Must be set before ask; it is the single permission that is checked, explained and
        // requested.
        this.permissionRequested = permission;
        return this;
    }

    /**
     * Set callback for permission request results
     */
    public PermissionsManager permissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
        return this;
    }

    /**
     * Set request code
     */
    public PermissionsManager requestCode(int requestCode) {
        // Must match the code the activity passes to handleResult. The dialog buttons read this
        // field when clicked, so set it before ask.
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Defaults to false
     */
    public PermissionsManager setPreConditionDialogUsed(boolean isPreConditionDialogUsed) {
        this.isPreConditionDialogUsed = isPreConditionDialogUsed;
        return this;
    }

    /**
     * Defaults to false
     */
    public PermissionsManager setPostConditionDialogUsed(boolean isPostConditionDialogUsed) {
        this.isPostConditionDialogUsed = isPostConditionDialogUsed;
        return this;
    }

    /**
     * Defaults to true
     */
    public PermissionsManager setPermissionDeniedDialog(boolean shouldShowPermissionDeniedDialog) {
        // When false and the follow-up dialog is not shown, a denial is reported with no dialog at
        // all.
        this.showPermissionDeniedDialog = shouldShowPermissionDeniedDialog;
        return this;
    }
}
