package epic.mychart.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.custominterfaces.IMyChartFragmentHost;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.dialogs.WPProgressDialogBuilder;
import epic.mychart.utilities.GenericUtil;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPNetwork;
import epic.mychart.utilities.WPString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base fragment for loading indicators, popups and mapping failed web calls to alerts. It listens
 * for loading-dialog cancellation so it can navigate up.
 */
public class MyChartFragment extends Fragment implements DialogInterface.OnCancelListener {
    private View mLoadingSpinnerView;
    private Dialog mProgressDialog;
    private IMyChartFragmentHost _myChartFragmentHost;

    /**
     * Public constructor
     */
    public MyChartFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional. Without one, onWebServiceTaskFailed does nothing.
        if (context instanceof IMyChartFragmentHost) {
            _myChartFragmentHost = (IMyChartFragmentHost) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay belongs to the destroyed view, so a new one is inflated for the next view.
        mLoadingSpinnerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no failure is forwarded to a detached host.
        _myChartFragmentHost = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while logged out are dropped. Subclasses override
        // onPostLoginActivityResult, not this method.
        if (GenericUtil.isLoggedIn()) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Processes the result of a launched activity; only called when the user is logged in.
     *
     * @param requestCode The request code used to launch the activity.
     * @param resultCode  Code indicating the available result; either RESULT_OK or RESULT_CANCELLED
     * @param data        Result data.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Passes a failed web service call on to the host, if there is one.
     *
     * @param callInformation Information about the call that failed.
     * @param andFinish       Whether or not to finish after handling the failure.
     */
    protected final void onWebServiceTaskFailed(WPCallInformation callInformation, boolean andFinish) {
        // Read once into a local so the null check and the call use the same reference.
        IMyChartFragmentHost host = _myChartFragmentHost;
        if (host != null) {
            host.onFragmentWebServiceTaskFailed(callInformation, andFinish);
        }
    }

    /**
     * Displays a generic dialog. Call from a UI thread if attempting to display the
     * dialog from a background thread.
     */
    public void showLoadingDialog() {
        // A fragment that is not added has no context, and requireContext would throw.
        if (!isAdded()) {
            return;
        }
        // The dialog is built once and reused. Only outside touches are blocked, so a back press
        // can still cancel it and trigger onCancel.
        if (mProgressDialog == null) {
            mProgressDialog = new WPProgressDialogBuilder(requireContext()).setMessage("Please Wait...").create();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(this);
        }

        // Repeated calls never show a second dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses the generic dialog if it is currently diplayed.
     * <p />
     * This is an allowed call only when calling from the main thread.
     */
    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows a spinner overlay for the current fragment view.
     */
    public void showSpinner() {
        if (!isAdded()) {
            return;
        }
        if (mLoadingSpinnerView == null) {
            // Inflating with the root as parent attaches the overlay and returns the root, hence
            // the findViewById. This happens once per view; later calls only toggle visibility.
            mLoadingSpinnerView = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup) getView()).findViewById(R.id.Loading_Container);
        }

        if (mLoadingSpinnerView.getVisibility() != View.VISIBLE) {
            mLoadingSpinnerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the spinner overlay for the current fragment view.
     */
    public void dismissSpinner() {
        if ((mLoadingSpinnerView != null) && (mLoadingSpinnerView.getVisibility() == View.VISIBLE)) {
            // GONE, not INVISIBLE, so the hidden overlay takes no layout space.
            mLoadingSpinnerView.setVisibility(View.GONE);
        }
    }

    /**
     * Displays a popup message as a {@link SHCMessageDialog}.
     *
     * @param shcMessageDialog     The {@link SHCMessageDialog} to be displayed.
     * @param andFinish Whether or not to finish the host {@link MyChartFragment} or
     *                  {@link android.app.Activity}.
     */
    public void displayPopupMessage(SHCMessageDialog shcMessageDialog,
                                    boolean andFinish) {
        showPopup(shcMessageDialog, andFinish);
    }

    /**
     * Displays an error popup message as a {@link SHCMessageDialog}.
     *
     * @param message     The message {@link String} to be displayed.
     * @param title       The title {@link String} to be displayed.
     * @param finishOnDismiss Whether or not to finish the host {@link MyChartFragment} or
     *                    {@link android.app.Activity}.
     */
    public void displayErrorMessage(String message, String title, boolean finishOnDismiss) {
        displayMessage(message, title, finishOnDismiss, SHCMessageDialog.DialogType.ErrorDialog);
    }

    /**
     * Displays an success popup message as a {@link SHCMessageDialog}.
     *
     * @param message     The message {@link String} to be displayed.
     * @param title       The title {@link String} to be displayed.
     * @param finishOnDismiss Whether or not to finish the host {@link MyChartFragment} or
     *                    {@link android.app.Activity}.
     */
    public void displaySuccessMessage(String message, String title, boolean finishOnDismiss) {
        displayMessage(message, title, finishOnDismiss, SHCMessageDialog.DialogType.Success);
    }

    /**
     * Displays a popup message.
     *
     * @param message     The message {@link String} to be displayed.
     * @param title       The title {@link String} to be displayed.
     * @param finishOnDismiss Whether or not to finish the host {@link MyChartFragment} or
     *                    {@link android.app.Activity}.
     * @param popupType   Type of popup to be displayed.
     */
    public void displayMessage(String message, String title, boolean finishOnDismiss, SHCMessageDialog.DialogType popupType) {
        SHCMessageDialog shcMessageDialog =
                new SHCMessageDialog
                            .Builder(requireContext())
                        .setTitle(title)
                        .setMessage(message)
                        .setDialogType(popupType)
                        .create();
        this.displayPopupMessage(shcMessageDialog, finishOnDismiss);
    }

    /**
     * Displays a dialog in a popup window with Yes and No buttons.
     *
     * @param messageId The resource identifier for the string to be shown on the dialog.
     * @param titleId   The resource identifier for the string to be shown as the dialog title, if specified.
     * @param yesId     The resource identifier for the string to be shown on the Yes button.
     * @param noId      The resource identifier for the string to be shown on the No button.
     * @param yesListener The yes button event listener
     * @param noListener The no button event listener
     * @param formatArgs An array of objects used to fill in message placeholders.
     */
    public void displayYesNoAlert(final int messageId, final int titleId, final int yesId, final int noId, final View.OnClickListener yesListener, final View.OnClickListener noListener, Object... formatArgs) {
        if (!isAdded()) {
            return;
        }
        // A title id of 0 gives an empty title.
        String title = titleId != 0 ? getResources().getString(titleId) : "";
        String message = getResources().getString(messageId, formatArgs);
        SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();
        MessageDlgButtonDescriptor yesButtonDescriptor = new MessageDlgButtonDescriptor();
        yesButtonDescriptor.title = getResources().getString(yesId);
        yesButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // A null listener falls back to yesClicked, which subclasses may override. The No button
        // does the same with noClicked.
        yesButtonDescriptor.listener = view -> {
            if (yesListener == null) {
                yesClicked();
            } else {
                yesListener.onClick(view);
            }
        };
        MessageDlgButtonDescriptor noButtonDescriptor = new MessageDlgButtonDescriptor();
        noButtonDescriptor.title = getResources().getString(noId);
        noButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noButtonDescriptor.listener = view -> {
            if (noListener == null) {
                noClicked();
            } else {
                noListener.onClick(view);
            }
        };
        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(yesButtonDescriptor);
        buttons.add(noButtonDescriptor);

        PopupButtonListAdapter buttonsAdapter = new PopupButtonListAdapter(requireContext(), shcMessageDialog, buttons);
        shcMessageDialog.getButtonListView().setAdapter(buttonsAdapter);

        shcMessageDialog.showWindow(this.getView());
    }

    /**
     * Method to handle a failed task.
     *
     * @param info        Information about a call that failed.
     * @param andFinish Whether or not to finish the host {@link MyChartFragment} or
     *                  {@link android.app.Activity}.
     */
    public void handleFailedTask(WPCallInformation info, boolean andFinish) {
        handleFailedTask(info, andFinish, false);
    }

    /**
     * Method to handle a failed task.
     *
     * @param info          Information about a call that failed.
     * @param andFinish     Whether or not to finish the host {@link MyChartFragment} or
     *                      {@link android.app.Activity}.
     * @param showDialog    If true, shows a loading dialog before checking network strength.
     */
    public void handleFailedTask(WPCallInformation info, boolean andFinish, boolean showDialog) {
        // Exceptions are routed first. Security exceptions come before the type checks, and any
        // RuntimeException, not just ClassCastException, counts as a device error. IOException
        // gets the network-aware HTTP alert, and anything else is unknown.
        if (info.isException()) {
            if (info.isSecurityException()) {
                this.displayBadSecurityAlert(andFinish, info);
            } else if (info.getException() instanceof ClassCastException ||
                       info.getException() instanceof RuntimeException ||
                       info.getException() instanceof XmlPullParserException ||
                       info.getException() instanceof VirtualMachineError) {
                this.displayDeviceErrorAlert(andFinish, info);
            } else {
                // Unknown error or IOException
                if (info.getException() instanceof IOException) {
                    this.displayHttpErrorAlert(andFinish, info, showDialog);
                } else {
                    this.displayUnknownErrorAlert(andFinish, info, showDialog);
                }
            }
        } else if (info.getStatusCode() >= 400 && info.getStatusCode() < 600) {
            if (info.getStatusCode() == 400) {
                this.displayDeviceErrorAlert(andFinish, info);
            } else if (info.getStatusCode() == 401) {
                this.displayBadSecurityAlert(andFinish, info);
            } else if (info.getStatusCode() < 500) {
                this.displayHttpErrorAlert(andFinish, info, showDialog);
            } else { // it's a 500 range error (server error)
                this.displayServerErrorAlert(andFinish, info);
            }
        } else {
            this.displayUnknownErrorAlert(andFinish, info, showDialog);
        }
    }

    /**
     * Displays an alert when a device security error occurred.
     *
     * @param andFinish     Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation Web service call information, which may have gotten passed into this method
     *                        if the user was sent here by a landing page.
     */
    public void displayBadSecurityAlert(final boolean andFinish, final WPCallInformation callInformation) {
        displayReportableAlert(R.string.generic_badsecurityerror, R.string.generic_badsecurityerrortitle, andFinish, callInformation);
    }

    /**
     * Displays an alert when a device or application error occurred.
     *
     * @param andFinish     Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation Web service call information, which may have gotten passed into this method
     *                        if the user was sent here by a landing page.
     */
    public void displayDeviceErrorAlert(final boolean andFinish, final WPCallInformation callInformation) {
        displayReportableAlert(R.string.generic_deviceerror, R.string.generic_deviceerrortitle, andFinish, callInformation);
    }

    /**
     * Displays an alert when an HttpError occurred (4xx status code response from server).
     *
     * @param andFinish  Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation  Web service call information, which may have gotten passed into this method
     *                         if the user was sent here by a landing page.
     * @param showDialogs If true, show loading dialog before checking network strength
     */
    public void displayHttpErrorAlert(final boolean andFinish, final WPCallInformation callInformation, final boolean showDialogs) {
        // With no network, a plain OK alert is shown without probing. When connected, a probe
        // decides between the reportable alert and the HTTP alert.
        if (!WPNetwork.isConnectedToNetwork(this.requireActivity())) {
            // No connection
            displayOkAlert(R.string.generic_httperror, R.string.generic_httperrortitle, andFinish);
        } else {
            // Got an HTTP exception while connected to a network.  Check network strength.
            checkNetworkStrength(R.string.generic_httperrorwithconnection, R.string.generic_httperrorwithconnectiontitle, andFinish, callInformation, showDialogs);
        }
    }

    /**
     * Displays an alert when an Unknown error occurred.
     *
     * @param andFinish     Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation Web service call information, which may have gotten passed into this method
     *                        if the user was sent here by a landing page.
     * @param showDialogs If true, show loading dialog before checking network strength
     */
    public void displayUnknownErrorAlert(final boolean andFinish, final WPCallInformation callInformation, final boolean showDialogs) {
        checkNetworkStrength(R.string.generic_unknownerror, R.string.generic_unknownerrortitle, andFinish, callInformation, showDialogs);
    }

    /**
     * Displays an alert when a server error [HttpException with 500+ status codes] occurred.
     *
     * @param andFinish     Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation Web service call information, which may have gotten passed into this method
     *                        if the user was sent here by a landing page.
     */
    public void displayServerErrorAlert(final boolean andFinish, final WPCallInformation callInformation) {
        displayReportableAlert(R.string.generic_servererror, R.string.generic_servererrortitle, andFinish, callInformation);
    }

    /**
     * Opens an alert indicating it is ok to send a report from a dialog
     *
     * @param messageId Resource ID of the message to be displayed.
     * @param titleId   Resource ID of the title of the dialog.
     * @param andFinish Whether or not to finish this activity.
     */
    private void displayReportableAlert(int messageId, int titleId, final boolean andFinish, final WPCallInformation callInformation) {
        // The dialog has one Send button. Tapping it logs callInformation's report as an
        // ERROR_REPORT event, so callInformation must not be null then.
        String message = getResources().getString(messageId);
        String title = getResources().getString(titleId);
        SHCMessageDialog shcMessageDialog = new SHCMessageDialog
                .Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                .create();

        MessageDlgButtonDescriptor sendReportButtonDescriptor = new MessageDlgButtonDescriptor();
        sendReportButtonDescriptor.title = getResources().getString(R.string.generic_send);
        sendReportButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        sendReportButtonDescriptor.listener = view -> {
            HashMap<String, Object> errorReport = new HashMap<>();
            errorReport.put("ERROR_REPORT"  ,callInformation.sendReport());
            OrionApi.logEvent(OrionLogEventType.ERROR_REPORT, errorReport, null);
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(sendReportButtonDescriptor);

        PopupButtonListAdapter buttonsAdapter = new PopupButtonListAdapter(requireContext(), shcMessageDialog, buttons);
        shcMessageDialog.getButtonListView().setAdapter(buttonsAdapter);
        this.displayPopupMessage(shcMessageDialog, andFinish);
    }

    /**
     * Display a simple alert
     * @param messageId The resource identifier for the string to be shown on the dialog.
     * @param titleId  The resource identifier for the string to be shown as the dialog title.  Specify 0 to display no title.
     * @param andFinish Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param formatArgs An array of objects used to fill in message placeholders.
     */
    public void displayOkAlert(int messageId, int titleId, boolean andFinish, Object... formatArgs) {
        // A title id of 0 gives a null title, which the overload below replaces with the default
        // sorry title on an error dialog.
        String message = getString(messageId, formatArgs);
        String title = titleId != 0 ? getString(titleId) : null;
        displayOkAlert(message, title, andFinish);
    }

    /**
     * Open a simple alert using the supplied title and message
     *
     * @param message
     * @param title
     * @param andFinish
     */
    public void displayOkAlert(String message, String title, boolean andFinish) {
        // A null or empty title switches to an error-styled dialog with a default title. A given
        // title gets the builder's default dialog type.
        if (WPString.isNullOrEmpty(title)) {
            displayErrorMessage(message, getResources().getString(R.string.dialog_title_we_are_sorry), andFinish);
        } else {
            SHCMessageDialog shcMessageDialog = new SHCMessageDialog
                    .Builder(requireContext())
                    .setTitle(title)
                    .setMessage(message)
                    .create();
            displayPopupMessage(shcMessageDialog, andFinish);
        }
    }

    /**
     * Checks the network strength.
     *
     * @param errorMessage    Message to be shown in the end alert
     * @param errorTitle      Text to be shown as the end alert's title
     * @param andFinish       Boolean indicating whether or not to finish the current activity after the alert dismisses.
     * @param callInformation The call information for the failed web service call.
     * @param showDialogs     If true, show a loading dialog before starting the network strength check.
     */
    private void checkNetworkStrength(final int errorMessage, final int errorTitle, final boolean andFinish, final WPCallInformation callInformation, final boolean showDialogs) {
        // Probes a fixed test URL with the stored "ConnectionTestTimeout" value, default 500. If
        // the probe succeeds, the connection works and the original error is reported. If it
        // fails, connectivity is blamed and the plain HTTP alert is shown.
        if (showDialogs) {
            showLoadingDialog();
        }

        new WPAsyncTask<>(new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(final String info) {
                if (showDialogs) {
                    dismissDialog();
                }
                if (!isAdded()) {
                    return;
                }
                // All is well, do the actual error alert
                displayReportableAlert(errorMessage, errorTitle, andFinish, callInformation);
            }

            @Override
            public void onTaskFailed(final WPCallInformation callInformation) {
                if (showDialogs) {
                    dismissDialog();
                }
                if (!isAdded()) {
                    return;
                }
                // Something went awry, display the HTTP error alert
                displayOkAlert(R.string.generic_httperror, R.string.generic_httperrortitle, andFinish);
            }
        }).getUrlWithTimeout("https://connection-test.example/orginfo.xml",
                Storage.getApplicationInteger("ConnectionTestTimeout", 500));
    }

    private void showPopup(SHCMessageDialog shcMessageDialog,
                           boolean andFinish) {
        // Popups are skipped entirely when the fragment is not added, so andFinish has no effect
        // then.
        if (!this.isAdded()) {
            return;
        }
        // With andFinish, dismissing navigates up. If no NavController is found, the
        // IllegalStateException falls back to finishing the activity.
        shcMessageDialog.setOnDismissListener(() -> {
            if (andFinish) {
                try {
                    NavHostFragment.findNavController(MyChartFragment.this).navigateUp();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        shcMessageDialog.showWindow(this.getView());
    }

    protected void finish() {
        if (!isAdded()) {
            return;
        }
        // This ends the whole host activity, not only this fragment.
        requireActivity().finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Navigate up when the loading dialog is cancelled.
        try {
            // Outside a navigation graph, the exception is only logged and the fragment stays.
            NavHostFragment.findNavController(this).navigateUp();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allow MyChartFragment sub classes to easily override the listener that they
     * are interested in without having to unnecessarily define the entire listener
     * interface
     */
    protected void yesClicked()
    {

    }

    /**
     * Allow MyChartFragment sub classes to easily override the listener that they
     * are interested in without having to unnecessarily define the entire listener
     * interface
     */
    protected void noClicked()
    {

    }

    public boolean onBackPressed()
    {
        return false;
    }
}
