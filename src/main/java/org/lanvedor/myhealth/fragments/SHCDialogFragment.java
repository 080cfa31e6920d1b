/*
 * Builds a configurable alert dialog with a colored header, optional close button and up to two
 * buttons. getInstance creates the fragment and its argument bundle, and the chained setters then
 * write button text and flags into that same static bundle and store listeners in static fields.
 * onCreateView reads the bundle to pick the color style, title, content and visible buttons, and
 * wires up whatever listeners the statics hold at that moment. The setters must therefore run
 * before the view is created. A later getInstance call replaces the bundle that the setters write
 * to.
 */
package org.lanvedor.myhealth.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;

/**
 * Generic dialog built by getInstance and then configured with the chained setters. The listeners
 * are static, so the most recent setup applies to every instance whose view is created after it.
 */
public class SHCDialogFragment extends DialogFragment
{
    private static final String TAG = "SHCDialogFragment";
    static final String DIALOG_TITLE = "title";
    static final String DIALOG_CONTENT = "content";
    static final String DIALOG_POSITIVEBUTTONTEXT = "positiveButtonText";
    static final String DIALOG_NEGATIVEBUTTONTEXT = "negativeButtonText";
    static final String DIALOG_CLOSE_BUTTON = "showCloseButton";
    static final String DIALOG_SHOW_NEGATIVE_BUTTON = "showNegativeButton";
    static final String DIALOG_SHOW_POSTIVE_BUTTON = "showPositiveButton";
    private View mView;
    public static View.OnClickListener closeButtonListener, positiveButtonListener, negativeButtonListener;
    public static android.view.View.OnLongClickListener headerLongClickListener;
    public static SHCDialogType shcDialogType;
    /**
     * Holds the most recent instance built by getInstance.
     */
    static SHCDialogFragment shcDialogFragment;
    /**
     * Arguments bundle of the most recent instance, shared by reference with that fragment, so the
     * setters change its arguments after setArguments.
     */
    static Bundle dialogBundle;
    Button positiveButton, negativeButton;
    LinearLayout dialogLayout;

    public enum SHCDialogType{
        ErrorDialog,
        SuccessDialog,
        UserInteractionDialog
    }
    public static SHCDialogFragment getInstance(Context context, SHCDialogType shcDialogType, String title, CharSequence content )
    {
        shcDialogFragment = new SHCDialogFragment();
        // Keeps the same fragment object across configuration changes, so its fields survive
        // rotation.
        shcDialogFragment.setRetainInstance(true);
        dialogBundle = new Bundle();
        dialogBundle.putString( DIALOG_TITLE, title );
        dialogBundle.putCharSequence( DIALOG_CONTENT, content );
        // Stored as the enum ordinal, so reordering the SHCDialogType constants changes which
        // style a saved dialog restores to.
        dialogBundle.putInt("DIALOG_TYPE", shcDialogType.ordinal());
        SHCDialogFragment.shcDialogType = shcDialogType;
        shcDialogFragment.setArguments(dialogBundle);
        return shcDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog frame so the layout's own colored header and body are the only
        // chrome.
        setStyle(STYLE_NO_FRAME, R.style.SHCDialogStyle);
    }



    /**
     * Replaces the content text after display; mView is set only in onCreateView, so this must not
     * be called earlier.
     */
    public void setErrorString( CharSequence errorString )
    {
        ((TextView)mView.findViewById( R.id.shc_dialogContent )).setText( errorString );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.shc_dialog_fragment, container, false);
        // Runs before the inflated view is handed to the dialog, which is when a window feature
        // can still be requested.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        setDialogSize();
        Bundle args = getArguments();
        TextView title = (TextView) mView.findViewById(R.id.shc_dialogTitle);
        ImageView closeButton = (ImageView) mView.findViewById(R.id.shc_dialogClose);
        TextView dialogContent = (TextView) mView.findViewById(R.id.shc_dialogContent);
        positiveButton = (Button) mView.findViewById(R.id.shc_positiveButton);
        // The positive and negative listeners are attached even when their buttons stay hidden,
        // and they are read from the static fields at this moment.
        positiveButton.setOnClickListener(positiveButtonListener);
        negativeButton = (Button) mView.findViewById(R.id.shc_negativeButton);
        negativeButton.setOnClickListener(negativeButtonListener);
        dialogLayout = (LinearLayout) mView.findViewById(R.id.shc_dialogLayout);
        // Reads the "DIALOG_TYPE" value stored in the arguments, so the type survives a restore.
        switch (SHCDialogType.values()[args.getInt("DIALOG_TYPE")])
        {
            case SuccessDialog:
                setSuccessStyle();
                break;
            case ErrorDialog:
                setErrorStyle();
                // Only error dialogs get the header long-press listener, which setErrorContent
                // stores.
                title.setOnLongClickListener(headerLongClickListener);
                break;
            case UserInteractionDialog:
                setUserInteractionStyle();
                break;
            default:
                Log.d(TAG, "This Should never happen");
                break;
        }

        // Expects a non-null title, since toString is called on it.
        title.setText(args.get(DIALOG_TITLE).toString());

        // The flag is false unless showCloseButton(true) was called, so by default the close
        // button keeps the layout's own visibility.
        if (args.getBoolean(DIALOG_CLOSE_BUTTON)) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener( closeButtonListener );
        }
            setContent(dialogContent);

        if (args.getBoolean(DIALOG_SHOW_POSTIVE_BUTTON)) {
            positiveButton.setVisibility(View.VISIBLE);
            // Expects the text that setPositiveButton stored alongside its flag.
            positiveButton.setText(args.get(DIALOG_POSITIVEBUTTONTEXT).toString());
        }
        if (args.getBoolean(DIALOG_SHOW_NEGATIVE_BUTTON)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(args.get(DIALOG_NEGATIVEBUTTONTEXT).toString());
        }


        return mView;
    }

    /**
     * LinkMovementMethod makes link spans in the content, such as URLSpan in a Spanned, respond to
     * taps.
     */
    public void setContent( TextView dialogContent )
    {
        dialogContent.setLinksClickable(true);
        dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContent.setText((CharSequence) getArguments().get(DIALOG_CONTENT));
    }

    /**
     * The error style paints the header, body and both buttons with the same light mustard color.
     */
    public void setErrorStyle()
    {
        LinearLayout dialogTitleLayout = (LinearLayout) mView.findViewById(R.id.shc_dialogTitleLayout);
        dialogTitleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcLightMustard));
        dialogLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcLightMustard));
        positiveButton.setBackgroundColor(getActivity().getResources().getColor(R.color.shcLightMustard));
        negativeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.shcLightMustard));
    }

    /**
     * The success style is the same as the error style, but gray.
     */
    public void setSuccessStyle()
    {
        LinearLayout dialogTitleLayout = (LinearLayout) mView.findViewById(R.id.shc_dialogTitleLayout);
        dialogTitleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcGray));
        dialogLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcGray));
        positiveButton.setBackgroundColor(getActivity().getResources().getColor(R.color.shcGray));
        negativeButton.setBackgroundColor(getActivity().getResources().getColor(R.color.shcGray));
    }

    /**
     * Only the header and body turn teal; the buttons keep their layout background.
     */
    public void setUserInteractionStyle()
    {

        LinearLayout dialogTitleLayout = (LinearLayout) mView.findViewById(R.id.shc_dialogTitleLayout);
        dialogTitleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcTeal));
        dialogLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.shcTeal));
    }

    /**
     * Writes into the static bundle, so this should be chained directly after getInstance on the
     * instance it returned.
     */
    public SHCDialogFragment setPositiveButton( String buttonText, View.OnClickListener listener) {
        dialogBundle.putString(DIALOG_POSITIVEBUTTONTEXT, buttonText);
        dialogBundle.putBoolean(DIALOG_SHOW_POSTIVE_BUTTON, true);
        positiveButtonListener = listener;
        return this;
    }
    public SHCDialogFragment setNegativeButton( String buttonText, View.OnClickListener listener)
    {
        negativeButtonListener = listener;
        dialogBundle.putString(DIALOG_NEGATIVEBUTTONTEXT, buttonText);
        dialogBundle.putBoolean(DIALOG_SHOW_NEGATIVE_BUTTON, true);
        return this;
    }
    /**
     * Passing false keeps any listener stored earlier but hides the button through the flag.
     */
    public SHCDialogFragment showCloseButton( boolean value, View.OnClickListener listener)
    {
        dialogBundle.putBoolean(DIALOG_CLOSE_BUTTON, value);
        if(value)
        {
            closeButtonListener = listener;
        }
        return this;
    }

    /**
     * Sizes the window to three quarters of the screen width, truncated to an int, with height
     * wrapping the content. For example, a 1080 px wide screen gives 810 px.
     */
    public void setDialogSize()
    {
        Window window = getDialog().getWindow();
        //Set Window Size
        int dialogWidth = 0;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        Point screenSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(screenSize);
        dialogWidth = ((int) (screenSize.x * 0.75));

        window.setLayout(dialogWidth, dialogHeight);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * FragmentManager throws IllegalStateException when a commit comes after the host saved its
     * state; here the dialog is simply not shown and the event is logged.
     */
    @Override
    public void show(final FragmentManager manager, final String tag)
    {
        try
        {
            super.show(manager, tag);
        }
        catch (IllegalStateException e)
        {
            Log.e(TAG, "Dialog suppressed while activity paused.");
        }
    }

    /**
     * Stores a static header long-press listener, which onCreateView attaches only for
     * ErrorDialog.
     */
    public void setErrorContent( View.OnLongClickListener listener)
    {
        headerLongClickListener = listener;
    }





}
