package org.lanvedor.myhealth.twofactorauth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

/**
 * Full-screen {@link DialogFragment} showing the two factor authentication details.
 */
public class TwoFactorAuthDetailsFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built. Setting it later has no
        // effect on the full-screen theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_FullScreen);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.two_factor_auth_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Customize animation
        Window window = requireDialog().getWindow();
        // requireDialog throws if this fragment is not shown as a dialog, and getWindow can still
        // return null, so the animation is applied only when a window exists.
        if (window != null) {
            window.setWindowAnimations(R.style.EDWelcomeScreenAnimation);
        }

        setupActionBar(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    // Setup action bar to show title and 'x' (close) button
    private void setupActionBar(View view) {

        // Get toolbar, toolbar title text view, and set title
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar. The layout must provide both ids, or
        // setText throws a NullPointerException.
        TextView toolbarTitleTextView = toolbar.findViewById(R.id.toolbar_title_textview);
        toolbarTitleTextView.setText(getResources().getString(R.string.two_factor_authentication_flow_title));

        // Clear the nav icon
        toolbar.setNavigationIcon(null);

        // Inflate given menu resource into this menu and add listener for clicking on the
        // close menu item.
        toolbar.inflateMenu(R.menu.close_menu);
        // Every toolbar menu item dismisses the dialog, not only the close item. Returning true
        // marks the click as consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });
    }
}
