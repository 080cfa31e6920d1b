/*
 * Shows a settings row that, when tapped, opens the system's app-details screen for this app,
 * where permissions can be changed, with an optional detail line beneath it. Every constructor
 * inflates the layout into this view. setupLayout must be called afterwards to wire the click and
 * set the detail text's visibility.
 */
package org.lanvedor.myhealth.settingsviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class PermissionsSettingsView extends LinearLayout {

    Context mContext;
    LinearLayout mPermissionsSetting;
    TextView mPermissionsSettingDetailText;

    /**
     * Constructor
     */
    public PermissionsSettingsView(Context context) {
        super(context);

        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_permissions_view, this);
    }

    public PermissionsSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_permissions_view, this);
    }

    public PermissionsSettingsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.shc_settings_permissions_view, this);
    }

    public void setupLayout(boolean showingDetailText) {
        mPermissionsSetting = findViewById(R.id.permissions_setting_linearlayout);
        mPermissionsSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the system settings page for this app
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a package URI from this app's own package name, so a package named a.b
                // yields package:a.b, which the app-details action uses to pick the app.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                // NEW_TASK lets startActivity work even when getContext() is not an Activity.
                // CLEAR_TOP brings an existing matching activity in the task to the top instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        });

        mPermissionsSettingDetailText = findViewById(R.id.permissions_setting_detail_text);

        // Show or hide the detail text
        if (showingDetailText) {
            mPermissionsSettingDetailText.setVisibility(View.VISIBLE);
        } else {
            mPermissionsSettingDetailText.setVisibility(View.GONE);
        }
    }
}
