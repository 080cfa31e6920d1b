package epic.mychart.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.dialogs.WPProgressDialogBuilder;

/**
 * Simple DialogFragment that display the desired text.
 */
public class WPDialogFragment extends DialogFragment
{
    private static final String TAG = "DIALOG_FRAGMENT";
    private static final String DIALOG_TEXT = "DIALOG_TEXT";
    private static final String SHOW_CANCEL_BUTTON = "SHOW_CANCEL_BUTTON";

    private String dialogText;
    private boolean showCancelButton;
    private boolean dismissalPending = false;

    /**
     * Creates a new {@link WPDialogFragment} object. Sets the Text of the dialog based off of the
     * input and whether or not the dialog should contain a cancel button.
     *
     * @param dialogText The text shown on the dialog
     * @param showCancelButton Whether or not to show the cancel button
     */
    public static WPDialogFragment newInstance(String dialogText, boolean showCancelButton) {
        WPDialogFragment frag = new WPDialogFragment();
        Bundle args = new Bundle();
        // The text and flag go into the arguments so they survive recreation. The fields are also
        // set directly, so they hold values before onCreate runs.
        args.putString(DIALOG_TEXT, dialogText);
        args.putBoolean(SHOW_CANCEL_BUTTON, showCancelButton);
        frag.setArguments(args);
        frag.dialogText = dialogText;
        frag.showCancelButton = showCancelButton;
        return frag;
    }

    /**
     * Constructor.
     */
    public WPDialogFragment()
    {
        // The instance is kept across configuration changes, so its fields stay with it.
        this.setRetainInstance(true);
    }

    /**
     * Called when fragment is created. Sets the Text of the dialog based off of the
     * input and whether or not the dialog should contain a cancel button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            dialogText = args.getString(DIALOG_TEXT);
            showCancelButton = args.getBoolean(SHOW_CANCEL_BUTTON);
        }
    }

    /**
     * Creates a new {@link Dialog} object.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // A non-null state means the dialog is being rebuilt after the host was recreated. The
        // flag makes onResume close it rather than leave the progress dialog up.
        if(savedInstanceState!=null)
            dismissalPending = true;

        final WPProgressDialogBuilder builder = new WPProgressDialogBuilder(getActivity());

        if(showCancelButton){
            // The host activity must implement DialogInterface.OnClickListener, or this cast
            // throws ClassCastException.
            builder.setNeutralButton(R.string.generic_cancel, (DialogInterface.OnClickListener) getActivity());
        }

        builder.setIndeterminate(true);
        builder.setMessage(dialogText);

        Dialog toRet = builder.create();
        toRet.setCanceledOnTouchOutside(false);
        return toRet;
    }

    /**
     * Forwards the cancel to the activity.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // The host activity must implement DialogInterface.OnCancelListener.
        super.onCancel(dialogInterface);
        ((DialogInterface.OnCancelListener) getActivity()).onCancel(dialogInterface);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(dismissalPending)
        {
            // The flag is cleared first because dismiss() may set it again.
            dismissalPending = false;
            dismiss();
        }
    }

    @Override
    public void dismiss()
    {
        if(getFragmentManager()!=null)
        {
            // Dismissing after state is saved would throw IllegalStateException, so the dismiss
            // waits for onResume. With no fragment manager, the call does nothing.
            if(getFragmentManager().isStateSaved())
                dismissalPending = true;
            else
                super.dismiss();
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag)
    {
        // When state is already saved, the dialog is silently not shown.
        if (!manager.isStateSaved())
            super.show(manager, tag);
    }
}
