/*
 * Shows the two-factor authentication row: a switch whose state mirrors the stored two-factor
 * flag, an optional detail line and a learn-more link that opens a details dialog. The layout's
 * switch is wrapped in a TwoFactorAuthSwitch so its state can be set without firing callbacks.
 * Each toggle is passed on, together with the wrapper, to the listener from setListener, which
 * must be set before the user can toggle. setupLayout must run after construction.
 */
package org.lanvedor.myhealth.settingsviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

import org.lanvedor.myhealth.fragments.SettingsFragment;
import org.lanvedor.myhealth.twofactorauth.TwoFactorAuthDetailsFragment;

public class TwoFactorAuthenticationSettingsView extends LinearLayout {

    Context mContext;
    TwoFactorAuthSwitch mTwoFactorAuthenticationSettingSwitch;
    TwoFactorAuthSettingsSwitchCheckedChangeListener mListener;
    View mRootView;

    /**
     * Constructor
     */
    public TwoFactorAuthenticationSettingsView(Context context) {
        super(context);
        this.mContext = context;
        // With this view as the root, inflate returns this view itself, so hideSwitch hides the
        // whole row and not just the switch.
        this.mRootView = LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_two_factor_auth_view, this);
    }

    public TwoFactorAuthenticationSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        this.mRootView = LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_two_factor_auth_view, this);
    }

    public TwoFactorAuthenticationSettingsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mContext = context;
        this.mRootView = LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_two_factor_auth_view, this);
    }

    public void setupLayout(SettingsFragment settingsFragment, boolean showingDetailText) {
        // A new wrapper is built on each setupLayout call, and the switch keeps only the listener
        // set most recently.
        mTwoFactorAuthenticationSettingSwitch = new TwoFactorAuthSwitch(mContext, (Switch) findViewById(R.id.two_factor_auth_setting_switch));

        // Runs before the listener below is attached, so loading the stored flag (false when
        // unset) reports no change.
        mTwoFactorAuthenticationSettingSwitch.silentlySetChecked(Storage.getUserSettingBoolean("preference_two_factor_auth_enabled", false));

        mTwoFactorAuthenticationSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isTwoFactorAuthenticationSettingSwitchChecked) {
                // Passes the wrapper rather than the raw switch, so the listener can later reset
                // the state silently through it.
                mListener.onTwoFactorAuthSwitchCheckedChange(mTwoFactorAuthenticationSettingSwitch, isTwoFactorAuthenticationSettingSwitchChecked);
            }
        });

        // Show or hide the detail text
        TextView twoFactorAuthenticationSettingDetailText = this.findViewById(R.id.two_factor_auth_setting_detail_text);
        if (showingDetailText) {
            twoFactorAuthenticationSettingDetailText.setVisibility(View.VISIBLE);
        } else {
            twoFactorAuthenticationSettingDetailText.setVisibility(View.GONE);
        }

        TextView twoFactorAuthenticationSettingLearnMore = this.findViewById(R.id.two_factor_auth_setting_learn_more);
        twoFactorAuthenticationSettingLearnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment's child fragment manager, so the dialog belongs to the
                // settings fragment; the tag names the dialog within that manager.
                FragmentManager fragmentManager = settingsFragment.getChildFragmentManager();
                DialogFragment twoFactorAuthDetailsDialogFragment = new TwoFactorAuthDetailsFragment();
                twoFactorAuthDetailsDialogFragment.show(fragmentManager, "twoFactorAuthDetailsFragment");
            }
        });
    }

    public void hideSwitch(){
        mRootView.setVisibility(View.GONE);
    }

    public void setListener(TwoFactorAuthSettingsSwitchCheckedChangeListener twoFactorAuthSettingsSwitchCheckedChangeListener) {
        this.mListener = twoFactorAuthSettingsSwitchCheckedChangeListener;
    }

    /**
     * Receives the wrapper switch so implementations can call silentlySetChecked on it.
     */
    public interface TwoFactorAuthSettingsSwitchCheckedChangeListener {
        void onTwoFactorAuthSwitchCheckedChange(TwoFactorAuthSwitch buttonView, boolean isChecked);
    }
}
