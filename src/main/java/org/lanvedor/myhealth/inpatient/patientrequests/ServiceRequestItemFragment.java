/*
 * Reads name, description, phone and externalUrl from its arguments. It shows the name as the
 * activity title and on screen with an icon chosen from it, and hides the call or website button
 * when its value is missing or empty. The call button opens the dialer with the number filled in;
 * the website button hands the link to another app.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

/**
 * One hospital service: its description, and buttons to call it or open its web page when it has
 * them. The arguments are those of ServiceRequestsFragmentDirections.
 */
public class ServiceRequestItemFragment extends MyChartFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_service_request_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment has no arguments, but a single missing key
        // only gives null.
        Bundle args = requireArguments();
        String name = args.getString("name");
        String phone = args.getString("phone");
        String externalUrl = args.getString("externalUrl");
        requireActivity().setTitle(name);
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_description)).setText(args.getString("description"));
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(PatientRequestsUtil.getItemResourceId(name));

        Button callButton = view.findViewById(R.id.call_button);
        if (TextUtils.isEmpty(phone)) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setText(phone);
            // ACTION_DIAL only fills in the number; the user places the call, so no call
            // permission is needed.
            callButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
        }
        Button websiteButton = view.findViewById(R.id.website_button);
        if (TextUtils.isEmpty(externalUrl)) {
            websiteButton.setVisibility(View.GONE);
        } else {
            websiteButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl))));
        }
    }
}
