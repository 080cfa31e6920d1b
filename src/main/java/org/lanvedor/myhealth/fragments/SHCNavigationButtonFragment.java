/*
 * Shows a bar with one or two buttons and reports taps to the host activity as 0 for the left
 * button or 1 for the right. newInstance puts titles and the left button's enabled flag into the
 * arguments. onCreate copies them into fields, and onCreateView applies them to the inflated
 * buttons. setEnabled and setTitle change the live button once the view exists, and write to the
 * arguments before that. onAttach requires the host to implement OnFragmentInteractionListener.
 */
package org.lanvedor.myhealth.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;

public class SHCNavigationButtonFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_BUTTON1_TITLE = "param1";
    /**
     * The bundle keys are opaque strings; only their distinctness matters.
     */
    private static final String ARG_BUTTON1_ENABLED = "param2";
    private static final String ARG_BUTTON2_TITLE = "param3";

    private String title1, title2;
    private boolean buttonState;

    private OnFragmentInteractionListener mListener;
    private Button navButton1, navButton2;
    private View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Title of the left button.
     * @param param3 Title of the right button; the right button is hidden when empty.
     * @param param2 Whether the left button is enabled.
     * @return A new instance of fragment SHCNavigationButtonFragment.
     */
    public static SHCNavigationButtonFragment newInstance(String param1, String param3, boolean param2) {
        SHCNavigationButtonFragment fragment = new SHCNavigationButtonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUTTON1_TITLE, param1);
        args.putString(ARG_BUTTON2_TITLE, param3);
        args.putBoolean(ARG_BUTTON1_ENABLED, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SHCNavigationButtonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title1 = args.getString(ARG_BUTTON1_TITLE);
            title2 = args.getString(ARG_BUTTON2_TITLE);
            buttonState = args.getBoolean(ARG_BUTTON1_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.shc_navbuttonfragment, container, false);
        navButton1 = (Button)rootView.findViewById(R.id.left_button);
        navButton1.setOnClickListener(this);
        navButton1.setText(title1);
        // Applies the stored state now that navButton1 exists; the same call made earlier would
        // only have written the arguments.
        setEnabled(buttonState);
        navButton2 = (Button)rootView.findViewById(R.id.right_button);
        // The right button and the divider appear only for a non-empty second title, and otherwise
        // keep the layout's visibility and have no click listener.
        if(!TextUtils.isEmpty(title2)){
            navButton2.setText(title2);
            navButton2.setOnClickListener(this);
            navButton2.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
        }
        try {
            Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", getActivity());
            navButton1.setTypeface(typeface);
            navButton2.setTypeface(typeface);
        }catch ( Exception e ){
            // If the font can't be loaded, no view is returned, so the fragment shows nothing.
            return  null;
        }

        return rootView;
    }

    /**
     * Before the view exists, the state goes into the arguments that onCreate reads into
     * buttonState. Afterwards, the button is changed directly, and only while a context is
     * attached, because getResources needs one.
     */
    public void setEnabled(boolean isButtonEnabled) {
        if(navButton1 != null){
            if(getContext() != null){
                navButton1.setEnabled( isButtonEnabled );
                // A disabled button keeps the teal background but drops to half opacity to look
                // dimmed.
                navButton1.setBackgroundColor(getResources().getColor( R.color.shcTeal ));
                if (!isButtonEnabled) {
                    navButton1.setAlpha( 0.5f );
                }
                else {
                    navButton1.setAlpha( 1.0f );
                }
            }
        }
        else{
            getArguments().putBoolean(ARG_BUTTON1_ENABLED, isButtonEnabled);
        }
    }

    public void setVisibility(boolean isVisible) {
        // Requires rootView, so it is valid only after onCreateView.
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        if(navButton1 != null){
            // Before the view exists, the title is stored in the arguments instead.
            navButton1.setText(title);
        }
        else{
            getArguments().putString(ARG_BUTTON1_TITLE, title);
        }
    }

    @Override
    public void onClick(View view) {
        if(mListener != null){
            // Any view other than the left button reports 1; a null view falls through to 0.
            if(view != null && view.getId() != R.id.left_button){
                mListener.onFragmentInteraction(1);
            }else{
                mListener.onFragmentInteraction(0);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time, so every later click has a listener to report to.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps arriving after detach report nothing and the activity is not held.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment so that button clicks are reported to the activity
     * (0 for the left button, 1 for the right button).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int buttonClicked);
    }

}
