/*
 * Shows a settings row with a switch for biometric sign-in and an optional detail line, built from
 * a layout that every constructor inflates into this view. setupLayout must run after construction
 * to find the child views and set the switch's state. After that, user toggles go to the listener
 * given through setListener, which has to be set before the switch can be flipped.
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

import epic.mychart.android.library.R;

public class BiometricSettingsView extends LinearLayout {
    /**
     * Events for BiometricViewSwitch changes
     */
    public interface BiometricSettingsSwitchCheckedChangeListener {
        void onBiometricSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    /**
     * Listener for the toggle
     */
    BiometricSettingsSwitchCheckedChangeListener mListener;
    Context mContext;

    TextView mBiometricSettingText;
    Switch mBiometricSettingSwitch;
    TextView mBiometricSettingDetailText;

    public BiometricSettingsView(Context context) {
        super(context);

        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_fingerprint_view, this);
    }

    public BiometricSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.shc_settings_fingerprint_view, this);
    }

    public BiometricSettingsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        LayoutInflater.from(context).inflate(R.layout.shc_settings_fingerprint_view, this);
    }

    public void setupLayout(boolean isDeviceSupportBiometric, boolean isBiometricEnable, boolean showingDetailText) {
        mBiometricSettingText = findViewById(R.id.biometric_setting_text);
        mBiometricSettingSwitch = findViewById(R.id.biometric_setting_switch);
        mBiometricSettingDetailText = findViewById(R.id.biometric_setting_detail_text);

        if (isDeviceSupportBiometric) {
            mBiometricSettingSwitch.setEnabled(true);
            // The checked state is set before the change listener is attached, so restoring the
            // saved value does not fire the listener.
            mBiometricSettingSwitch.setChecked(isBiometricEnable);
            mBiometricSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // There is no null check here, so setListener must have been called before the
                    // user can toggle, or this throws a NullPointerException.
                    mListener.onBiometricSwitchCheckedChange(buttonView, isChecked);
                }
            });
        } else {
            // On devices without biometric support the switch is greyed out, keeps its layout
            // default state and gets no listener, so it never reports a change.
            mBiometricSettingSwitch.setEnabled(false);
        }

        // Show or hide the detail text
        if (showingDetailText) {
            mBiometricSettingDetailText.setVisibility(View.VISIBLE);
        } else {
            mBiometricSettingDetailText.setVisibility(View.GONE);
        }
    }

    public void setListener(BiometricSettingsSwitchCheckedChangeListener listener) {
        this.mListener = listener;
    }
}
