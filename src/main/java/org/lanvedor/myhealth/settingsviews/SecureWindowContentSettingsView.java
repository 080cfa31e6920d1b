/*
 * Shows a switch that lets screen content appear in the recents screen and in screenshots, and
 * applies the choice at once by setting or clearing the window's secure flag. The stored
 * preference holds the inverse of the switch: true means content is protected, and it defaults to
 * true. setupLayout must be called after construction to read the preference, attach the listener
 * and set the detail text's visibility.
 */
package org.lanvedor.myhealth.settingsviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

public class SecureWindowContentSettingsView extends LinearLayout {

    Context mContext;
    Switch mSecureWindowContentSettingSwitch;


    /**
     * Constructor
     */
    public SecureWindowContentSettingsView(Context context) {
        super(context);

        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_secure_window_content_view, this);
    }

    public SecureWindowContentSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_secure_window_content_view, this);
    }

    public SecureWindowContentSettingsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_secure_window_content_view, this);
    }

    public void setupLayout(boolean showingDetailText) {
        mSecureWindowContentSettingSwitch = findViewById(R.id.secure_window_content_setting_switch);

        // The stored flag is inverted, so with nothing saved the default true gives an unchecked
        // switch. Setting the state before the listener is attached keeps setup from touching the
        // window or rewriting the preference.
        mSecureWindowContentSettingSwitch.setChecked(!Storage.getUserSettingBoolean("preference_secure_window_content", true));

        // The listener casts mContext to Activity, so this view must be built with an Activity
        // context, or a toggle throws ClassCastException.
        mSecureWindowContentSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSecureWindowContentSwitchChecked) {
                // If the switch is checked, allow app content to be viewed and edited from recents screen and when viewing screenshot
                // If the switch is unchecked, do not allow app content to be viewed or edited from recents screen and when viewing screenshots
                if (isSecureWindowContentSwitchChecked) {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                // Saves the inverse again, so checking the switch stores false and unchecking it
                // stores true, matching the read above.
                Storage.setUserSettingBoolean("preference_secure_window_content", !isSecureWindowContentSwitchChecked);
            }
        });

        // Show or hide the detail text
        TextView secureWindowContentSettingDetailText = this.findViewById(R.id.secure_window_content_setting_detail_text);
        if (showingDetailText) {
            secureWindowContentSettingDetailText.setVisibility(View.VISIBLE);
        } else {
            secureWindowContentSettingDetailText.setVisibility(View.GONE);
        }
    }
}
