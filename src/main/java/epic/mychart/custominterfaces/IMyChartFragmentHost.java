package epic.mychart.custominterfaces;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;

/**
 * This interface is used by IMyChartFragmentListener to communicate references to the listener's host, which are expected to implement those functions.
 * These functions are expected to be performed by the host while handling listeners from the fragment, for example, displaying a dialog when a fragment sends a listener command that calls fragmentDisplayOkAlert.
 */
public interface IMyChartFragmentHost
{
    /**
     * Displays a dialog with the specified parameters.
     */
    void displayOkAlertForFragment(String title, String message, boolean finishActivity);

    /**
     * Displays a dialog with the specified parameters.
     */
    void displayOkAlertForFragment(int titleId, int messageId, boolean finishActivity, Object... messageArgs);

    /**
     * Show the loading dialog for the fragment.
     */
    void onShowLoadingDialogForFragment(String message);

    /**
     * Hides the loading dialog for the fragment.
     */
    void onHideLoadingDialogForFragment();

    /**
     * Called when a fragment has finished, requesting its host to remove this fragment from view.
     */
    void onFragmentFinished(MyChartFragment fragment);

    /**
     * Called when a fragment's {@link WPCallInformation} task fails, so that the host can handle the failure.
     */
    void onFragmentWebServiceTaskFailed(WPCallInformation call, boolean showDefaultMessage);
}
